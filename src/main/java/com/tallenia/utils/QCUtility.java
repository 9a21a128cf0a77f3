package com.tallenia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.renleTro.fileExplorer.utilities.FileExplorerUtils;
import com.tallenia.R;
import com.tallenia.config.Config;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.PushType;
import com.tallenia.enums.Sound;
import com.tallenia.model.Counter;
import com.tallenia.model.PushUser;
import com.tallenia.network.RestClient;

import firebase.mobile.client.FirebaseClient;
import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is used for maintaining common helper methods
 */
public class QCUtility {

  public static final String MAX_LIMIT_PLACEHOLDER = "max_limit_placeholder";
  public static final String YOU = "1(You) / ";
  public static final String SEPARATOR = " / ";
  public static final String SPACE = " ";
  public static final String LEADING_ZEROS = "000";

  /*
   * S3 Client Instance
   */
  private static AmazonS3Client s3Client;

  /*
   * Create User profile Image URL
   */
  public static String createProfilePictureUrl(Context context, String memberId) {
    // For example, member id 42 gives ".../profile_photos/42_m.jpg" inside the configured bucket.
    return "https://s3.amazonaws.com/" + QuickChatConfigurations.getS3Bucket(context) + "/profile_photos/" + memberId + QCConstants.JPG;
  }

  private QCUtility() {
    throw new IllegalStateException("QCUtility class");
  }

  /**
   * @param context : Application Context
   * @return true if network is available otherwise return false
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    // Null when there is no active network, which is reported as offline.
    NetworkInfo info = manager.getActiveNetworkInfo();
    if (info != null) {
      return info.isConnected();
    } else {
      return false;
    }
  }

  public static String getMaximumGroupMembersMessage(Context context) {
    // The string resource must contain the literal text "max_limit_placeholder", which is replaced
    // by the configured limit.
    return context.getString(R.string.error_max_recipients)
        .replace(MAX_LIMIT_PLACEHOLDER,
            String.valueOf(QuickChatConfigurations.getGroupMembersMaxLimitKey(context)));
  }

  public static String getGroupMembersCountTitle(Context context, boolean isAdminSendingFirstMessage, int size) {
    if (size > 0 || isAdminSendingFirstMessage) {
      // size and getOwnUserCount are both ints, so they are added numerically before any string
      // concatenation. With size 3, limit 50 and no admin-first message, this gives "4 / 50 " plus
      // the label.
      return size + getOwnUserCount(isAdminSendingFirstMessage) + SEPARATOR
          + QuickChatConfigurations.getGroupMembersMaxLimitKey(context) + SPACE
          + context.getResources().getString(R.string.selected_label);
    } else {
      // With no members and no admin-first message, the title starts with the fixed "1(You) / ".
      return YOU + QuickChatConfigurations.getGroupMembersMaxLimitKey(context) + SPACE
          + context.getResources().getString(R.string.selected_label);
    }
  }

  /**
   * convert date time object to String.
   */
  public static String convertDateTimeToString(java.util.Date date) {
    // Created per call because SimpleDateFormat is not thread-safe. It uses the default locale and
    // time zone, and "hh" with "a" gives 12-hour time with a marker.
    final SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
    return format.format(date);
  }

