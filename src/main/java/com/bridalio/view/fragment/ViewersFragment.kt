/*
 * Shows the viewers of the stream held by the hosting LSDetailsActivity as a vertical list, or a
 * placeholder text when there are none. onViewCreated reads the stream ID, binds the views,
 * attaches an adapter over an initially empty list and then gets a fragment-scoped
 * ViewersViewModel. getViewers is called each time the view is created, and each LiveData emission
 * replaces the viewers list and switches between list and placeholder.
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
import com.bridalio.model.upstream.ViewersDTO
import com.bridalio.view.activity.LSDetailsActivity
import com.bridalio.view.adapter.ViewersRVAdapter
import com.bridalio.viewmodel.ViewersViewModel

class ViewersFragment : LSDashboardBaseFragment() {

    private var viewersRecyclerView: RecyclerView? = null
    private var viewersAdapter: ViewersRVAdapter? = null
    private var noViewersText: TextView? = null
    private var viewModel: ViewersViewModel? = null
    private var streamId: String? = null

    /**
     * Starts empty so the adapter has a list before the first emission; each non-null emission
     * replaces it.
     */
    private var viewers: ArrayList<ViewersDTO> = ArrayList()

    companion object {
        fun getInstance(params: Bundle?): ViewersFragment {
            val fragment = ViewersFragment()
            fragment.arguments = params
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_viewers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stream ID must be read before setupViewModel, and the views must be found before
        // setupRecyclerView configures them.
        readStreamId()
        initUI(view)
        setupRecyclerView()
        setupViewModel()
    }

    private fun readStreamId() {
        // Throws ClassCastException under any other host activity; a null streamID makes
        // streamId!! below throw.
        streamId = (activity as LSDetailsActivity).streamID
    }

    override fun initUI(v: View) {
        viewersRecyclerView = v.findViewById(R.id.rv_viewers)
        noViewersText = v.findViewById(R.id.tv_no_viewers)
    }

    override fun logOpenEvent() {
    }

    private fun setupRecyclerView() {
        viewersRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(
                context, RecyclerView.VERTICAL, false
            )
        }
        // context!! throws if the fragment has no context.
        viewersAdapter = ViewersRVAdapter(context!!, viewers)
        viewersRecyclerView?.adapter = viewersAdapter
    }

    private fun setupViewModel() {
        val viewModelFactory: ViewersViewModel.Factory =
            ViewersViewModel.Factory(activity!!.application)
        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(ViewersViewModel::class.java)

        // Runs on every onViewCreated, so recreating the view on the same fragment requests the
        // viewers again, while the ViewModel instance itself is reused.
        viewModel?.getViewers(streamId!!)
        // Tied to viewLifecycleOwner, so the observer is removed with the view and does not pile
        // up across recreations.
        viewModel!!.viewersLiveData?.observe(viewLifecycleOwner, object : Observer<ArrayList<ViewersDTO>> {
            override fun onChanged(o: ArrayList<ViewersDTO>?) {
                updateViewers(o)
            }
        })
    }

    private fun updateViewers(o: ArrayList<ViewersDTO>?) {
        // A null emission keeps the old list yet shows the placeholder; an empty list is stored
        // but not handed to the adapter.
        if (o != null) {
            viewers = o
        }
        if (o.isNullOrEmpty()) {
            viewersRecyclerView?.visibility = View.GONE
            noViewersText?.visibility = View.VISIBLE
        } else {
            viewersRecyclerView?.visibility = View.VISIBLE
            noViewersText?.visibility = View.GONE
            viewersAdapter?.setViewersList(viewers)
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
