/*
 * Wraps the app's HTTP calls to a messaging server and to a second "V2" service, and turns their
 * JSON replies into booleans, ids, lists or raw JSON objects, updating the local database after
 * some of them. Messaging calls go through sendSignedRequest or serverGetResponse. Each of these
 * signs a member id plus a millisecond timestamp and appends the time stamp, signature, latest
 * action id and a random token to the endpoint before MessagingServerOperation sends it. V2 calls
 * use postV2Request or getV2Response with a Basic Authorization header. That header comes from
 * stored credentials, or from fetchV2Credentials over the messaging server when none are stored.
 * JSON and I/O errors are caught and logged through DebugHelper, and the methods return default
 * values such as false, 0, -1, null, an empty string or an empty object.
 */
package com.ixrino.cloudmessage.operations;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import biz.source_code.base64Coder.Base64Coder;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.factory.FunctionalityVersionCall;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.MessageActionModel;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.tallenia.enums.ConfigKeys;
import com.tallenia.utils.QCAppPreference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Context and one member id per instance, so callers can keep an instance for a session.
 * Most calls block on network I/O.
 */
public class NetworkOperations {
    /**
     * Key of the message array inside the "data" object of the received-messages page reply read
     * by syncServer.
     */
    public static final String RECEIVED_MESSAGES_STRING = "received_messages";
    private Context context;
    /**
     * Captured once in the constructor. Methods that use this field keep the id from construction
     * time. sendSignedRequest, syncServer's URL and the V2 group calls instead read Utility's
     * member id on every call.
     */
    private String memberId;

    public NetworkOperations(Context context) {
        this.context = context;
        this.memberId = Utility.getInstance().getMemberId();
    }