  /**
   * Encoding the file Name to ASCII.
   * @param input : file name to be encoded.
   * @return Encoded file name.
   */
  public static String encodeToNonLossyAscii(String input) {
    // Pure-ASCII input is returned unchanged, with no escaping.
    if (Charset.forName("US-ASCII").newEncoder().canEncode(input)) {
      return input;
    }
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < input.length(); ++i) {
      char letter = input.charAt(i);
      // Characters 128–255 become a backslash plus octal. For example, 233 becomes "\351".
      if (letter < 128) {
        stringBuilder.append(letter);
      } else if (letter < 256) {
        final String octal = Integer.toOctalString(letter);
        stringBuilder.append('\\');
        stringBuilder.append(octal);
      } else {
        String hex = Integer.toHexString(letter);
        if (hex.length() < 4) {
          hex = LEADING_ZEROS.substring(hex.length() - 1) + hex;
        }
        stringBuilder.append("\\u");
        stringBuilder.append(hex);
      }
    }
    return stringBuilder.toString();
  }

  /**
   * @param context : Application Context
   * @return last update time of the app as an upper case date string
   */
  public static String getBuildDate(Context context) {
    long time;
    PackageManager packageManager = context.getPackageManager();
    try {
      PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
      // This is the last install or update time, not a build time. Upper-casing affects the month
      // name and the AM/PM marker.
      time = pi.lastUpdateTime;
      return convertDateTimeToString(new Date(time)).toUpperCase();
    } catch (final PackageManager.NameNotFoundException ex) {
      DebugHelper.printException(ex, context);
      return "";
    }
  }

  /**
   * @param time : To get date in format yyyy-MM-dd'T'HH:mm:ssZZ
   * @return date in format yyyy-MM-dd'T'HH:mm:ssZZ
   */
  public static String getDate(long time) {
    // "ZZ" gives a numeric zone offset such as "+0530". Default locale and time zone apply.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
    return simpleDateFormat.format(time);
  }

  /**
   * @return get current date in format yyyy-MM-dd'T'HH:mm:ssZZ
   */
  public static String getDate() {
    return getDate(new Date().getTime());
  }

  /**
   * @param input : editable text
   */
  public static void hideKeyboard(Context context, View input) {
    InputMethodManager imm =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
  }

  /**
   * @param context : Application context
   */
  public static void hideKeyboard(Context context) {
    InputMethodManager imm =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
  }

  /**
   * @param input : editable text
   */
  public static void showKeyboard(Context context, View input) {
    InputMethodManager imm =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
  }

  /**
   * @param context         : caller context
   * @param originalPath    : path of the original image
   * @param uniqueIdentifier: unique number
   * @return compressed image file, or the original file if no long edge is configured
   */
  public static synchronized File compressImageFile(Context context, String originalPath, String uniqueIdentifier) {
    // A long edge of zero or less disables compression, and the original file is returned as is.
    int imageLongEdge = QuickChatConfigurations.getImageLongEdge(context);
    File compressedImageFile;
    if (imageLongEdge > 0) {
      PhotoCompression photoCompression = new PhotoCompression();
      // The compressed file name is the unique identifier with its extension removed.
      compressedImageFile =
          new File(photoCompression.compressImage(context,imageLongEdge, originalPath,
              FileExplorerUtils.INSTANCE.getFileNameWithoutExtension(uniqueIdentifier)));
    } else {
      compressedImageFile = new File(originalPath);
    }
    return compressedImageFile;
  }

  /**
   * @param name: Media  name
   */
  public static String createPhotoUrl(String name) {
    return QCConstants.QUICKCHAT_MEDIA + name + ".jpeg";
  }

  /**
   * @param name: Media  name
   */
  public static String createVideoUrl(String name) {
    return QCConstants.QUICKCHAT_MEDIA + name + ".mp4";
  }

  /**
   * @param name: Thumb Name.
   */
  public static String createThumbUrl(String name) {
    return QCConstants.QUICKCHAT_THUMBS + name + ".jpeg";
  }


  /**
   * Get AWS Instance
   */
  public static AmazonS3Client getAWSInstance(Context context) {
    // Created once per process. Credentials read on the first call are kept, even if the
    // configuration changes later.
    if (s3Client == null) {

      ClientConfiguration clientConfiguration = new ClientConfiguration();
      // 300 * 1000 ms is 300 s, or 5 minutes, for both connecting and socket reads.
      clientConfiguration.setConnectionTimeout(300 * 1000);
      clientConfiguration.setSocketTimeout(300 * 1000);

      s3Client = new AmazonS3Client(new BasicAWSCredentials(
          QuickChatConfigurations.getAWSAccessKey(context),
          QuickChatConfigurations.getAWSSecretKey(context)), clientConfiguration);
      s3Client.setEndpoint(com.ixrino.cloudmessage.utils.BuildConfigrations.getInstance().getStringProperty("s3Url"));
    }
    return s3Client;
  }

  /**
   * @param context      : to get shared preference instance from
   * @param message      : Message that has to send with push notification
   * @param receiverId   : receiver id of the Chat user
   * @throws JSONException
   */
  public static void sendChatPushNotification(final Context context,
                                              final String message,
                                              final String receiverId,
                                              String messageType,
                                              final List<PushUser> recipients,
                                              final String threadId,
                                              String thumbnail,
                                              String adminId,
                                              boolean isGroup,
                                              String pushType) throws JSONException {

    //Data for all the recipients
    final JSONArray to = new JSONArray();

    // Shared by all the asynchronous read callbacks. The push is sent from whichever callback
    // brings the count to recipients.size().
    final Counter recipientCount = new Counter();

    // One database read per recipient. With an empty list, no read happens and nothing is sent.
    for (final PushUser recipient : recipients) {
      final FirebaseClient firebaseClient = Config.getFirebaseClient(context);
      firebaseClient.readData(QCConstants.USERS + recipient.getMemberId(), new DataListener() {
        @Override
        public void onDataRetrieved(Snapshot snapshot) {

          // Counted before any filtering, so recipients who are skipped still count toward the
          // total.
          recipientCount.setValue(recipientCount.getValue() + 1);

          //Data for a particular recipient
          final JSONObject recipientJson = new JSONObject();

          try {
            //User data inside the database
            @SuppressWarnings("unchecked")
            final Map<String, Object> userData = (Map<String, Object>) snapshot.getValue();

            //Settings for a particular user
            @SuppressWarnings("unchecked")
            final Map<String, Object> info = (Map<String, Object>) userData.get("info");

            //Settings for a particular thread for a user
            @SuppressWarnings("unchecked")
            final Map<String, Map<String, Object>> threads = (Map<String, Map<String, Object>>) userData.get("threads");
            final Map<String, Object> threadMap = threads == null ? null : threads.get(threadId);

            if (threadMap == null) {
              sendIfComplete();
              return;
            }

            //Thread settings
            boolean isThreadMuted = threadMap.containsKey(FirebaseKeys.IS_MUTED.value)
                && (Long) threadMap.get(FirebaseKeys.IS_MUTED.value) == 1;
            boolean isThreadInclude = !threadMap.containsKey(FirebaseKeys.IS_INCLUDED.value)
                || (Long) threadMap.get(FirebaseKeys.IS_INCLUDED.value) == 1;
            boolean isThreadDeleted = threadMap.containsKey(FirebaseKeys.IS_DELETED.value)
                && (Long) threadMap.get(FirebaseKeys.IS_DELETED.value) == 1;
            //Whether the recipient is the current user
            boolean isSelf = recipient.getMemberId().equals(QCAppPreference.getInstance().getString(context, IntentKeys.MEMBER_ID.value));
            //App settings
            boolean isUserMuted = info.containsKey(FirebaseKeys.APP_MUTED.value)
                && (Long) info.get(FirebaseKeys.APP_MUTED.value) == 1;
            //App settings for reactions
            boolean isReactionsMuted = info.containsKey(FirebaseKeys.APP_REACTIONS_MUTED.value)
                && (Long) info.get(FirebaseKeys.APP_REACTIONS_MUTED.value) == 1;



            if (!isThreadMuted
                && isThreadInclude
                && !isSelf
                && !isUserMuted
                && !isThreadDeleted) {
              //Notification sound of the recipient
              String sound = "";

              // Only LIKE pushes honour the recipient's reactions-muted setting. Other types
              // ignore it.
              if (pushType.equalsIgnoreCase(PushType.LIKE.getValue()) && !isReactionsMuted) {
                // Falls back to the default sound when the recipient has none stored.
                if (info.containsKey("sound_name")) {
                  sound = (String) info.get("sound_name");
                } else {
                  sound = Sound.Default.getValue();
                }

                recipientJson.put("id", recipient.getMemberId());
                recipientJson.put("sound", sound);
                to.put(recipientJson);
              } else if (!pushType.equalsIgnoreCase(PushType.LIKE.getValue())){
                if (info.containsKey("sound_name")) {
                  sound = (String) info.get("sound_name");
                } else {
                  sound = Sound.Default.getValue();
                }

                recipientJson.put("id", recipient.getMemberId());
                recipientJson.put("sound", sound);
                to.put(recipientJson);
              }
            }

            sendIfComplete();
          } catch (JSONException e) {
            DebugHelper.printException(e, context);
          }
        }

        private void sendIfComplete() throws JSONException {
            // Runs once per send. The request still goes out even if every recipient was filtered
            // and "to" is empty.
            if (recipientCount.getValue() == recipients.size()) {

              String senderName = QCAppPreference.getInstance().getString(context, IntentKeys.NAME.value);
              // The thumbnail value, when present, is used as the display name instead of the
              // sender's name.
              String displayName = thumbnail != null ? thumbnail : senderName;

              //Extra add for <THREAD_ID>
              JSONObject extra = new JSONObject();
              extra.put("id", threadId);
              extra.put("name", getSenderDisplayName(context, thumbnail, pushType));
              extra.put("admin_id", adminId);
              extra.put("is_group",isGroup);

              // The same timestamp string must be used for both the signature and the time
              // parameter.
              String time = System.currentTimeMillis() + QCConstants.EMPTY_STRING;
              // Both branches send identical arguments and differ only in the endpoint called.
              if (QuickChatConfigurations.isLoginViaV2(context)) {
                RestClient apiClient = new RestClient(QuickChatConfigurations.getMessagingServerUrl(context));

                apiClient.getNetworkServices().sendChatPushNotification(
                    QCUtility.encodeToNonLossyAscii(message),
                    "android", receiverId,
                    displayName,
                    senderName,
                    pushType, messageType, to, extra,
                    SignatureUtils.getEncryptedSignature(receiverId, time, context),
                    time,
                    SignatureUtils.getUniqueID())
                    .enqueue(new Callback<Void>() {
                      // Results and failures are ignored, and there is no retry.
                      @Override
                      public void onResponse(Call<Void> call, Response<Void> response) {
                        // do nothing
                      }

                      @Override
                      public void onFailure(Call<Void> call, Throwable throwable) {
                        //do nothing
                      }
                    });
              } else {
                RestClient apiClient = new RestClient(QuickChatConfigurations.getMessagingServerUrl(context));

                apiClient.getNetworkServices().sendChatPushNotificationForCloud(
                    QCUtility.encodeToNonLossyAscii(message),
                    "android", receiverId,
                    displayName,
                    senderName,
                    pushType, messageType, to, extra,
                    SignatureUtils.getEncryptedSignature(receiverId, time, context),
                    time,
                    SignatureUtils.getUniqueID())
                    .enqueue(new Callback<Void>() {
                      @Override
                      public void onResponse(Call<Void> call, Response<Void> response) {
                        // do nothing
                      }

                      @Override
                      public void onFailure(Call<Void> call, Throwable throwable) {
                        //do nothing
                      }
                    });
              }
            }
        }

        @Override
        public void onError(String s) {
          recipientCount.setValue(recipientCount.getValue() + 1);
          try {
            sendIfComplete();
          } catch (JSONException e) {
            DebugHelper.printException(e, context);
          }
        }
      });
    }
  }

  private static String getSenderDisplayName(Context context, String thumbnail, String pushType) {
    // For LIKE, the sender's own name is used even when a thumbnail is given.
    if (pushType.equalsIgnoreCase(PushType.LIKE.getValue())) {
      return QCAppPreference.getInstance().getString(context, IntentKeys.NAME.value);
    }
    String senderDisplayNameKey = QCAppPreference.getInstance().getString(context, IntentKeys.NAME.value);
    return thumbnail != null ? thumbnail : senderDisplayNameKey;
  }

  /**
   * Function used to enlarge the text of a menu item within spans.
   *
   * @param item passed in from the onCreateOptionsMenu() to manipulate individual menu items
   */
  public static void increaseFontSize(MenuItem item) {
    SpannableString spanString = new SpannableString(item.getTitle().toString());
    final int end = spanString.length();
    // The span covers the whole title at 1.5 times the normal size.
    spanString.setSpan(new RelativeSizeSpan(1.5f), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    item.setTitle(spanString);
  }

  /**
   * Trim the supplied string according to List Description length
   *
   * @param: string : String
   * @return Trimmed String
   */
  public static String trimTheListIfNeeded(String string) {
    // Strings longer than 100 characters are cut to 99, so a 150-character string returns 99. A
    // string of exactly 100 characters is kept whole.
    if (string.length() > 100) {
      return string.substring(0, 99);
    }
    return string;
  }

  /**
   * Converts a set to comma separated string
   *
   * @param userIdSet : Set of all the user ids
   * @return commma separated string
   */
  public static String convertSetToCommaSeparatedString(Set<String> userIdSet) {
    // Order follows the set's iteration order. An empty set gives "".
    return TextUtils.join(",", userIdSet);
  }

  /**
   * Converts a list to comma separated string
   *
   * @param list : List of all the user ids
   * @return commma separated string
   */
  public static String convertListToCommaSeparatedString(List<String> list) {
    return TextUtils.join(",", list);
  }

  public static String getMemberId(Context context) {
    return QCAppPreference.getInstance().getString(context, IntentKeys.MEMBER_ID.value);
  }


  /**
   * Method use to get external storage directory path.
   *
   * @param context : context to get the external files directory from
   */
  public static String getExternalFileDirectory(Context context) {
    return context.getExternalFilesDir(null).getAbsolutePath();
  }

  /**
   * Method for rotating images to correct side
   * @param exifOrientation : EXIF Orientation
   * @return degree
   */
  public static int exifToDegrees(int exifOrientation) {
    // Any other orientation, including flips and the normal orientation, gives 0.
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
    return 0;
  }


  /**
   * Method for setting the value of Count for the messages info
   * @param isAdminSendingFirstMessage flag for first message by admin
   * @return int value of count
   */
  public static int getOwnUserCount(boolean isAdminSendingFirstMessage) {
    int countOwnUser = 0;
    // When the admin sends the first message, the own user is not counted.
    if(!isAdminSendingFirstMessage){
      countOwnUser = 1;
    }
    return countOwnUser;
  }


  /**
   * Method for comparing message status with last seen time
   * @param lastSeenTime Time at which the message was last seen
   * @param lastReadMessageTime Time at which message was read
   * @return Boolean flag for the status of the message
   */
  public static boolean isMessageSeen(long lastSeenTime, long lastReadMessageTime) {
    // Equal times count as seen.
    return lastSeenTime >= lastReadMessageTime;
  }

}
