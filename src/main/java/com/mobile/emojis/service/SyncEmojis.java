package com.mobile.emojis.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.mobile.emojis.config.Keys;
import com.mobile.emojis.model.Data;
import com.mobile.emojis.model.Emoji;
import com.mobile.emojis.network.RetrofitCallback;
import com.mobile.emojis.network.RetrofitClient;
import com.mobile.emojis.network.ServerConnectionListener;
import com.mobile.emojis.network.ServerResponse;
import com.mobile.emojis.pref.ClientPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Syncs the custom emoji catalogue from the base URL passed in the "url" extra: fetches the
 * catalogue, downloads each icon into the app's files (icons already stored are kept), records
 * where each icon is stored, and saves the catalogue as JSON under Keys.EMOJI_MAP in
 * ClientPreference. Stops itself when its latest start is done.
 */
public class SyncEmojis extends Service {

  private static final String TAG = SyncEmojis.class.getSimpleName();
  private static final int REQUEST_EMOJIS = 1;
  private static final String EMOJI_DIRECTORY = "emojis";

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, final int startId) {
    String url = intent != null ? intent.getStringExtra("url") : null;
    if (url == null || url.length() == 0) {
      stopSelf(startId);
      return START_NOT_STICKY;
    }
    // Retrofit needs a base URL that ends with "/".
    final String baseUrl = url.endsWith("/") ? url : url + "/";
    try {
      RetrofitClient client = new RetrofitClient(baseUrl);
      client.getMessagingService().fetchEmojis().enqueue(new RetrofitCallback(new ServerConnectionListener() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(ServerResponse rs) {
          saveCatalogue(baseUrl, rs.getResponseObject().body(), startId);
        }

        @Override
        public void onFailure(int requestCode) {
          stopSelf(startId);
        }
      }, REQUEST_EMOJIS));
    } catch (IllegalArgumentException e) {
      // A base URL that cannot be parsed.
      Log.e(TAG, "Invalid emoji url " + url, e);
      stopSelf(startId);
    }
    return START_NOT_STICKY;
  }

  /**
   * Downloads the icons on a worker thread, then stores the catalogue with the local paths.
   */
  private void saveCatalogue(final String baseUrl, final List<Data> dataList, final int startId) {
    if (dataList == null) {
      stopSelf(startId);
      return;
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        File directory = new File(getFilesDir(), EMOJI_DIRECTORY);
        directory.mkdirs();
        for (Data data : dataList) {
          if (data.getIcons() == null) {
            continue;
          }
          for (Emoji emoji : data.getIcons()) {
            File iconFile = new File(directory, getIconFileName(data.getType(), emoji));
            if ((iconFile.exists() && iconFile.length() > 0) || downloadIcon(baseUrl, emoji.getUrl(), iconFile)) {
              emoji.setLocalCachedPath(iconFile.getAbsolutePath());
            }
          }
        }
        // Gson writes every field, so the local paths are kept with the catalogue.
        ClientPreference.getInstance().putString(SyncEmojis.this, Keys.EMOJI_MAP.getKey(),
            new Gson().toJson(dataList));
        stopSelf(startId);
      }
    }, TAG).start();
  }

  /**
   * Category and code, reduced to file-name characters, plus the extension of the icon URL.
   */
  private String getIconFileName(String type, Emoji emoji) {
    String extension = ".png";
    String url = emoji.getUrl();
    if (url != null) {
      String path = url.replaceAll("[?#].*$", "");
      int dot = path.lastIndexOf('.');
      if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
        extension = path.substring(dot);
      }
    }
    return String.valueOf(type).replaceAll("[^A-Za-z0-9_-]", "_") + "_"
        + escapeCode(String.valueOf(emoji.getCode())) + extension;
  }

  /**
   * Keeps letters, digits and "-"; every other character becomes "_" and its four hex digits, so
   * distinct codes give distinct names.
   */
  private static String escapeCode(String code) {
    StringBuilder sb = new StringBuilder();
    for (char c : code.toCharArray()) {
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-') {
        sb.append(c);
      } else {
        sb.append('_').append(Integer.toHexString(c | 0x10000).substring(1));
      }
    }
    return sb.toString();
  }

  /**
   * The icon URL may be absolute or relative to the emoji base URL. A failed download leaves no
   * file behind.
   */
  private boolean downloadIcon(String baseUrl, String iconUrl, File target) {
    if (iconUrl == null || iconUrl.length() == 0) {
      return false;
    }
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new URL(new URL(baseUrl), iconUrl).openStream();
      out = new FileOutputStream(target);
      byte[] buffer = new byte[4096];
      int read;
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
      return true;
    } catch (IOException e) {
      Log.e(TAG, "Could not download emoji " + iconUrl, e);
      target.delete();
      return false;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        Log.e(TAG, "Could not close emoji streams", e);
      }
    }
  }
}
