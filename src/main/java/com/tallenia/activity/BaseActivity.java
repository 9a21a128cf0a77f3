package com.tallenia.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Initialize the UI components
     */
    public abstract void initUIComponents();

    /**
     * Add listeners for UI components
     */
    public abstract void addListeners();

    /**
     * Shows or hides the loading icon
     * @param mswipeRefreshLayout swipeRefreshLayout
     * @param refreshing Loader enabling flag
     */
    protected void loadingIndicator(final SwipeRefreshLayout mswipeRefreshLayout,
                                    final boolean refreshing) {
        if (mswipeRefreshLayout != null) {
            // The change is posted to the view's queue so it runs on the UI thread, even when
            // called from network callbacks. A null layout is ignored, so callers need not check
            // for it.
            mswipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mswipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }
}
