package com.bridalio.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.example.livestream.R
import com.bridalio.model.upstream.UserGroup
import com.bridalio.utilities.AlertDialogAndToastUtility

/**
 * Single-choice list of groups. The selection lives in the adapter, not in row views, so it is
 * kept when filtering changes which rows are shown.
 */
class CustomGroupAdapter(groups: List<UserGroup>) : BaseAdapter() {
    var selected: UserGroup? = null //the currently selected group
        private set
    private val allGroups = groups //the entire user group list
    private var visibleGroups: List<UserGroup> = allGroups //the user group list being shown to the user

    override fun getCount(): Int {
        return visibleGroups.size
    }

    override fun getItem(position: Int): UserGroup {
        return visibleGroups[position]
    }

    override fun getItemId(position: Int): Long {
        // The group id doubles as the row id, so ids follow the group rather than its position in
        // the filtered list.
        return visibleGroups[position].groupId.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        val cv: View = inflater.inflate(R.layout.custom_group_item, parent, false)
        val groupAtPosition: UserGroup = visibleGroups[position]//get current group for this view

        //Set this view based on the group not being broken or broken
        if (groupAtPosition.isBroken) {
            val showBroken: ImageView = cv.findViewById(R.id.icn_broken)
            showBroken.visibility = View.VISIBLE
        } else {
            val checkBox: RadioButton = cv.findViewById(R.id.group_selection_radio)
            checkBox.visibility = View.VISIBLE
        }

        //Handle on click on this item
        cv.setOnClickListener {
            if (groupAtPosition.isBroken) {
                //if the group is broken show an error instead of selecting it
                AlertDialogAndToastUtility.showShortToast(
                    parent.context,
                    parent.context.getString(R.string.error_broken_group)
                )

            } else if (groupAtPosition.groupSize == 0) {
                showEmptyGroupError(parent)
            } else {
                //Toggle the checked state of this item
                cv.findViewById<RadioButton>(R.id.group_selection_radio).apply {
                    // Changing isChecked fires the checked-change listener set below, which
                    // updates the selection.
                    isChecked =
                        !cv.findViewById<RadioButton>(R.id.group_selection_radio).isChecked
                }
            }
        }
        //Sync the radio button with the selected group and track check changes
        cv.findViewById<RadioButton>(R.id.group_selection_radio).apply {
            //Set if group is checked
            if (selected != null) {
                // This runs before the listener is attached, so syncing the radio here never
                // triggers a selection change or redraw.
                isChecked = groupAtPosition == selected
            }
            setOnCheckedChangeListener { _, isChecked ->
                if (groupAtPosition.groupSize == 0) {
                    showEmptyGroupError(parent)
                    // An empty group is never kept as selected, even if its radio ends up checked.
                    selected = null
                } else if (isChecked) {
                    selected = groupAtPosition
                } else {
                    selected = null
                }
                // Redraws every row so all other radios follow the single selected group.
                notifyDataSetChanged()
            }
        }

        //Set the text of the row
        val tv: TextView = cv.findViewById(R.id.group_name)
        tv.text = groupAtPosition.groupName

        return cv
    }

    //Small helper function shows the empty group error
    private fun showEmptyGroupError(parent: ViewGroup) {
        AlertDialogAndToastUtility.showShortToast(
            parent.context,
            parent.context.getString(R.string.error_empty_group)
        )
    }

    //Set the selected group by its position in the entire list
    fun setSelected(p: Int) {
        // p indexes the full list, not the filtered one, so positions seen while filtered differ.
        // An index outside allGroups throws.
        selected = allGroups[p]
        notifyDataSetChanged()
    }

    //check if has selected
    fun hasSelected(): Boolean {
        return selected != null
    }

    fun filter(text: CharSequence?) {
        // Null, empty or whitespace-only text restores every group.
        val filterGroupList = if (text.isNullOrBlank()) {
            allGroups
        } else {
            val temp = ArrayList<UserGroup>()

            for (group in allGroups) {
                // Case-insensitive substring match on the name. Matches keep their order from
                // allGroups.
                if (group.groupName.contains(text, true)) {
                    temp.add(group)
                }
            }
            temp
        }
        visibleGroups = filterGroupList
        notifyDataSetChanged()
    }
}