    /**
     * Sends one log record as a form body and returns true only when a reply arrives, parses, and
     * has success=true. ACTIVITY records post to "activities" under activity[...] keys with screen
     * values appended unencoded. Any other type posts to "exceptions" under exception[...] keys
     * with the message URL-encoded. Example: ACTIVITY, "Inbox", "open" gives
     * "<USER_ID>=<member>&activity[screen]=Inbox&activity[screen_action]=open&activity[application_version]=..."
     * followed by the device fields.
     */
    public Boolean logActivity(final Context ctx, final String screen_or_action, final String screen_action, final Constants.LogType logtype) {
        String json = "";
        // The Wi-Fi MAC address reported by WifiInfo becomes the device_id field further down.
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String macAddress = info.getMacAddress();
        String endTree = null;
        Boolean isSuccess = false;
        String logVerb = null;
        // This local StringBuilder shadows the Context field of the same name inside this method.
        // It accumulates the form body.
        StringBuilder context = new StringBuilder(FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=");
        context.append(this.memberId);
        String divider = "&";
        String modelData = "activity[screen]=";
        String modelAction = "activity[screen_action]=";
        // An empty MAC string is sent as "N/A" so the device_id parameter always has a value.
        if (macAddress.length() <= 0) {
            macAddress = "N/A";
        }
        if (logtype == Constants.LogType.ACTIVITY) {
            logVerb = "activities";
            endTree = "activity";
            context.append(divider).append(modelData).append(screen_or_action).append(divider).append(modelAction).append(screen_action);
        } else {
            logVerb = "exceptions";
            endTree = "exception";
            modelData = "exception[application_name]=";
            modelAction = "exception[message]=";
            // Every Java platform must support UTF-8, so this catch is not expected to run. If it
            // did, the parameters appended before the encode call would stay in the body.
            try {
                context.append(divider)
                        .append(modelData).append(FunctionalityReader.getInstance().getConstantStringValue("APP_NAME")).append(divider)
                        .append(modelAction).append(URLEncoder.encode(screen_or_action, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                DebugHelper.trackException(e);
            }
        }
        // These device fields are shared by both record types and are prefixed with endTree. For
        // an exception record this gives "exception[os]=...", "exception[hardware]=..." and so on.
        context.append(divider)
                .append(endTree).append("[application_version]=").append(MessageApplication.getAppVersion()).append(divider)
                .append(endTree).append("[device_id]=").append(macAddress).append(divider)
                .append(endTree).append("[os]=").append(Constants.SystemInfo.OS).append(divider)
                .append(endTree).append("[hardware]=").append(Constants.SystemInfo.HARDWARE).append(divider)
                .append(endTree).append("[internet_connection]=").append(Utility.getInstance().getNetworkType(ctx));
        if (context.length() > 0) {
            json = serverPostResponse(context.toString(), logVerb);
        }
        // An empty reply leaves isSuccess false. A reply without a boolean "success" key is logged
        // and also returns false.
        if (json.length() != 0) {
            try {
                JSONObject jsonRootObject = new JSONObject(json);
                isSuccess = jsonRootObject.getBoolean("success");
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return isSuccess;
    }

    /**
     * Requests pages of 100 and stops when a page's message_count is not 100, when success is
     * false, when the reply is empty, or when parsing fails. Example: with 250 messages, pages 1
     * and 2 report 100 each and page 3 reports 50, so the loop makes three requests. With exactly
     * 200 messages, a fourth request returns a count of 0 and ends the loop.
     */
    public Boolean syncServer() {
        // Fetches received messages page by page and stores them in the database.
        Utility.getInstance().clearUserData(this.context);

        boolean isSuccess = true;
        DBAdapter db = DBAdapter.getInstance(this.context.getApplicationContext());
        int msgCount = 100; // a full page means more pages may follow
        int pageNum = 1;
        // msgCount starts at 100 only so that the first request is always made.
        while (isSuccess && msgCount == 100) {
            // The post-increment sends page=1 on the first pass, page=2 on the next, and so on.
            // The member id here comes from Utility, not from the field.
            String json = serverGetResponse("received_messages/older_irrespective_folder?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=" + Utility.getInstance().getMemberId()
                    + "&per_page=100&page="
                    + pageNum++);
            if (json.length() != 0) {
                try {
                    JSONObject jsonRootObject = new JSONObject(json);
                    isSuccess = jsonRootObject.getBoolean("success");
                    if (isSuccess) {
                        JSONObject objData = jsonRootObject.getJSONObject("data");
                        msgCount = objData.getInt("message_count");
                        JSONArray messages = objData.getJSONArray(RECEIVED_MESSAGES_STRING);
                        // Each page is inserted as soon as it arrives. Pages stored before a later
                        // failure stay in the database even though the method then returns false.
                        db.insertIntoFoldersTable(messages);
                    }
                } catch (JSONException e) {
                    DebugHelper.trackException(e);
                    isSuccess = false;
                }
            } else {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * arrMsgId is sent unencoded as received_message_ids. The read or unread flag chooses between
     * the two bulk endpoints.
     */
    public Boolean updateMessageStatus(String arrMsgId, boolean isMarkAsRead) {
        boolean isSuccess = false;

        String apiEndpoint = isMarkAsRead ? "received_messages/mark_as_read_bulk" : "received_messages/mark_as_unread_bulk";
        String params = FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "="
                + this.memberId
                + "&received_message_ids=" + arrMsgId;
        String json = serverPostResponse(params, apiEndpoint);
        if (json.length() != 0) {
            try {
                JSONObject jsonRootObject = new JSONObject(json);
                isSuccess = jsonRootObject.getBoolean("success");
                // The local database is changed only after the server confirms, so a failed call
                // leaves local read state untouched.
                if (isSuccess) {
                    DBAdapter db = DBAdapter.getInstance(this.context.getApplicationContext());
                    db.updateMessageStatus(arrMsgId, isMarkAsRead);
                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return isSuccess;
    }

    /**
     * Sends DELETE to messages/<id> for a sent message or to received_messages/<id> otherwise,
     * with only the user id as a parameter. isSent is a Boolean that gets unboxed, so it must not
     * be null.
     */
    public Boolean deleteMessage(String msgId, final Boolean isSent) {
        String json = "";
        Boolean isSuccess = false;
        String verb = isSent ? "messages/" : "received_messages/";
        String params = FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "="
                + memberId;
        json = sendSignedRequest(params, verb + msgId, "", "DELETE");
        if (json.length() != 0) {
            try {
                JSONObject jsonRootObject = new JSONObject(json);
                isSuccess = jsonRootObject.getBoolean("success");
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return isSuccess;
    }

    /* Deletes the selected draft or received messages in bulk. */
    public Boolean deleteBulkMessages(final String selMsgIds, boolean isDraftDelete) {
        // The id parameter name follows the resource. Drafts go to
        // draft_messages/destroy_collection with draft_message_ids, and received messages use
        // received_message_ids. selMsgIds is sent unencoded as given.
        boolean isSuccess = false;
        String resource = isDraftDelete ? "draft_messages/" : "received_messages/";
        String method = "destroy_collection";
        String verb = resource + method;
        String params = FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "="
                + memberId
                + "&" + (isDraftDelete ? "draft_message_ids" : "received_message_ids") + "=" + selMsgIds;
        String json = sendSignedRequest(params, verb, "", "DELETE");
        if (json.length() != 0) {
            try {
                JSONObject jsonRootObject = new JSONObject(json);
                isSuccess = jsonRootObject.getBoolean("success");
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return isSuccess;
    }

 /**
  * Returns the id the server assigns, 0 on any failure, or -1 when the server rejects the message
  * with data.source_deleted=true. Being synchronized, concurrent calls on the same instance run
  * one at a time. Calls on separate instances do not wait for each other.
  */
 public synchronized Integer sendMessage(PendingMessage messageData, boolean isSavedDraft) {
        Integer messageID = 0;
        StringBuilder messageBody = new StringBuilder();

        //From this flag, verb will be generated.
        boolean isSendExisting = (messageData.getData().getMessageID() > 0);

        // Every request carries the user id, font size, subject, body, private flag and reply-all
        // flag. The two flags are appended unencoded. URLEncoder.encode throws
        // NullPointerException on null, so subject and body must be non-null.
        try {
            messageBody.append(FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=")
                    .append(URLEncoder.encode(this.memberId, "UTF-8"))
                    .append("&message[font_size]=")
                    .append(URLEncoder.encode(Float.toString(messageData.getData().getFontSize()), "UTF-8"))
                    .append("&message[subject]=")
                    .append(URLEncoder.encode(messageData.getData().getSubject(), "UTF-8"))
                    .append("&message[body]=")
                    .append(URLEncoder.encode(messageData.getData().getBody(), "UTF-8"))
                    .append("&message[private]=")
                    .append(messageData.getData().getIsPrivate())
                    .append("&message[can_reply_all]=")
                    .append(messageData.getData().enableReplyAll());
            // Only messages that already have a server id (id > 0) send message[id].
            if (isSendExisting) {
                messageBody.append("&message[id]=")
                        .append(URLEncoder.encode(Integer.toString(messageData.getData().getMessageID()), "UTF-8"));
            }
            // Drafts also carry via_sent, the message type, the recipients as Utility's custom
            // JSON, and parent_id when the parent id is above 0.
            if (isSavedDraft) {
                messageBody.append("&via_sent=")
                        .append(messageData.getData().isSent())
                        .append("&draft_message_detail[message_type]=")
                        .append(URLEncoder.encode(messageData.getData().getMessageType().toString(), "UTF-8"))
                        .append("&draft_message_detail[recipients]=")
                        .append(URLEncoder.encode(Utility.getInstance().getRecipientCustomJson(messageData.getData()), "UTF-8"));
                if (messageData.getData().getParentMsgId() > 0) {
                    messageBody.append("&parent_id=")
                            .append(URLEncoder.encode(Integer.toString(messageData.getData().getParentMsgId()), "UTF-8"));
                }
            }
            // Each of the four recipient arrays must have at least one element, because element 0
            // is read. A first element of "" means the list is empty and is skipped. Double quotes
            // are stripped before encoding. Example: {"\"12\"", "\"15\""} adds
            // "&recipient_users[]=12&recipient_users[]=15".
            String[] recpArr = messageData.getRecpArr();
            String[] rgArr = messageData.getGroupsArr();
            String[] rEmpGroupArr = messageData.getCustomGroupsArr();
            String[] rReportGroupArr = messageData.getDynamicGroupsArr();

            int length = recpArr.length;
            // Only the first entry is tested for emptiness. Once it is non-empty, every entry is
            // sent, including any later empty strings.
            if (!"".equals(recpArr[0])) {
                for (int i = 0; i < length; i++) {
                    messageBody.append("&recipient_users[]=").append(URLEncoder.encode(recpArr[i].replace("\"", ""), "UTF-8"));
                }
            }

            length = rgArr.length;
            if (!"".equals(rgArr[0])) {
                for (int i = 0; i < length; i++) {
                    messageBody.append("&recipient_groups[]=").append(URLEncoder.encode(rgArr[i].replace("\"", ""), "UTF-8"));
                }
            }

            length = rEmpGroupArr.length;
            if (!"".equals(rEmpGroupArr[0])) {
                for (int i = 0; i < length; i++) {
                    messageBody.append("&recipient_custom_groups[]=").append(URLEncoder.encode(rEmpGroupArr[i].replace("\"", ""), "UTF-8"));
                }
            }

            length = rReportGroupArr.length;
            if (!"".equals(rReportGroupArr[0])) {
                for (int i = 0; i < length; i++) {
                    messageBody.append("&recipient_report_groups[]=").append(URLEncoder.encode(rReportGroupArr[i].replace("\"", ""), "UTF-8"));
                }
            }

            // Each attachment adds one group of repeated attachments[] keys. The group holds
            // duration, type, content type, name and size, and then fields that depend on the
            // type.
            List<NewAttachment> attachments = messageData.getData().getMessageAttachments();
            final int attachmentCount = attachments.size();
            for (int i = 0; i < attachmentCount; i++) {
                NewAttachment attachment = attachments.get(i);

                messageBody.append("&attachments[][duration]=").append(URLEncoder.encode(attachment.getMediaDuration(), "UTF-8"));
                // attachment_type and content_type both receive the same mapped media type string
                // for the file type's ordinal.
                messageBody.append("&attachments[][attachment_type]=").append(URLEncoder.encode(Attachment.MediaTypesEnum.getMediaType(attachment.getFileType().ordinal()), "UTF-8"));
                messageBody.append("&attachments[][content_type]=").append(URLEncoder.encode(Attachment.MediaTypesEnum.getMediaType(attachment.getFileType().ordinal()), "UTF-8"));
                messageBody.append("&attachments[][name]=").append(URLEncoder.encode(attachment.getDisplayFileName(), "UTF-8"));
                messageBody.append("&attachments[][file_size]=").append(attachment.getFileSize());

                // SKU attachments send the file name as sku, and WEBLINK attachments send it as
                // weblink. MEDIA_LINK sends the file name as sku, the unique name as media_type,
                // and the file path as thumbnail_url. All other types fall through to s3key.
                if (attachment.getFileType() == Attachment.MediaTypesEnum.SKU) {
                    messageBody.append("&attachments[][sku]=").append(URLEncoder.encode(attachment.getFileName(), "UTF-8"));
                } else if (attachment.getFileType() == Attachment.MediaTypesEnum.WEBLINK) {
                    messageBody.append("&attachments[][weblink]=").append(URLEncoder.encode(attachment.getFileName(), "UTF-8"));
                } else if (attachment.getFileType() == Attachment.MediaTypesEnum.MEDIA_LINK) {
                    messageBody.append("&attachments[][sku]=").append(URLEncoder.encode(attachment.getFileName(), "UTF-8"));
                    messageBody.append("&attachments[][media_type]=").append(URLEncoder.encode(attachment.getUniqueName(), "UTF-8"));
                    messageBody.append("&attachments[][thumbnail_url]=").append(URLEncoder.encode(attachment.getFilePath(), "UTF-8"));
                } else {
                    messageBody.append("&attachments[][s3key]=");
                    // With a non-empty local file path, the s3key is the media folder mapped for
                    // the file type followed by the unique name. Without a path, the file name is
                    // sent as the key.
                    if (attachment.getFilePath() != null && attachment.getFilePath().length() > 0) {
                        messageBody.append(URLEncoder.encode(Attachment.getMediaFolders().get(
                                attachment.getFileType()) + attachment.getUniqueName(), "UTF-8"));
                    } else {
                        messageBody.append(URLEncoder.encode(attachment.getFileName(), "UTF-8"));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            DebugHelper.trackException(e);
        }
        // Drafts use draft_messages/:id; other messages get their id and action appended to the path.
        String path = isSavedDraft ? "draft_messages/" + getMessageIdOrEmpty(messageData, isSendExisting) :
                getMessagePath(messageData, isSendExisting);
        // Resulting paths: a new draft gives "draft_messages/" and a saved draft 42 gives
        // "draft_messages/42". An existing non-draft gives "draft_messages/". A new non-draft
        // gives "messages/" or "received_messages/", depending on isSent.
        String json = "";

        // A saved draft is updated with PUT to draft_messages/<id>. A new draft is created with
        // POST to draft_messages/.
        if (isSavedDraft) {  //Probably a saved draft message. Either new or already saved draft.
            if (isSendExisting) {
                json = serverPutResponse(messageBody.toString(), path);
            } else {    //new message. POST WILL BE USED.
                json = serverPostResponse(messageBody.toString(), path);
            }
        } else {    //Now it will be inbox or sent message.
            // Forward, reply and reply-all append an id and an action to the path. The id is the
            // message's own id when it already exists, otherwise the parent id. Example: a new
            // reply to received message 77 posts to "received_messages/77/reply". Saved draft 42
            // forwarded posts to "draft_messages/42/forward".
            if (messageData.getData().getMessageType() == PendingMessage.MessageType.FORWARD) {
                String actionPath = path + (isSendExisting ? messageData.getData().getMessageID() : messageData.getData().getParentMsgId());
                actionPath += "/forward";
                json = serverPostResponse(messageBody.toString(), actionPath);
            } else if (messageData.getData().getMessageType() == PendingMessage.MessageType.REPLY ||
                    messageData.getData().getMessageType() == PendingMessage.MessageType.REPLY_PRIVATE) {
                String actionPath = path + (isSendExisting ? messageData.getData().getMessageID() : messageData.getData().getParentMsgId());
                actionPath += "/reply";
                json = serverPostResponse(messageBody.toString(), actionPath);
            } else if (messageData.getData().getMessageType() == PendingMessage.MessageType.REPLY_ALL) {
                String actionPath = path + (isSendExisting ? messageData.getData().getMessageID() : messageData.getData().getParentMsgId());
                actionPath += "/reply_all";
                json = serverPostResponse(messageBody.toString(), actionPath);
            } else {    //In case of compose, still message will be sent to same verb with POST PARAMS.
                // A compose overwrites path with "messages". The response key lookup below uses
                // that value too.
                path = "messages";
                json = serverPostResponse(messageBody.toString(), path);
            }
        }
        // The response key is the path with slashes and the message id text removed.
        // "draft_messages/42" becomes "draft_messages", "received_messages/" becomes
        // "received_messages", and "messages" stays "messages". If data has no object under that
        // key, data.id is read directly.
        if (json.length() > 0) {
            try {
                JSONObject serverReturn = new JSONObject(json);
                if (serverReturn.getBoolean("success")) {
                    JSONObject objData = serverReturn.getJSONObject("data");
                    JSONObject temp = objData.optJSONObject(path.replace("/", "")//Handle SLASH
                            .replace("" + messageData.getData().getMessageID(), "")); //Handle Existing
                    messageID = temp != null ? temp.getInt("id") : serverReturn.getJSONObject("data").getInt("id");
                } else {
                    // A failed reply without data or without source_deleted keeps 0. A missing
                    // source_deleted key raises a JSONException that is caught below.
                    JSONObject roughData = serverReturn.optJSONObject("data");
                    if (roughData != null && roughData.getBoolean("source_deleted")) {
                        messageID = -1;
                    }
                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return messageID;
    }

    /**
     * An existing non-draft message is addressed through draft_messages/, so its action path uses
     * the draft id.
     */
    private String getMessagePath(PendingMessage pendingMessage, boolean isSendExisting) {
        return isSendExisting ? "draft_messages/" : getSentOrReceivedPath(pendingMessage);
    }

    /**
     * A new draft gets "", so it posts to the bare "draft_messages/" collection.
     */
    private String getMessageIdOrEmpty(PendingMessage pendingMessage, boolean isSendExisting) {
        return isSendExisting ? Integer.toString(pendingMessage.getData().getMessageID()) : "";
    }

    /**
     * The sent flag chooses the collection in which the parent message lives, for reply and
     * forward paths.
     */
    private String getSentOrReceivedPath(PendingMessage pendingMessage) {
        return pendingMessage.getData().isSent() ?
                "messages/" : "received_messages/";
    }

    /**
     * POST through the signed request path with an empty key.
     */
    public String serverPostResponse(String params, String endPoint) {
        return sendSignedRequest(params, endPoint, "", "POST");
    }

    /**
     * PUT through the signed request path with an empty key, used for updating saved drafts.
     */
    public String serverPutResponse(String params, String endPoint) {
        return sendSignedRequest(params, endPoint, "", "PUT");
    }

    /**
     * Signs the member id currently held by Utility, not the field, concatenated with the current
     * time in milliseconds. How getEncryptedValue turns this into a signature is defined in
     * Utility.
     */
    private String sendSignedRequest(String params, String endPoint, String key, String method)  {
        final String timeStamp = System.currentTimeMillis() + "";
        String message = Utility.getInstance().getMemberId() + timeStamp;
        String signature = Utility.getInstance().getEncryptedValue(message);
        return sendMessagingRequest(timeStamp, signature, params, endPoint, key, method);
    }

    /**
     * Same as sendSignedRequest, but signs a member id passed in by the caller.
     */
    private String sendTimestampedRequest(String memberId, String params, String endPoint, String key, String method) {
        final String timeStamp = System.currentTimeMillis() + "";
        String message = memberId + timeStamp;
        String signature = Utility.getInstance().getEncryptedValue(message);
        return sendMessagingRequest(timeStamp, signature, params, endPoint, key, method);
    }

    /**
     * Chooses "&" when the endpoint already has a query and "?" otherwise. Example: "messages"
     * becomes "messages?time_stamp=T&signature=S&latest_action_id=A&_=<uuid>". A random UUID with
     * hyphens replaced by underscores gives every request a distinct URL. key and the messaging
     * server URL go to the MessagingServerOperation constructor.
     */
    private String sendMessagingRequest(String timeStamp, String signature, String params, String endPoint, String key, String method) {
        //append the time stamp and signature to the request
        String joinTag = endPoint.contains("?") ? "&" : "?";
        endPoint += joinTag + "time_stamp=" + timeStamp + "&signature=" + signature + "&latest_action_id=" + Utility.getInstance().getActionId() + "&_=" + UUID.randomUUID().toString().replace("-", "_");
        MessagingServerOperation messaging = new MessagingServerOperation(BuildConfigrations.getInstance().getMessagingServerUrl(), key);
        return messaging.getResponse(params, endPoint, method);
    }

    /**
     * Passes the caller's member id, params, key and method straight to sendTimestampedRequest.
     */
    public String serverResponseWithContentType(String memberId, String params, String endPoint, String key, String method) {
        return sendTimestampedRequest(memberId, params, endPoint, key, method);
    }

    /**
     * Sends a signed DELETE whose only parameter is the user id.
     */
    private String sendDeleteRequest(String endPoint) {
        String query = FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "="
                + memberId;
        return sendSignedRequest(query, endPoint, "", "DELETE");
    }

    /**
     * POSTs a JSON string to the V2 server and returns the reply lines joined without newlines, or
     * "" on failure. Stored V2 credentials are used as they are. Otherwise fetchV2Credentials
     * makes a signed messaging-server GET, and its result is Base64-encoded.
     */
    private String postV2Request(String params, String endPoint) {
        StringBuilder sb = new StringBuilder();
        OutputStream stream = null;
        HttpURLConnection connection = null;
        try {
            String serverURL = BuildConfigrations.getInstance().getV2ServerUrl();
            String authString = Utility.getInstance().getV2Credentials();
            if (authString == null || authString.length() <= 0) {
                authString = Base64Coder.encodeString(fetchV2Credentials());// base 64 encoded string
            }
            URL obtainUrl = new URL(serverURL + endPoint);
            connection = (HttpURLConnection) obtainUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
            connection.setReadTimeout(Constants.SOCKET_TIMEOUT);
            // The full "Basic ..." header is written to preferences under V2_AUTH on every call,
            // before the request is sent.
            authString = "Basic " + authString;
            QCAppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), ConfigKeys.V2_AUTH.value, authString);
            connection.setRequestProperty("Authorization", authString);
            connection.setRequestProperty("Content-type", "application/json");
            stream = connection.getOutputStream();
            Writer writer = new OutputStreamWriter(stream, "UTF-8");
            writer.write(params);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            DebugHelper.trackException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    DebugHelper.trackException(e);
                }
            }
        }
        // The reply is read whenever a connection object exists, even if writing the body failed.
        // In that case getInputStream is likely to throw, and the exception is logged here.
        if (connection != null) {
            try {

                // InputStreamReader without a charset uses the platform default charset.
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // reads lines until the end of the stream
                do {
                    String line = rd.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                } while (true);
            } catch (IOException e) {
                DebugHelper.trackException(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns "" without any request when Utility reports no network. With a non-empty member id
     * the URL gets the time stamp, signature, latest action id and random token. Otherwise it gets
     * only the random token. Example: "folders?x=1" becomes "folders?x=1&time_stamp=...". The
     * signature is computed in both cases and used only in the first.
     */
    public String serverGetResponse(final String endPoint) {
        final String timeStamp = System.currentTimeMillis() + "";
        final String message = memberId + timeStamp;
        String signature = Utility.getInstance().getEncryptedValue(message);
        String json = "";
        if (Utility.getInstance().isNetworkAvailable(context)) {
            String newURL;
            String joinTag = endPoint.contains("?") ? "&" : "?";
            if (memberId != null && memberId.length() > 0) {
                newURL = endPoint + joinTag + "time_stamp=" + timeStamp + "&signature=" + signature +
                        "&latest_action_id=" + Utility.getInstance().getActionId() + "&_=" + UUID.randomUUID().toString().replace("-", "_");
            } else {
                newURL = endPoint + joinTag + "_=" + UUID.randomUUID().toString().replace("-", "_");
            }
            // The no-argument MessagingServerOperation constructor is used here, unlike the signed
            // POST, PUT and DELETE path.
            MessagingServerOperation messaging = new MessagingServerOperation();
            json = messaging.getResponse("", newURL, "GET");
        }
        return json;
    }

    /**
     * Returns five slots: [0] session key, [1] first name, [2] last name, [3] error text and [4] a
     * flag that starts at "1" and becomes "0" on a reported error. When offline, all text slots
     * stay "" and the flag stays "1". A reply missing these keys is logged and returns the same
     * defaults.
     */
    public String[] getSessionKey(final String username, final String password, final String userId) {
        String[] userDetail = new String[]{"", "", "", "", "1"};
        if (Utility.getInstance().isNetworkAvailable(MessageApplication.getMessageApplicationContext())) {
            try {
                JSONObject jObj = getV2LoginResponse(password, username);
                int index = jObj.getInt("returnValueCount");
                JSONObject jsonResp = jObj.getJSONObject("responseCode");
                // A responseCode value of 1, or zero returned entries, counts as an error. The
                // first entry of "messages" is copied into slot 3.
                if (jsonResp.getInt("value") == 1 || index == 0) { //Return Error
                    userDetail[3] = jObj.getJSONArray("messages").get(0).toString();
                    userDetail[4] = "0";
                } else {
                    // Each returned entry whose userId equals the given id overwrites slots 0 to
                    // 2, so the last match wins. When nothing matches, those slots stay "".
                    for (int i = 0; i < index; i++) {
                        JSONObject objUserInfo = jObj.getJSONArray("returnValue").getJSONObject(i);
                        if (objUserInfo.getString("userId").equals(userId)) {
                            userDetail[0] = objUserInfo.getString("sessionKey");
                            userDetail[1] = objUserInfo.getString("firstName");
                            userDetail[2] = objUserInfo.getString("lastName");
                        }
                    }
                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return userDetail;
    }

    /**
     * Passes this instance and the construction-time member id to FunctionalityVersionCall.
     */
    public JSONObject getAppVersionUpdate() {
        return FunctionalityVersionCall.getAppVersionUpdate(this, memberId);
    }

    /**
     * Builds {"password", "userName", "apiKey", "apiSecretKey"} with the key and secret read from
     * string resources, then POSTs it to the V2 "Login" endpoint. Returns the reply's "d" object,
     * or an empty JSONObject when offline, when the reply is empty, or when parsing fails.
     */
    public JSONObject getV2LoginResponse(String password, String username) {
        JSONObject objLoginRequest = new JSONObject();
        JSONObject obtainReturnValue = new JSONObject();
        if (Utility.getInstance().isNetworkAvailable(MessageApplication.getMessageApplicationContext())) {
            try {
                objLoginRequest.put("password", password);
                objLoginRequest.put("userName", username);
                objLoginRequest.put("apiKey", context.getString(R.string.v2_apikey));
                objLoginRequest.put("apiSecretKey", context.getString(R.string.v2_apiSecret));
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
            final String json = postV2Request(objLoginRequest.toString(), "Login");
            if (json.length() > 0) {
                try {
                    JSONObject objRootData = new JSONObject(json);
                    obtainReturnValue = objRootData.getJSONObject("d");
                } catch (JSONException e) {
                    DebugHelper.trackException(e);
                }
            }
        }
        return obtainReturnValue;
    }

    /**
     * Sends the ids cached for a folder to the resync endpoint and reads back the
     * "missing_messages" list. Those ids are deleted from the local cache and returned as
     * SavedMessage items. An empty list is returned when nothing is cached, when offline, on
     * failure, or when nothing is missing.
     */
    public List<BaseModel> getDeleteMessagesFromNetWork(final int folderId) {
        DBAdapter db = DBAdapter.getInstance(this.context.getApplicationContext());
        String messageIds = db.getAllCachedMessageIds(folderId);
        List<BaseModel> arrResyncIds = new ArrayList<BaseModel>();
        if (messageIds != null && messageIds.length() > 0) {
            String endPoint = Constants.RESYNC_PHONE_WITH_SERVER_ACTION.replace("@MemberID@", memberId);
            // Folder 1 resyncs received_messages with the current folder's id, or "" when there is
            // no current folder. Folders 7, 8 and 11 map to messages, archived_received_messages
            // and draft_messages with folder 0. Other folder ids leave those placeholders in the
            // endpoint.
            if (folderId == 1) {
                FolderInfo fldInfo = Utility.getInstance().getCurrentFolder();
                endPoint = endPoint.replace("@resync_action@", "received_messages")
                        .replace("@FOLDER_ID@", fldInfo != null ? fldInfo.getFolderId() + "" : "");
            }
            if (folderId == 7) {
                endPoint = endPoint.replace("@resync_action@", "messages").replace("@FOLDER_ID@", "0");
            } else if (folderId == 8) {
                endPoint = endPoint.replace("@resync_action@", "archived_received_messages").replace("@FOLDER_ID@", "0");
            } else if (folderId == 11) {
                endPoint = endPoint.replace("@resync_action@", "draft_messages").replace("@FOLDER_ID@", "0");
            }
            // message_ids carries the list exactly as getAllCachedMessageIds returned it.
            String strMessageIds = "message_ids=" + messageIds;
            if (Utility.getInstance().isNetworkAvailable(context)) {
                String json = serverPostResponse(strMessageIds, endPoint);
                try {
                    JSONObject jsonRootObject = new JSONObject(json);
                    boolean isSuccess = jsonRootObject.getBoolean("success");
                    if (isSuccess) {
                        JSONObject jObjData = jsonRootObject.getJSONObject("data");
                        JSONArray jsArray = jObjData.getJSONArray("missing_messages");
                        if (jsArray.length() > 0) {
                            for (int i = 0; i < jsArray.length(); i++) {
                                final int id = Integer.parseInt(jsArray.getString(i));
                                BaseModel temp = new SavedMessage(id);
                                arrResyncIds.add(temp);
                            }
                            // The local delete receives the missing ids joined with ",", built
                            // from the SavedMessage objects just collected.
                            messageIds = Utility.join(arrResyncIds.toArray(), ",", 0, arrResyncIds.size());
                            db.deleteResyncMessages(messageIds);
                        }
                    }
                } catch (JSONException e) {
                    DebugHelper.trackException(e);
                }
            }
        }
        return arrResyncIds;
    }

    /**
     * Picks one of four GET endpoints and returns data.statuses, or null on failure. Group detail
     * for sent messages is paged 100 per page at pageNum. Group detail for received messages
     * (isCustomMsg) sends no paging. Without getGroupDesc, recipient_status is fetched for
     * messages/ or received_messages/. Example: sent id 9, group "A B", page 2 gives
     * "messages/9/recipients_group_detail?per_page=100&page=2&<USER_ID>=...&group_name=A+B".
     */
    public JSONArray fetchDeliveryReport(boolean isCustomMsg, String msgId, String gName, boolean getGroupDesc, int pageNum) {
        String json = "";
        if (getGroupDesc) {
            try {
                if (!isCustomMsg) {
                    String sentGroupDesc = "messages/" + msgId + "/recipients_group_detail?per_page=100&page=" + pageNum;
                    sentGroupDesc += "&" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=" + this.memberId;
                    gName = URLEncoder.encode(gName, "UTF-8");
                    json = serverGetResponse(sentGroupDesc + "&group_name=" + gName);
                } else {
                    String receivedGroupDesc = "received_messages/" + msgId + "/recipients_group_detail?";
                    receivedGroupDesc += FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=" + this.memberId;
                    gName = URLEncoder.encode(gName, "UTF-8");
                    json = serverGetResponse(receivedGroupDesc + "&group_name=" + gName);
                }
            } catch (UnsupportedEncodingException e) {
                DebugHelper.trackException(e);
            }
        } else {
            if (!isCustomMsg)
                json = serverGetResponse("messages/" + msgId + "/recipient_status?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=" + this.memberId);
            else {
                String rstring = "received_messages/" + msgId + "/recipient_status?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=" + this.memberId;
                json = serverGetResponse(rstring);
            }
        }
        JSONArray jsArrRecipients = null;
        if (json.length() != 0) {
            try {
                final JSONObject jsRootObject = new JSONObject(json);
                final boolean isSuccess = jsRootObject.getBoolean("success");
                if (isSuccess) {
                    JSONObject jsDataObject = jsRootObject.getJSONObject("data");
                    jsArrRecipients = jsDataObject.getJSONArray("statuses");

                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return jsArrRecipients;
    }

    /**
     * POSTs the encoded name to the folder list endpoint. On success it builds a FolderInfo from
     * the server's folder_id, the given name and 0, and saves it through setFolder. Returns null
     * on an empty reply, on failure, or on parse errors.
     */
    public FolderInfo addFolder(String folderName) {
        Boolean isSuccess = false;
        StringBuilder verb = new StringBuilder();
        FolderInfo fInfo = null;
        try {
            String json = serverPostResponse(verb.append(FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "")
                    .append("=").append(this.memberId).append("&name=")
                    .append(URLEncoder.encode(folderName, "UTF-8")).toString(), Constants.getFetchFolderList());
            if (json.length() == 0) {
                return null;
            }
            final JSONObject jsonRootObject = new JSONObject(json);
            isSuccess = jsonRootObject.getBoolean("success");
            if (isSuccess) {
                JSONObject data = jsonRootObject.getJSONObject("data");
                fInfo = new FolderInfo(data.getInt("folder_id"), folderName, 0);
                DBAdapter db = DBAdapter.getInstance(this.context.getApplicationContext());
                db.setFolder(fInfo);
            }
        } catch (UnsupportedEncodingException e) {
            DebugHelper.trackException(e);
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        return isSuccess ? fInfo : null;
    }

    /**
     * PUTs the encoded new name to the folder list endpoint followed by /<id>. Returns the reply's
     * success flag, or false.
     */
    public boolean renameFolder(final int serverFolderID, final String newFolderName) {
        Boolean isSuccess = false;
        StringBuilder verb = new StringBuilder();
        try {
            String endPoint = Constants.getFetchFolderList() + "/" + serverFolderID;
            String json = sendSignedRequest(verb.append(FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "")
                    .append("=").append(this.memberId).append("&name=")
                    .append(URLEncoder.encode(newFolderName, "UTF-8")).toString(), endPoint, "", "PUT");
            if (json.length() != 0) {
                final JSONObject jsonRootObject = new JSONObject(json);
                isSuccess = jsonRootObject.getBoolean("success");
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            DebugHelper.printException(e);
        }
        return isSuccess;
    }

    /**
     * Sends a signed DELETE to the folder list endpoint followed by /<id>, with the user id as the
     * only parameter.
     */
    public boolean deleteFolder(final int serverFolderID) {
        Boolean isSuccess = false;
        StringBuilder verb = new StringBuilder();
        try {
            verb.append("/").append(serverFolderID);
            String json = sendDeleteRequest(Constants.getFetchFolderList() + verb.toString());
            if (json.length() != 0) {
                final JSONObject jsonRootObject = new JSONObject(json);
                isSuccess = jsonRootObject.getBoolean("success");
            }
        } catch (JSONException e) {
            DebugHelper.printException(e);
        }
        return isSuccess;
    }

    /**
     * The whole id string is URL-encoded, so "3,1,2" is sent as "3%2C1%2C2".
     */
    public boolean reorderFolder(final String serverFolderIDs) {
        Boolean isSuccess = false;
        StringBuilder verb = new StringBuilder();
        try {
            String json = serverPostResponse(verb.append(FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "")
                    .append("=").append(this.memberId).append("&folder_ids=")
                    .append(URLEncoder.encode(serverFolderIDs, "UTF-8")).toString(), Constants.getReorderFolderList());
            if (json.length() != 0) {
                final JSONObject jsonRootObject = new JSONObject(json);
                isSuccess = jsonRootObject.getBoolean("success");
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            DebugHelper.trackException(e);
        }
        return isSuccess;
    }

    /**
     * Returns null when offline. getV2Response itself returns "" on failure, so callers see null
     * and "" for different cases. The member id goes under the USER_ID_SECONDARY parameter name.
     */
    public String fetchAllGroups(final Context context) {
        if (Utility.getInstance().isNetworkAvailable(context)) {
            return getV2Response("GetAllGroups?apiKey=" + context.getString(R.string.v2_apikey) + "&" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID_SECONDARY") + "=" + Utility.getInstance().getMemberId());
        } else {
            return null;
        }
    }

    /**
     * Report server GET of "groups" with no member parameter and no network check of its own.
     */
    public String fetchDynamicGroups() {
        ReportServerOperation reportServerOperation = new ReportServerOperation(BuildConfigrations.getInstance().getReportServerUrl());
        return reportServerOperation.getResponse("", "groups", "GET");
    }

    /**
     * pageSize is sent as take and pageNum is sent unchanged as skip, so the caller supplies the
     * value the report server expects for skip.
     */
    public String fetchDynamicGroupContacts(final String gId, final int pageSize, final int pageNum) {
        ReportServerOperation reportServerOperation = new ReportServerOperation(BuildConfigrations.getInstance().getReportServerUrl());
        return reportServerOperation.getResponse("", "groups/" + gId + "?memberId=" + Utility.getInstance().getMemberId() + "&take=" + pageSize + "&skip=" + pageNum, "GET");
    }

    /**
     * If encoding fails, the raw group name is used. When offline, the result comes from
     * Utility.getJsonString called with null values instead of a network reply.
     */
    public String fetchGroupContacts(Context context, String groupName, int pageNum) {
        String responseJSON = "";
        try {
            groupName = URLEncoder.encode(groupName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugHelper.trackException(e);
        }
        if (Utility.getInstance().isNetworkAvailable(context)) {
            responseJSON = getV2Response("GetUserGroupMembersPaged?apiKey=" + context.getString(R.string.v2_apikey) + "&" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID_SECONDARY") + "=" + Utility.getInstance().getMemberId() + "&groupName=" + groupName + "&pageSize=100&pageNumber=" + pageNum);
        } else {
            responseJSON = Utility.getJsonString(null, null, null, context);
        }
        return responseJSON;
    }

    /**
     * Uses slot 0 of Utility's session key array. Returns the parsed reply, or null when the reply
     * is empty or not a JSON object.
     */
    public JSONObject fetchAllProducts() {
        JSONObject objData = null;
        String json = getV2Response("GetAllProducts?sessionKey=" + Utility.getInstance().getSessionKey(this.context)[0]);
        if (json.length() != 0) {
            try {
                objData = new JSONObject(json);
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return objData;
    }

    /**
     * Calls any V2 GET method by name with the session key and sku. skuId is appended unencoded.
     */
    public JSONObject fetchV2Response(String method, String skuId) {
        JSONObject objData = null;
        String json = getV2Response(method + "?sessionKey=" + Utility.getInstance().getSessionKey(this.context)[0] + "&sku=" + skuId);
        if (json.length() != 0) {
            try {
                objData = new JSONObject(json);
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return objData;
    }

    /**
     * Same request shape as fetchV2Response with the method fixed to GetProductDetails.
     */
    public JSONObject fetchProductDetail(String skuId) {
        JSONObject objData = null;
        String json = getV2Response("GetProductDetails?sessionKey=" + Utility.getInstance().getSessionKey(this.context)[0] + "&sku=" + skuId);
        if (json.length() != 0) {
            try {
                objData = new JSONObject(json);
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return objData;
    }

    /**
     * Posts {"productsToPurchase":[{"sku":...,"quantity":...}],"sessionKey":...} with quantity as
     * a string. Returns the reply's "d" object, or an empty object. Neither this method nor
     * postV2Request checks the network first.
     */
    public JSONObject purchaseProduct(String skuId, String quantity) {
        JSONObject objPurchase = new JSONObject();
        JSONObject obtainReturnValue = new JSONObject();
        try {
            JSONArray arrSkus = new JSONArray();
            JSONObject purchaseData = new JSONObject();
            purchaseData.put("sku", skuId);
            purchaseData.put("quantity", quantity);
            arrSkus.put(0, purchaseData);
            objPurchase.put("productsToPurchase", arrSkus);
            objPurchase.put("sessionKey", Utility.getInstance().getSessionKey(this.context)[0]);
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        final String json = postV2Request(objPurchase.toString(), "RequestProductPurchase");
        if (json.length() > 0) {
            try {
                JSONObject objRootData = new JSONObject(json);
                obtainReturnValue = objRootData.getJSONObject("d");
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return obtainReturnValue;
    }

    /**
     * Posts the session key and sku to RedeemAudioCredit and returns "d", or an empty object.
     */
    public JSONObject redeemCredits(String skuId) {
        JSONObject objPurchase = new JSONObject();
        JSONObject obtainReturnValue = new JSONObject();
        try {
            objPurchase.put("sessionKey", Utility.getInstance().getSessionKey(this.context)[0]);
            objPurchase.put("sku", skuId);
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        final String json = postV2Request(objPurchase.toString(), "RedeemAudioCredit");
        if (json.length() > 0) {
            try {
                JSONObject objRootData = new JSONObject(json);
                obtainReturnValue = objRootData.getJSONObject("d");
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return obtainReturnValue;
    }

    /**
     * The caller's string is sent unchanged as cartId alongside the session key.
     */
    public JSONObject confirmPurchase(final String intialResponseJSON) {
        JSONObject objPurchase = new JSONObject();
        JSONObject obtainReturnValue = new JSONObject();
        try {
            objPurchase.put("sessionKey", Utility.getInstance().getSessionKey(this.context)[0]);
            objPurchase.put("cartId", intialResponseJSON); //Cart Id
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        final String json = postV2Request(objPurchase.toString(), "ConfirmProductPurchase");
        if (json.length() > 0) {
            try {
                JSONObject objRootData = new JSONObject(json);
                obtainReturnValue = objRootData.getJSONObject("d");
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return obtainReturnValue;
    }

    /**
     * GETs a V2 endpoint with Basic authorization, 60-second connect and read timeouts, and
     * "Connection: close". Returns the joined reply lines, or "" when offline or on failure.
     * Credentials are resolved and stored in preferences the same way as in postV2Request.
     */
    private String getV2Response(String endPoint) {
        StringBuilder strJson = new StringBuilder();
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        if (Utility.getInstance().isNetworkAvailable(this.context)) {
            try {
                String urlData = BuildConfigrations.getInstance().getV2ServerUrl() + endPoint;
                URL obtainUrl = new URL(urlData);
                String credentialData = Utility.getInstance().getV2Credentials();
                if (credentialData == null || credentialData.length() <= 0) {
                    credentialData = Base64Coder.encodeString(fetchV2Credentials());// base 64 encoded
                }
                connection = (HttpURLConnection) obtainUrl.openConnection();
                final String authName = "Basic " + credentialData;
                QCAppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), ConfigKeys.V2_AUTH.value, authName);
                connection.setRequestProperty ("Authorization", authName);
                connection.setConnectTimeout(60*1000);
                connection.setReadTimeout(60*1000);
                connection.setRequestProperty("Connection", "close");
                inputStream = connection.getInputStream();
                appendLines(strJson, new BufferedReader(new InputStreamReader(inputStream)));
            } catch (IOException ex) {
                DebugHelper.trackException(ex);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (connection != null)
                        connection.disconnect();
                } catch (IOException e) {
                    DebugHelper.trackException(e);
                }
            }
        }
        return strJson.toString();
    }

    // reads lines until the end of the stream
    private void appendLines(StringBuilder builder, BufferedReader reader) throws IOException {
        // Lines are read until readLine returns null, at the end of the stream. Lines
        // are joined with no newline.
        do {
            // An IOException from readLine passes to the caller, which logs it and keeps whatever
            // lines were already appended.
            String line = reader.readLine();
            if (line == null) {
                return;
            }
            builder.append(line);
        } while (true);
    }

    /**
     * Makes a signed GET to the credentials endpoint, adding "&<USER_ID>=<member>" only when a
     * member id is set. Returns data.login_details, or "" on failure. Both V2 helpers
     * Base64-encode this result.
     */
    public String fetchV2Credentials() {
        String credentialJSON = "";
        try {
            String v2Credentials = serverGetResponse(Constants.getV2Credentials() + (memberId != null && memberId.length() > 0 ? "&" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=" + memberId : ""));
            if (v2Credentials.length() != 0) {
                JSONObject jsonRootObject = new JSONObject(v2Credentials);
                if (jsonRootObject.getBoolean("success")) {
                    JSONObject objData = jsonRootObject.getJSONObject("data");
                    credentialJSON = objData.optString("login_details", "");
                }
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        return credentialJSON;
    }

    /**
     * Folder 1 uses the delete-all template with the current folder's id, or "" when there is no
     * current folder. Folder 8 uses the trash template. Other folder ids leave the endpoint "".
     * Returns false when offline or on failure. Reading success with getString and then
     * parseBoolean accepts a JSON boolean or the string "true".
     */
    public boolean deleteAllMessages(Context ctx, final int folderId) {
        try {
            String endPoint = "";
            if (Utility.getInstance().isNetworkAvailable(ctx)) {
                if (folderId == 1) {
                    final FolderInfo fInfo = Utility.getInstance().getCurrentFolder();
                    endPoint = Constants.MESSAGES_DELETE_ALL_ACTION.replace("@memberid@", memberId);
                    endPoint = endPoint.replace("@FOLDER_ID@", (fInfo != null ? fInfo.getFolderId() + "" : ""));
                } else if (folderId == 8) {
                    endPoint = Constants.TRASH_MESSAGES_DELETE_ALL_ACTION.replace("@memberid@", memberId);
                }
                String json = sendDeleteRequest(endPoint);
                if (json != null && json.length() > 0) {
                    final JSONObject jsonRootObject = new JSONObject(json);
                    boolean isDeleted = Boolean.parseBoolean(jsonRootObject.getString("success").toString());
                    return isDeleted;
                }
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        return false;
    }

    /**
     * POSTs to messages/<id>/resend with the user id and returns the success flag, parsed the same
     * way as in deleteAllMessages.
     */
    public boolean resendMessage(String messageId) {
        try {
            String endPoint = "messages/@message_id@/@action@".replace("@message_id@", messageId);
            endPoint = endPoint.replace("@action@", "resend");
            String paramsAds = FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=" + memberId;
            String json = serverPostResponse(paramsAds, endPoint);
            if (json != null && json.length() > 0) {
                final JSONObject jsonRootObject = new JSONObject(json);
                final boolean isSent = Boolean.parseBoolean(jsonRootObject.getString("success").toString());
                return isSent;
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        return false;
    }

    /**
     * Sends a signed DELETE to messages/<id>/recall. sendDeleteRequest adds the user id parameter
     * itself.
     */
    public boolean recallMessage(String messageId) {
        try {
            String endPoint = "messages/@message_id@/@action@".replace("@message_id@", messageId);
            endPoint = endPoint.replace("@action@", "recall");
            StringBuilder paramsAds = new StringBuilder(FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=");
            paramsAds.append(memberId);
            String json = sendDeleteRequest(endPoint);
            if (json != null && json.length() > 0) {
                final JSONObject jsonRootObject = new JSONObject(json);
                final boolean isRecalled = Boolean.parseBoolean(jsonRootObject.getString("success").toString());
                return isRecalled;
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        return false;
    }

    /**
     * msgDir 0 fetches the first page, 1 fetches older messages below the smallest cached ids, and
     * 2 fetches newer messages above the largest. Any other value returns an empty model. A
     * positive folderID looks up cached ids by folder id, otherwise by folder name. For newer
     * messages without a folder id, the ready-to-fetch id is 0.
     */
    public MessageActionModel getMessagesPaginated(int msgDir, int folderID, String preferenceKey, final String folderName) {
        MessageActionModel messageData = new MessageActionModel();
        DBAdapter db = DBAdapter.getInstance(context.getApplicationContext());
        if (msgDir == 0) {
            messageData = fetchFolderMessages(preferenceKey, Constants.getMessageFirstPage().replace("@FOLDER_ID@", folderID + "").replace("@TYPE@", preferenceKey), 0, 0);
        } else if (msgDir == 1) {
            int messageId = (folderID > 0) ? db.getMinFolderMessageID(folderID) : db.getMinFolderMessageID(folderName);
            int readyToFetchID = (folderID > 0) ? db.getMinFolderReadyToSendId(folderID) : db.getMinFolderReadyToSendId(folderName);
            String url = Constants.getMessageSync().replace("@DIRECTION@", "older").replace("@TYPE@", preferenceKey).replace("@FOLDER_ID@", folderID + "");
            messageData = fetchFolderMessages(preferenceKey, url, messageId, readyToFetchID);
        } else if (msgDir == 2) {
            int messageId = (folderID > 0) ? db.getMaxFolderMessageID(folderID) : db.getMaxFolderMessageID(folderName);
            int readyToFetchID = (folderID > 0) ? db.getMaxFolderReadyToSendId(folderID) : 0;
            String url = Constants.getMessageSync().replace("@DIRECTION@", "newer").replace("@TYPE@", preferenceKey).replace("@FOLDER_ID@", folderID + "");
            messageData = fetchFolderMessages(preferenceKey, url, messageId, readyToFetchID);
        }
        return messageData;
    }

    /**
     * Fills the member, message id and ready-to-fetch placeholders, then GETs the result. A
     * successful reply's array is stored in the database and converted to models. The returned
     * model holds those models and the raw data JSON. Any failure returns an empty model.
     */
    public MessageActionModel fetchFolderMessages(final String preferenceKey, final String endPoint, final int messageID, final int readyToFetchID) {
        MessageActionModel actionData = new MessageActionModel();
        String json = "";
        JSONArray jsMessages = null;
        List<BaseModel> tempMessages = new ArrayList<BaseModel>();
        JSONObject data = null;
        String preparedURL = endPoint.replace("@MemberID@", this.memberId)
                .replaceAll("@MESSAGE_ID@", String.valueOf(messageID))
                .replaceAll("@READY_TO_FETCH_ID@", String.valueOf(readyToFetchID));
        json = serverGetResponse(preparedURL);

        DBAdapter db = DBAdapter.getInstance(this.context.getApplicationContext());
        if (json.length() != 0) {
            try {
                final JSONObject jsRootObject = new JSONObject(json);
                final boolean isSuccess = jsRootObject.getBoolean("success");
                if (isSuccess) {
                    data = jsRootObject.getJSONObject("data");
                    // The reply array is read under preferenceKey, the same value placed into
                    // @TYPE@ by getMessagesPaginated.
                    jsMessages = data.getJSONArray(preferenceKey);
                    db.insertIntoFoldersTable(jsMessages);
                    tempMessages = Utility.getInstance().covertJSONToArrayList(jsMessages);

                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        if (data != null)
            actionData = new MessageActionModel(tempMessages, data.toString());
        return actionData;
    }

    /**
     * Reads only each folder's id and title, with 0 as the third FolderInfo value, and does not
     * check the success flag. A parse error keeps the folders added before it. Offline returns an
     * empty list.
     */
    public List<FolderInfo> fetchFolders() {
        List<FolderInfo> userFolders = new ArrayList<FolderInfo>();
        if (Utility.getInstance().isNetworkAvailable(this.context)) {
            String json = serverGetResponse(Constants.getFetchFolderList() + "?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "" + "=" + this.memberId);
            try {
                JSONObject tempPrimaryObject = new JSONObject(json);
                JSONArray folders = tempPrimaryObject.getJSONObject("data").getJSONArray("folders");
                for (int i = 0; i < folders.length(); i++) {
                    JSONObject tempObject = folders.getJSONObject(i);
                    FolderInfo userFolder = new FolderInfo(tempObject.getInt("id"), tempObject.getString("title"), 0);
                    userFolders.add(userFolder);
                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return userFolders;
    }

    /* restore trash message */
    public boolean restoreTrashMessage(String msgId) {
        // POSTs to archived_received_messages/<id>/restore. replaceAll treats msgId as a regex
        // replacement, so "$" or "\" in it are special.
        String endPoint = "archived_received_messages/@message_id@/restore".replaceAll("@message_id@", msgId);
        String paramsData = FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=" + this.memberId;
        String json = serverPostResponse(paramsData, endPoint);
        try {
            final JSONObject jsRootObject = new JSONObject(json);
            final boolean isSuccess = jsRootObject.getBoolean("success");
            if (isSuccess) {
                return isSuccess;
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        return false;
    }

    /* delete trash message permanently from server*/
    public boolean deleteTrashMessage(String msgId) {
        // Fills the member and message placeholders in the permanent-delete template, then sends a
        // signed DELETE.
        String endPoint = Constants.DELETE_TRASH_MESSAGE_PERM.replaceAll("@memberid@", this.memberId).replaceAll("@message_id@", msgId);
        String json = sendDeleteRequest(endPoint);
        try {
            final JSONObject jsRootObject = new JSONObject(json);
            final boolean isSuccess = jsRootObject.getBoolean("success");
            if (isSuccess) {
                return isSuccess;
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        return false;
    }

    /**
     * Returns -1 when the reply is empty or lacks data.unread_count. The success flag is not
     * checked.
     */
    public int fetchUnReadCount() {
        String json = "";
        int unReadCount = -1;
        json = serverGetResponse(Constants.MESSAGE_COUNT.replaceAll("@memberid@", memberId));
        if (json.length() != 0) {
            try {
                final JSONObject jsonRootObject = new JSONObject(json);
                JSONObject objData = jsonRootObject.getJSONObject("data");
                unReadCount = objData.getInt("unread_count");
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return unReadCount;
    }

    /**
     * Returns -1 unless the reply has success=true and data.reply_all_limit.
     */
    public int getReplyAllThreshold() {
        String json = "";
        int replyThreshold = -1;
        json = serverGetResponse(Constants.getReplyAllThreshold().replaceAll("@MemberID@", this.memberId));
        if (json.length() != 0) {
            try {
                final JSONObject jsonRootObject = new JSONObject(json);
                final boolean isSuccess = jsonRootObject.getBoolean("success");
                if (isSuccess) {
                    JSONObject objData = jsonRootObject.getJSONObject("data");
                    replyThreshold = objData.getInt("reply_all_limit");
                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return replyThreshold;
    }

    /**
     * The endpoint comes from Constants unchanged. The member, message and folder values are
     * filled into the parameter template. An empty reply fails JSON parsing and returns false.
     */
    public Boolean moveMessageToFolder(String messageID, int destinationFolderID) {
        String endPoint = Constants.getMoveMessageToFolderAction();
        String params = Constants.getMoveMessageToFolderParams().replace("@MemberID@", this.memberId).replace("@MESSAGE_ID@", String.valueOf(messageID)).replace("@FOLDER_ID@", destinationFolderID + "");
        String json = serverPostResponse(params, endPoint);
        try {
            final JSONObject jsRootObject = new JSONObject(json);
            final boolean isSuccess = jsRootObject.getBoolean("success");
            if (isSuccess) {
                return isSuccess;
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        return false;
    }
}
