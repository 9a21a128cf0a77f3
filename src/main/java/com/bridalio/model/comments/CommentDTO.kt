/*
 * Builds CommentDTO objects from a snapshot that holds a map of comments. The companion function
 * walks each entry, uses its key as the comment ID, and passes the nested map to initialize, which
 * fills the other four fields.
 */
package com.bridalio.model.comments

import firebase.mobile.client.model.Snapshot

data class CommentDTO(var commentID: String = "", var addedTime: Long = 0, var text: String = "", var userID: String = "", var userName: String = "") {

    companion object {
        fun getCommentsListFromSnapShot(snapshot: Snapshot?): List<CommentDTO> {

            val commentsList = ArrayList<CommentDTO>()
            if (snapshot != null && snapshot.value != null) {
                // The snapshot value is expected to map each comment ID to its own field map, and
                // an empty map gives an empty list.
                val comments = snapshot.value as HashMap<String, Any>
                for (comment in comments.entries) {
                    val commentID = comment.key
                    val commentData = comment.value as HashMap<String, Any>

                    val comment = CommentDTO()
                    comment.commentID = commentID
                    comment.initialize(commentData)
                    commentsList.add(comment)
                }

            }
            return commentsList
        }

    }

    /**
     * A null map leaves every field at its default value.
     */
    fun initialize(dataMap: Map<String, Any>?) {
        if (dataMap != null){
            addedTime = dataMap["added_time"] as Long
            text = dataMap["text"] as String
            userID = dataMap["user_id"] as String
            userName = dataMap["username"] as String
        }
    }
}
