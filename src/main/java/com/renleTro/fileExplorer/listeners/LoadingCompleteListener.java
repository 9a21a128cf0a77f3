package com.renleTro.fileExplorer.listeners;

import com.renleTro.fileExplorer.synchronousTasks.AsyncLoader;

/**
 * Told by an {@link AsyncLoader} once its thumbnail has been handed to the ImageView, so the host
 * can drop the finished loader.
 */
public interface LoadingCompleteListener {
  void onLoadingComplete(AsyncLoader loader);
}
