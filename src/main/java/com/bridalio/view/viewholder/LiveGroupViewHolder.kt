/*
 * Shows one LiveGroup through data binding. executePendingBindings applies the new group at once,
 * so a reused row does not briefly show the previous group.
 */
package com.bridalio.view.viewholder

import androidx.recyclerview.widget.RecyclerView

import com.example.livestream.databinding.LiveGroupItemBinding
import com.bridalio.model.followings.LiveGroup

class LiveGroupViewHolder(val binding: LiveGroupItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: LiveGroup) {
            binding.group = item
            binding.executePendingBindings()
        }
    }
