package com.mobile.emojis.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewpager.widget.ViewPager;

import com.mobile.emojis.R;
import com.mobile.emojis.adapter.SlidePagerAdapter;
import com.mobile.emojis.listener.EditableAttributes;
import com.mobile.emojis.listener.FontSizeChangedListener;
import com.mobile.emojis.listener.OnEmojiClickListener;
import com.mobile.emojis.model.Data;
import com.mobile.emojis.model.Emoji;
import com.mobile.emojis.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An EditText for message text with two optional features, each driven from a control bar that
 * the host layout provides (an empty ViewGroup is filled with the emoji module's control bar):
 * <ul>
 * <li>custom emoji: a picker window inserts emoji codes at the cursor, and the codes are shown as
 * their images;</li>
 * <li>changeable text size: smaller and larger buttons change the size of the text, which the host
 * reads back with getCurrentTextSize (in sp) to send with the message.</li>
 * </ul>
 */
public class RichEditText extends AppCompatEditText implements EditableAttributes {

  private static final float TEXT_SIZE_STEP_SP = 2f;
  private static final float MIN_TEXT_SIZE_SP = 10f;
  private static final float MAX_TEXT_SIZE_SP = 40f;
  private static final int EMOJI_WINDOW_HEIGHT_DP = 250;

  private boolean customEmoji;
  private boolean textSizeChangeable;
  private FontSizeChangedListener fontSizeChangedListener;
  private View controlBar;
  private Boolean controlBarVisible;
  private View emojiButton;
  private View textSmallerButton;
  private View textLargerButton;
  private PopupWindow emojiWindow;
  private float currentTextSize;

  public RichEditText(Context context) {
    super(context);
    init();
  }

  public RichEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    currentTextSize = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (customEmoji) {
          dropBrokenEmojiSpans(s);
          Utils.addEmojiSpans(getContext(), s, getEmojiSize());
        }
      }
    });
  }

  @Override
  public void customEmojiEnabled(boolean enable) {
    customEmoji = enable;
    refreshEmojiSpans();
    applyControlBarState();
  }

  @Override
  public void textSizeChangeable(boolean enable, FontSizeChangedListener listener) {
    textSizeChangeable = enable;
    fontSizeChangedListener = listener;
    applyControlBarState();
  }

  @Override
  public void setControlBarVisibility(boolean visible) {
    // Kept for a control bar set later.
    controlBarVisible = visible;
    if (controlBar != null) {
      controlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Takes the host's control bar. A bar without the emoji module's buttons gets them inflated into
   * it.
   */
  @Override
  public void setControlBar(View viewWithControlBar) {
    controlBar = viewWithControlBar;
    if (controlBar == null) {
      return;
    }
    if (controlBarVisible != null) {
      controlBar.setVisibility(controlBarVisible ? View.VISIBLE : View.GONE);
    }
    if (controlBar instanceof ViewGroup && controlBar.findViewById(R.id.control_bar_emoji) == null) {
      LayoutInflater.from(getContext()).inflate(R.layout.rich_text_control_bar, (ViewGroup) controlBar, true);
    }
    emojiButton = controlBar.findViewById(R.id.control_bar_emoji);
    textSmallerButton = controlBar.findViewById(R.id.control_bar_text_smaller);
    textLargerButton = controlBar.findViewById(R.id.control_bar_text_larger);
    if (emojiButton != null) {
      emojiButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          requestFocus();
          showEmojisWindow(0);
        }
      });
    }
    if (textSmallerButton != null) {
      textSmallerButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          changeTextSize(-TEXT_SIZE_STEP_SP);
        }
      });
    }
    if (textLargerButton != null) {
      textLargerButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          changeTextSize(TEXT_SIZE_STEP_SP);
        }
      });
    }
    applyControlBarState();
  }

  /**
   * Shows only the buttons of the features switched on.
   */
  private void applyControlBarState() {
    if (emojiButton != null) {
      emojiButton.setVisibility(customEmoji ? View.VISIBLE : View.GONE);
    }
    if (textSmallerButton != null) {
      textSmallerButton.setVisibility(textSizeChangeable ? View.VISIBLE : View.GONE);
    }
    if (textLargerButton != null) {
      textLargerButton.setVisibility(textSizeChangeable ? View.VISIBLE : View.GONE);
    }
  }

  private void changeTextSize(float step) {
    float newSize = Math.max(MIN_TEXT_SIZE_SP, Math.min(MAX_TEXT_SIZE_SP, currentTextSize + step));
    if (newSize != currentTextSize) {
      setCurrentTextSize(newSize);
      if (fontSizeChangedListener != null) {
        fontSizeChangedListener.onFontSizeChaned();
      }
    }
  }

  /**
   * Sets the text size in sp.
   */
  public void setCurrentTextSize(float textSize) {
    currentTextSize = textSize;
    setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    refreshEmojiSpans();
  }

  /**
   * The text size in sp.
   */
  public float getCurrentTextSize() {
    return currentTextSize;
  }

  /**
   * Sets the text size to a dimension resource.
   */
  public void setChangedTextSize(int dimenResId) {
    setCurrentTextSize(getResources().getDimension(dimenResId) / getResources().getDisplayMetrics().scaledDensity);
  }

  /**
   * Hides the keyboard and, after the delay (ms) that lets it go, opens the emoji picker at the
   * bottom of the screen; opening it again closes it. Does nothing before the catalogue is synced.
   */
  public void showEmojisWindow(int delayMillis) {
    InputMethodManager inputMethodManager =
        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }
    postDelayed(new Runnable() {
      @Override
      public void run() {
        toggleEmojiWindow();
      }
    }, delayMillis);
  }

  private void toggleEmojiWindow() {
    if (emojiWindow != null && emojiWindow.isShowing()) {
      emojiWindow.dismiss();
      return;
    }
    List<Data> categories = getStoredCategories();
    if (categories.isEmpty() || getWindowToken() == null) {
      return;
    }
    ViewPager pager = new ViewPager(getContext());
    pager.setAdapter(new SlidePagerAdapter(getContext(), categories, new OnEmojiClickListener() {
      @Override
      public void onEmojiClicked(Emoji emoji) {
        insertEmoji(emoji);
      }
    }));
    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EMOJI_WINDOW_HEIGHT_DP,
        getResources().getDisplayMetrics());
    emojiWindow = new PopupWindow(pager, ViewGroup.LayoutParams.MATCH_PARENT, height, false);
    emojiWindow.setOutsideTouchable(true);
    emojiWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    emojiWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
  }

  /**
   * The categories with only the icons stored on the device, since the grid shows local files.
   */
  private List<Data> getStoredCategories() {
    List<Data> categories = new ArrayList<Data>();
    List<Data> dataList = Utils.getEmojiData(getContext());
    if (dataList == null) {
      return categories;
    }
    for (Data data : dataList) {
      List<Emoji> stored = new ArrayList<Emoji>();
      if (data.getIcons() != null) {
        for (Emoji emoji : data.getIcons()) {
          String path = emoji.getLocalCahcedPath();
          if (path != null && new File(path).exists()) {
            stored.add(emoji);
          }
        }
      }
      if (!stored.isEmpty()) {
        categories.add(new Data(data.getType(), stored));
      }
    }
    return categories;
  }

  /**
   * Puts the emoji's code in place of the selection; the text watcher draws it as the image.
   */
  private void insertEmoji(Emoji emoji) {
    Editable text = getText();
    if (text == null || emoji.getCode() == null) {
      return;
    }
    int start = Math.max(getSelectionStart(), 0);
    int end = Math.max(getSelectionEnd(), 0);
    text.replace(Math.min(start, end), Math.max(start, end), emoji.getCode());
  }

  private int getEmojiSize() {
    return (int) (getTextSize() * 1.2f);
  }

  /**
   * Removes the images whose code was edited, so a half-deleted code shows as text.
   */
  private void dropBrokenEmojiSpans(Editable text) {
    for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
      int start = text.getSpanStart(span);
      int end = text.getSpanEnd(span);
      String source = span.getSource();
      if (source == null || start < 0 || !source.equals(text.subSequence(start, end).toString())) {
        text.removeSpan(span);
      }
    }
  }

  /**
   * Draws all images again, at the current text size, or removes them when emoji are off.
   */
  private void refreshEmojiSpans() {
    Editable text = getText();
    if (text == null) {
      return;
    }
    for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
      text.removeSpan(span);
    }
    if (customEmoji) {
      Utils.addEmojiSpans(getContext(), text, getEmojiSize());
    }
  }
}
