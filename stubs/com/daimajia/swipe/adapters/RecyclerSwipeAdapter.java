// Stand-in for daimajia AndroidSwipeLayout's RecyclerSwipeAdapter (not served here): a RecyclerView
// adapter whose rows name the swipe layout they hold; only the member the project calls.
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Id of the swipe layout inside the row at the position.
     */
    public abstract int getSwipeLayoutResourceId(int position);
}
