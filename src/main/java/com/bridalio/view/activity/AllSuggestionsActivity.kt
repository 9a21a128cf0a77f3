/*
 * Shows the full list of follow suggestions in a vertical RecyclerView and narrows it by the
 * search text. The overrides are hooks of AllFollowingsSuggestionsBaseActivity: initUI supplies
 * the shared followingsAndSuggestionsRV, setupRV attaches a SuggestionsRVAdapter to it, and
 * doActionOnObserverCallBack receives each FollowingsListData update. The searchQuery field,
 * shared with the base, is written by both query callbacks and read again after each data update.
 */
package com.bridalio.view.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.bridalio.model.followings.FollowingsListData
import com.bridalio.model.followings.SuggestionDTO
import com.bridalio.view.adapter.SuggestionsRVAdapter

class AllSuggestionsActivity : AllFollowingsSuggestionsBaseActivity() {
    private var suggestionsAdapter: SuggestionsRVAdapter? = null
    private var suggestions: ArrayList<SuggestionDTO>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so anything the base class does in its
        // onCreate, such as finding views, already sees this layout.
        setContentView(R.layout.activity_all_suggestions)
        super.onCreate(savedInstanceState)
    }

    override fun initUI() {
        followingsAndSuggestionsRV = findViewById(R.id.ui_all_suggestions_list_rv)
    }

    override fun setupRV() {
        followingsAndSuggestionsRV!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        suggestionsAdapter = SuggestionsRVAdapter(this, suggestions, this)
        followingsAndSuggestionsRV!!.adapter = suggestionsAdapter
    }

    override fun doActionOnObserverCallBack(listData: FollowingsListData?) {
        // A null update keeps the previous list. A null or empty list hides the RecyclerView
        // rather than clearing the adapter.
        if (listData != null) {
            suggestions = listData.suggestions
        }
        if (suggestions != null && suggestions!!.isNotEmpty()) {
            suggestionsAdapter?.setSuggestions(suggestions!!)
            followingsAndSuggestionsRV?.visibility = View.VISIBLE
        } else {
            followingsAndSuggestionsRV?.visibility = View.GONE
        }
        // The stored query is reapplied after new data arrives, so text typed before an update
        // still narrows the refreshed list.
        if (!searchQuery.isNullOrEmpty()) {
            suggestionsAdapter?.filter?.filter(searchQuery)
        }
    }

    /**
     * Submitting and typing do the same thing: store the query for later updates and filter now.
     * Returning true marks the event as handled.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        searchQuery = query
        suggestionsAdapter?.filter?.filter(query)
        return true
    }

    override fun onQueryTextChange(query: String): Boolean {
        searchQuery = query
        suggestionsAdapter?.filter?.filter(query)
        return true
    }
}
