/*
 * Shows the reactions of the stream held by the hosting LSDetailsActivity as a vertical list, or a
 * placeholder text when there are none. When the view is created, it reads the stream ID, binds
 * the views, attaches an adapter over an initially empty list, then gets a fragment-scoped
 * ReactionsViewModel, requests the reactions once per fragment instance and observes its LiveData.
 * Each emission replaces the shared reactions list and switches which of the list and placeholder
 * is visible.
 */
package com.bridalio.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.livestream.R
import com.bridalio.model.reactions.ReactionDTO
import com.bridalio.view.activity.LSDetailsActivity
import com.bridalio.view.adapter.ReactionsRVAdapter
import com.bridalio.viewmodel.ReactionsViewModel

class ReactionsFragment : LSDashboardBaseFragment() {

    private var reactionsRecyclerView: RecyclerView? = null
    private var reactionsAdapter: ReactionsRVAdapter? = null
    private var noReactionsText: TextView? = null
    private var viewModel: ReactionsViewModel? = null
    private var streamId: String? = null

    /**
     * Starts empty so the adapter built in setupRecyclerView has a list before any data arrives;
     * each non-null LiveData emission replaces it.
     */
    private var reactions: ArrayList<ReactionDTO> = ArrayList()

    companion object {
        fun getInstance(params: Bundle?): ReactionsFragment {
            val fragment = ReactionsFragment()
            fragment.arguments = params
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_reactions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the stream ID must be read before setupViewModel uses it, and initUI must
        // find the views before setupRecyclerView configures them.
        readStreamId()
        initUI(view)
        setupRecyclerView()
        setupViewModel()
    }

    private fun readStreamId() {
        // The cast throws ClassCastException under any other host activity, and a null streamID
        // makes streamId!! in setupViewModel throw.
        streamId = (activity as LSDetailsActivity).streamID
    }

    override fun initUI(v: View) {
        reactionsRecyclerView = v.findViewById(R.id.rv_reactions)
        noReactionsText = v.findViewById(R.id.tv_no_reactions)
    }

    override fun logOpenEvent() {
    }

    private fun setupRecyclerView() {
        reactionsRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(
                context, RecyclerView.VERTICAL, false
            )
        }
        // context!! throws if the fragment has no context.
        reactionsAdapter = ReactionsRVAdapter(context!!, reactions)
        reactionsRecyclerView?.adapter = reactionsAdapter
    }

    private fun setupViewModel() {
        // The field survives view recreation on the same fragment instance, so reactions are
        // requested only the first time; later views just re-observe the existing LiveData.
        val firstLoad = viewModel == null
        val viewModelFactory: ReactionsViewModel.Factory =
            ReactionsViewModel.Factory(activity!!.application)
        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(ReactionsViewModel::class.java)

        if (firstLoad) {
            viewModel?.getReactions(streamId!!)
        }
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so
        // observing again after recreation does not stack observers.
        viewModel!!.reactionsLiveData?.observe(viewLifecycleOwner, object : Observer<ArrayList<ReactionDTO>> {
            override fun onChanged(o: ArrayList<ReactionDTO>?) {
                updateReactions(o)
            }
        })
    }

    private fun updateReactions(o: ArrayList<ReactionDTO>?) {
        // A null emission keeps the previous list but still shows the placeholder; an empty list
        // replaces the field without being passed to the adapter.
        if (o != null) {
            reactions = o
        }
        if (o.isNullOrEmpty()) {
            reactionsRecyclerView?.visibility = View.GONE
            noReactionsText?.visibility = View.VISIBLE
        } else {
            reactionsRecyclerView?.visibility = View.VISIBLE
            noReactionsText?.visibility = View.GONE
            reactionsAdapter?.setReactionsList(reactions)
        }
    }

    /**
     * Returning false leaves search input unhandled by this fragment.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
