/*
 * Shows saved CommentDTO rows in a RecyclerView, oldest first, each filled by
 * SavedCommentVH.populateCommentRow. setComments sorts the new list in place, diffs it with
 * DiffUtil against the current list, then stores it and notifies the adapter. The current comments
 * list must be non-null before setComments or any layout pass, because every access asserts it.
 */
package com.bridalio.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.R
import com.bridalio.model.comments.CommentDTO
import com.bridalio.view.viewholder.SavedCommentVH

class SavedCommentRVAdapter(
    private val context: Context,
    commentsList: List<CommentDTO>?
) : RecyclerView.Adapter<SavedCommentVH>() {

    private var inflater: LayoutInflater? = null
    private var comments: List<CommentDTO>? = null

    init {
        comments = commentsList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SavedCommentVH {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val view = inflater!!.inflate(R.layout.comments_activity_list_item, parent, false)
        return SavedCommentVH(view, context)
    }

    override fun getItemCount(): Int {
        return comments!!.size
    }

    override fun onBindViewHolder(holder: SavedCommentVH, position: Int) {
        val comment =
            comments!![position]
        holder.populateCommentRow(comment)
    }

    fun setComments(commentsList: ArrayList<CommentDTO>) {
        // Sorting reorders the caller's ArrayList in place before it is diffed and stored.
        sortComments(commentsList)
        // The diff must be calculated before comments is reassigned, because the callback reads
        // the old list through comments; swapping first would compare the new list with itself.
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return comments!!.size
            }

            override fun getNewListSize(): Int {
                return commentsList.size
            }

            // Identity is commentID, so a comment whose position changed after sorting is matched
            // across the two lists instead of being treated as removed and inserted.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return comments!![oldItemPosition].commentID == commentsList[newItemPosition].commentID
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return comments!![oldItemPosition].userID == commentsList[newItemPosition].userID
            }
        })
        comments = commentsList
        diffResult.dispatchUpdatesTo(this)
        notifyDataSetChanged()
    }


    private fun sortComments(list: ArrayList<CommentDTO>?) {
        list?.sortWith(AddedTimeComparator)
    }

    // Orders comments oldest first.
    private object AddedTimeComparator : Comparator<CommentDTO> {
        override fun compare(o1: CommentDTO, o2: CommentDTO): Int {
            return compareAddedTime(o1, o2)
        }

        fun compareAddedTime(o1: CommentDTO, o2: CommentDTO): Int {
            // With addedTime 100 for o1 and 200 for o2 this returns -1, so the earlier comment is
            // listed first.
            return if (o1.addedTime < o2.addedTime) -1 else if (o1.addedTime == o2.addedTime) 0 else 1
        }
    }
}
