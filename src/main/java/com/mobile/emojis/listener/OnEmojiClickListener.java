/*
 * Receives the Emoji whose image was tapped in EmojiAdapter's grid.
 */
package com.mobile.emojis.listener;

import com.mobile.emojis.model.Emoji;

public interface OnEmojiClickListener {
  void onEmojiClicked(Emoji emoji);
}
