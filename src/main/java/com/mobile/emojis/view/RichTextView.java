package com.mobile.emojis.view;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mobile.emojis.util.Utils;

/**
 * A TextView that shows the custom emoji codes in its text as their images, once the emoji
 * catalogue has been synced. Without a catalogue it behaves as a plain TextView.
 */
public class RichTextView extends AppCompatTextView {

  public RichTextView(Context context) {
    super(context);
  }

  public RichTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    if (text != null && text.length() > 0) {
      SpannableString spannable = new SpannableString(text);
      // The images are a little larger than the letters, as emoji usually are.
      Utils.addEmojiSpans(getContext(), spannable, (int) (getTextSize() * 1.2f));
      super.setText(spannable, BufferType.SPANNABLE);
    } else {
      super.setText(text, type);
    }
  }
}
