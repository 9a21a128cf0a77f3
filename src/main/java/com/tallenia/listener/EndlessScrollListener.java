package com.tallenia.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once as the list nears its end. The next call waits until the item count grows.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
	// The minimum amount of items to have below your current scroll position
	// before loading more.
    private int visibleThreshold = 5;
	// The current offset index of data you have loaded
	private int currentPage = 1;
	// The total number of items in the dataset after the last load
	private int previousTotal = 0;
	// True if we are still waiting for the last set of data to load.
	private boolean loading = true;

	private LinearLayoutManager layoutManager;

	public static String TAG = EndlessScrollListener.class.getSimpleName();

	int visibleItemCount;
	int totalItemCount;
	int firstVisibleItem;

	public EndlessScrollListener(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}
	
	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		super.onScrolled( view, dx, dy);
		visibleItemCount = view.getChildCount();
		totalItemCount = layoutManager.getItemCount();
		firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
		// A load counts as finished only when the item count rises. If a load adds nothing,
		// loading stays true and no further page is requested.
		if (loading) {
            if (totalItemCount > previousTotal) {
				loading = false;
                previousTotal = totalItemCount;
			}
		}
        // Example: 40 items, 10 visible, first visible 25. Then 30 <= 30, so page 2 is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			// End has been reached
			currentPage++;
            onLoadMore(currentPage);
			loading = true;
		}
	}

    public abstract void onLoadMore(int page);
}
