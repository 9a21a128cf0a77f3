/*
 * A single callback that a holder of this listener calls to report a font size change.
 */
package com.mobile.emojis.listener;

public interface FontSizeChangedListener {
  void onFontSizeChaned();
}
