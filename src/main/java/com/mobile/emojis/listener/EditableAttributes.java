/*
 * Declares switches an implementer provides: custom emoji, font-size changes reported to a
 * listener, and the control bar's view and visibility.
 */
package com.mobile.emojis.listener;

import android.view.View;

public interface EditableAttributes {

  void customEmojiEnabled(boolean enable);

  void textSizeChangeable(boolean enable, FontSizeChangedListener listener);

  void setControlBarVisibility(boolean i);

  void setControlBar(View viewWithControlBar);
}
