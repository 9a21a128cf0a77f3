/*
 * Shows live stream comments in a RecyclerView, oldest addedTime first. setComments sorts the new
 * list in place, diffs it against the current list, swaps it in and refreshes the rows. Each
 * LiveCommentVH receives canDeleteComment and clickListener. comments starts as the constructor
 * list and must be non-null before binding or counting.
 */
package com.bridalio.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.bridalio.model.comments.CommentDTO
import com.bridalio.view.viewholder.LiveCommentVH

class LiveCommentsRVAdapter(private val context: Context, commentsList: List<CommentDTO>?, private val canDeleteComment: Boolean = false, private val clickListener: View.OnClickListener? = null) : RecyclerView.Adapter<LiveCommentVH>() {
    private var layoutInflater: LayoutInflater? = null
    private var comments: List<CommentDTO>? = commentsList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveCommentVH {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.context)
        }
        val view: View = layoutInflater?.inflate(R.layout.comment_list_item, parent, false) as View

        return LiveCommentVH(view, context, clickListener)
    }

    override fun onBindViewHolder(holder: LiveCommentVH, position: Int) {
        // Fails the cast if comments is null.
        holder.populateComment(comments?.get(position) as CommentDTO, canDeleteComment)
    }

    override fun getItemCount(): Int {
        return comments?.size as Int
    }

    /**
     * The caller's list is sorted in place and then kept as the adapter's list, so later changes
     * to it by the caller affect the shown rows.
     */
    fun setComments(commentsList: ArrayList<CommentDTO>) {
        sortByAddedTime(commentsList)
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return comments!!.size
            }

            override fun getNewListSize(): Int {
                return commentsList.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Rows match by commentID; their contents match when userID is equal.
                return comments!![oldItemPosition].commentID == commentsList[newItemPosition].commentID
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return comments!![oldItemPosition].userID == commentsList[newItemPosition].userID
            }
        })
        // Set after the diff, because the callback reads comments as the old list.
        comments = commentsList
        result.dispatchUpdatesTo(this)
        notifyDataSetChanged()
    }

    private fun sortByAddedTime(list: ArrayList<CommentDTO>?) {
        // A null list is skipped; sortWith is stable, so comments with equal addedTime keep their
        // order.
        list?.sortWith(AddedTimeComparator)
    }

    private object AddedTimeComparator : Comparator<CommentDTO> {
        override fun compare(o1: CommentDTO, o2: CommentDTO): Int {
            return compareByAddedTime(o1, o2)
        }

        private fun compareByAddedTime(dto: CommentDTO, dto1: CommentDTO): Int {
            // Ascending order: 100 versus 250 gives -1, so the earlier comment comes first.
            return if (dto.addedTime < dto1.addedTime) -1 else if (dto.addedTime == dto1.addedTime) 0 else 1
        }
    }
}
