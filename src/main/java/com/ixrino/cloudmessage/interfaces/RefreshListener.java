package com.ixrino.cloudmessage.interfaces;

/**
 * Called by RefreshHandler on its Looper thread once the delay has passed.
 */
public interface RefreshListener {
	void onRefresh();
}
