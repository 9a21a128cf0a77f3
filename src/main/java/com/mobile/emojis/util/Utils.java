package com.mobile.emojis.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.emojis.config.Keys;
import com.mobile.emojis.model.Data;
import com.mobile.emojis.model.Emoji;
import com.mobile.emojis.pref.ClientPreference;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the emoji picker and the rich text views: grid sizing, the stored catalogue,
 * and drawing emoji codes in text as their images.
 */
public final class Utils {

  /**
   * Width of one emoji cell in the picker grid, in dp.
   */
  private static final int EMOJI_CELL_WIDTH_DP = 48;

  private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(64);
  private static String cachedJson;
  private static List<Data> cachedData;

  private Utils() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Number of emoji cells that fit across the screen, at least one.
   */
  public static int calculateNoOfColumns(Context context) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
    return Math.max(1, (int) (dpWidth / EMOJI_CELL_WIDTH_DP));
  }

  /**
   * The synced catalogue, one entry per category, or null before the first sync.
   */
  public static synchronized List<Data> getEmojiData(Context context) {
    String json = ClientPreference.getInstance().getString(context, Keys.EMOJI_MAP.getKey());
    if (json == null) {
      return null;
    }
    if (!json.equals(cachedJson)) {
      Type dataType = new TypeToken<List<Data>>() {
      }.getType();
      cachedData = new Gson().fromJson(json, dataType);
      cachedJson = json;
    }
    return cachedData;
  }

  /**
   * Every emoji of the catalogue whose image is stored on the device.
   */
  public static List<Emoji> getCachedEmojis(Context context) {
    List<Emoji> emojis = new ArrayList<Emoji>();
    List<Data> dataList = getEmojiData(context);
    if (dataList != null) {
      for (Data data : dataList) {
        if (data.getIcons() == null) {
          continue;
        }
        for (Emoji emoji : data.getIcons()) {
          String path = emoji.getLocalCahcedPath();
          if (emoji.getCode() != null && emoji.getCode().length() > 0 && path != null
              && new File(path).exists()) {
            emojis.add(emoji);
          }
        }
      }
    }
    return emojis;
  }

  /**
   * Replaces every emoji code in the text with its image, drawn sizePx square. Codes without a
   * stored image stay as text.
   */
  public static void addEmojiSpans(Context context, Spannable text, int sizePx) {
    if (text == null || text.length() == 0 || sizePx <= 0) {
      return;
    }
    String plain = text.toString();
    for (Emoji emoji : getCachedEmojis(context)) {
      String code = emoji.getCode();
      int start = plain.indexOf(code);
      while (start >= 0) {
        int end = start + code.length();
        if (text.getSpans(start, end, ImageSpan.class).length == 0) {
          Bitmap bitmap = getBitmap(emoji.getLocalCahcedPath(), sizePx);
          if (bitmap == null) {
            break;
          }
          BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
          drawable.setBounds(0, 0, sizePx, sizePx);
          text.setSpan(new ImageSpan(drawable, code), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        start = plain.indexOf(code, end);
      }
    }
  }

  private static Bitmap getBitmap(String path, int sizePx) {
    String key = path + "#" + sizePx;
    Bitmap bitmap = bitmapCache.get(key);
    if (bitmap == null) {
      Bitmap decoded = BitmapFactory.decodeFile(path);
      if (decoded == null) {
        return null;
      }
      bitmap = Bitmap.createScaledBitmap(decoded, sizePx, sizePx, true);
      bitmapCache.put(key, bitmap);
    }
    return bitmap;
  }
}
