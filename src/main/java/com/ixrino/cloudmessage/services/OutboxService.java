/*
 * Drains the local outbox on the IntentService worker thread. Each queued message row becomes a
 * PendingMessage; photo and video attachments are compressed, every file attachment is uploaded to
 * Amazon S3 with a thumbnail, and the message is then sent through NetworkOperations. Each step is
 * written back to the outbox tables as a PendingMessage status ordinal: UPLOADING_ATTACHMENTS,
 * PREPARING_ATTACHMENTS, SENDING, then SENT (the row is deleted) or an error status. sendMessages
 * drives each pass, and failed attachment rounds loop back through processAttachments, counted by
 * the retryCount field. The shared state is that counter, the upload start time in preferences and
 * the byte counter in the outbox AmazonUtils; the last two are reset at the start of a pass and in
 * onDestroy.
 */
package com.ixrino.cloudmessage.services;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageCountObserverable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.AmazonUtils;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.NotificationUtils;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.common.CrashLogHelper;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.Attachment.MediaTypesEnum;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.renleTro.fileExplorer.utilities.FileExplorerUtils;
import com.tallenia.listener.VideoCompressionListener;
import com.tallenia.model.QueuedObj;
import com.tallenia.utils.PhotoCompression;
import com.tallenia.utils.QCConstants;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.VideoCompressor;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

public class OutboxService extends IntentService {

    /**
     * Counts attachment-upload retries for the message currently being processed. It is cleared
     * when a message is sent or marked MSG_ERROR, so three failed rounds push that message to
     * MSG_ERROR.
     */
    private int retryCount;
    /**
     * Built with the Looper of the thread that constructs the service; sendMessageToServer posts
     * its toast here instead of showing it from the worker thread.
     */
    private Handler handler = new Handler();
    /**
     * Fair semaphore with zero permits, so acquire in compressVideo blocks until
     * onCompressionFinish releases a permit; each wait is paired with one release.
     */
    private final Semaphore compressionSemaphore = new Semaphore(0, true);

    /**
     * Called with the message and the value 12 around the upload steps; here it does nothing, and
     * a subclass can override it.
     */
    public void updateModel(SavedMessage savedMessage, int uploadType) {
    }

    /**
     * Stores the value under this class's name in AppPreference; uploadAttachments passes the
     * current time in seconds, and resetUploadStartTime writes 0 before each pass, before each
     * upload and on destroy.
     */
    public void setUploadStartTime(long timeInSeconds) {
        AppPreference.getInstance().putLong(this, this.getClass().getName(), timeInSeconds);
    }

    public void resetUploadStartTime() {
        setUploadStartTime(0L);
    }

    /**
     * Returns the outbox-specific AmazonUtils held by the application, so the byte count reset
     * here is the one used by the upload calls below.
     */
    public AmazonUtils getAmazonUtils() {
        MessageApplication messageApplication = (MessageApplication) MessageApplication.getMessageApplicationContext();
        return messageApplication.getAmazonUtilsForOutbox();
    }

    public OutboxService(String name) {
        super(name);
    }

    /**
     * Android creates services through the no-argument constructor; the class name becomes the
     * worker thread name.
     */
    public OutboxService() {
        super(OutboxService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and above a started service must enter the foreground promptly, so the
        // notification is shown with id 111 as soon as the service is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationUtils.getNotification(this);
            startForeground(111, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Repeated for every intent with the same id, so the single notification is replaced
        // rather than duplicated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationUtils.getNotification(this);
            startForeground(111, notification);
        }
        // Intents are handled one at a time on the worker thread, and nothing is read from the
        // intent itself.
        sendMessages();
    }

    /**
     * Processes each queued outbox row once per pass. Messages with attachments go through
     * queueAttachments only when isReadyToSend allows it; messages without attachments are sent at
     * once, whatever their status; rows with attachments that are not ready are left for a later
     * pass. The database and cursors are closed in finally, even after a caught cursor or SQLite
     * error.
     */
    protected synchronized void sendMessages() {
        DBAdapter adapter = DBAdapter.getInstance(this);
        Cursor outboxMessagesCursor = adapter.getQueuedOutboxMessages();
        Cursor outboxAttachmentsCursor = null;
        // Clears the upload byte count and start time so values from an earlier pass do not carry
        // into this one.
        resetBytesUploaded();
        resetUploadStartTime();
        if (outboxMessagesCursor != null) {
            try {
                // The whole pass is skipped when offline; the check is repeated for each row
                // below, so rows are handled only while the network stays available.
                if (Utility.getInstance().isNetworkAvailable(getBaseContext())) {
                    int count = outboxMessagesCursor.getCount();
                    List<NewAttachment> messageAttachments = new ArrayList<>();
                    adapter.open();
                    for (int i = 0; i < count; i++) {
                        int status = outboxMessagesCursor.getInt(outboxMessagesCursor
                                .getColumnIndex("status"));
                        if (Utility.getInstance().isNetworkAvailable(
                                getApplicationContext())) {
                            // Attachments are looked up by the id in column 14 when it is
                            // positive, otherwise by the local id in column 0; for example, column
                            // 14 = 0 and column 0 = 7 looks up the attachments of row 7.
                            int orgID = outboxMessagesCursor.getInt(14) > 0 ? outboxMessagesCursor
                                    .getInt(14) : outboxMessagesCursor
                                    .getInt(0);
                            outboxAttachmentsCursor = adapter
                                    .getOutboxAttachments(orgID);
                            int attachmentSize = 0;

                            if (outboxAttachmentsCursor != null) {
                                attachmentSize = outboxAttachmentsCursor.getCount();
                            }

                            // The same list object is reused for every row and attached to the new
                            // message by buildPendingMessage, so it is cleared first; otherwise
                            // the previous message's attachments would carry over.
                            // queueAttachments fills it afterwards.
                            messageAttachments.clear();
                            PendingMessage pendingMessage = buildPendingMessage(outboxMessagesCursor, messageAttachments);
                            // isReadyToSend is false when attachmentSize is 0, so queueAttachments
                            // only runs when the attachment cursor is non-null.
                            if (isReadyToSend(status, attachmentSize)) {
                                queueAttachments(adapter, outboxMessagesCursor, outboxAttachmentsCursor, messageAttachments, attachmentSize, pendingMessage);
                            } else if (attachmentSize == 0) {
                                sendMessageToServer(pendingMessage, adapter);
                            }
                            // Closed per row because a new attachment cursor is opened for every
                            // message; the finally block only covers the last one.
                            if (outboxAttachmentsCursor != null) {
                                outboxAttachmentsCursor.close();
                            }
                            outboxMessagesCursor.moveToNext();
                        }
                    }
                }
            } catch (IndexOutOfBoundsException | SQLiteException e) {
                DebugHelper.trackException(e);
            } finally {
                adapter.closeReadableDatabase();
                if (outboxMessagesCursor != null && !outboxMessagesCursor.isClosed()) {
                    outboxMessagesCursor.close();
                }
                if (outboxAttachmentsCursor != null && !outboxAttachmentsCursor.isClosed()) {
                    outboxAttachmentsCursor.close();
                }
            }
        } else {
            // No cursor means nothing to send, but the database is still closed.
            adapter.closeReadableDatabase();
            if (outboxMessagesCursor != null && !outboxMessagesCursor.isClosed()) {
                outboxMessagesCursor.close();
            }
            if (outboxAttachmentsCursor != null && !outboxAttachmentsCursor.isClosed()) {
                outboxAttachmentsCursor.close();
            }
        }
    }

    /**
     * Maps the current outbox row to a SavedMessage by fixed column positions. Column 14 is passed
     * as the message id (the orgId used elsewhere) and column 0 as the local id; column 10 equal
     * to 1 becomes true. Recipients, groups, cGroups and dynamic groups come from columns 4, 5, 6
     * and 15. The cursor must already be on a valid row.
     */
    private synchronized PendingMessage buildPendingMessage(Cursor outboxMessagesCursor, List<NewAttachment> messageAttachments) throws IndexOutOfBoundsException, SQLiteException {
        SavedMessage savedMessage = new SavedMessage(outboxMessagesCursor.getInt(14),
                outboxMessagesCursor.getInt(0),
                outboxMessagesCursor.getString(1),
                0, outboxMessagesCursor.getString(2),
                Utility.getInstance().getUserName(),
                Utility.getInstance().getMemberId(),
                "text",
                QCUtility.getDate(outboxMessagesCursor.getLong(7)),
                outboxMessagesCursor.getInt(3),
                outboxMessagesCursor.getInt(12),
                outboxMessagesCursor.getInt(13),
                0,
                new FolderInfo("Draft", 0),
                0,
                outboxMessagesCursor.getInt(8),
                PendingMessage.MessageType.toEnum(outboxMessagesCursor.getString(9)),
                outboxMessagesCursor.getInt(10) == 1);
        savedMessage.setFontSize(outboxMessagesCursor.getInt(16));
        savedMessage.setMessageAttachments(messageAttachments);
        PendingMessage pendingMessage = new PendingMessage(savedMessage);
        pendingMessage.setRecp(outboxMessagesCursor.getString(4));
        pendingMessage.setGroups(outboxMessagesCursor.getString(5));
        pendingMessage.setcGroups(outboxMessagesCursor.getString(6));
        pendingMessage.setDynamicGroups(outboxMessagesCursor.getString(15));
        return pendingMessage;
    }

    /**
     * True only for messages that have attachments and are either QUEUED or WAITING_WIFI with
     * Wi-Fi up. For example, a WAITING_WIFI row with 2 attachments gives false on mobile data, so
     * it waits; the same row gives true once Wi-Fi is available.
     */
    private synchronized boolean isReadyToSend(int status, int attachmentSize) {
        return attachmentSize > 0 && ((status == PendingMessage.PendingMessageStatus.WAITING_WIFI.ordinal() && Utility.getInstance().isWifiAvailable(getApplicationContext())) || status == PendingMessage.PendingMessageStatus.QUEUED.ordinal());
    }

    /**
     * Reads attachmentSize rows from the attachment cursor, starting at its current position, into
     * the shared list. It then marks the message UPLOADING_ATTACHMENTS before any upload starts.
     * Column 7 equal to 1 sets the uploaded flag, which lets uploadAttachments skip files that
     * were already sent.
     */
    private synchronized void queueAttachments(DBAdapter adapter, Cursor outboxMessagesCursor, Cursor outboxAttachmentsCursor, List<NewAttachment> messageAttachments, int attachmentSize, PendingMessage pendingMessage) throws IndexOutOfBoundsException, SQLiteException {
        for (int index = 0; index < attachmentSize; index++) {
            NewAttachment attachment = new NewAttachment(Integer.parseInt(outboxAttachmentsCursor.getString(0)), Integer.parseInt(outboxAttachmentsCursor.getString(1)), outboxAttachmentsCursor.getString(2), outboxAttachmentsCursor
                    .getString(3), MediaTypesEnum.toEnum(outboxAttachmentsCursor
                    .getString(4)), outboxAttachmentsCursor.getLong(6), outboxAttachmentsCursor
                    .getString(5), outboxAttachmentsCursor.getInt(7) == 1, outboxAttachmentsCursor.getString(9));
            attachment.setMediaDuration(outboxAttachmentsCursor.getString(8));
            messageAttachments.add(attachment);
            outboxAttachmentsCursor.moveToNext();
        }

        updateDBMessageStatus(outboxMessagesCursor.getInt(14), outboxMessagesCursor.getInt(0), PendingMessage.PendingMessageStatus.UPLOADING_ATTACHMENTS.ordinal());
        pendingMessage.getData().setMessageAttachments(messageAttachments);
        processAttachments(pendingMessage, adapter);
    }

    /**
     * uploadAttachments returns -1 when no error status was recorded. In that case the message
     * itself is sent. Any other value is stored as the message status and logged, and the row is
     * then re-queued and its attachments retried, until the retry count reaches 3.
     */
    private synchronized void processAttachments(PendingMessage pendingMessage, DBAdapter adapter) {
        int attachmentUploadResult = uploadAttachments(pendingMessage);
        boolean failure = attachmentUploadResult == -1;

        if (failure) {
            sendMessageToServer(pendingMessage, adapter);
            setRetryCount(0);
        } else {
            updateDBMessageStatus(pendingMessage.getData().getMessageID(),
                    pendingMessage.getData().getLocalId(), attachmentUploadResult);
            // Logs an AttachmentFail event once per failed round, before the retry decision below.
            Mint.logEvent("AttachmentFail");
        }


        // Trace: three failed rounds in a row give counts 1 and 2, where the message is re-queued
        // and retried, then 3, which marks MSG_ERROR and clears the counter. A success on the
        // second round sends the message and clears the count. On the first two rounds the error
        // status written above is overwritten by QUEUED.
        if (!failure) {
            setRetryCount(getRetryCount() + 1);
            if (getRetryCount() < 3) {
                updateDBMessageStatus(pendingMessage.getData().getMessageID(), pendingMessage.getData().getLocalId(), PendingMessage.PendingMessageStatus.QUEUED.ordinal());
                // Retries this message's attachments on the same thread. This is allowed because
                // synchronized locks are reentrant. Already-uploaded attachments are skipped.
                processAttachments(pendingMessage, adapter);
            } else {
                updateDBMessageStatus(pendingMessage.getData().getMessageID(), pendingMessage.getData().getLocalId(), PendingMessage.PendingMessageStatus.MSG_ERROR.ordinal());
                setRetryCount(0);
            }
        }
    }

    /**
     * Clears the byte counter so the next upload counts from zero, then reports the exception.
     */
    protected void handleFailureCase(Exception e) {
        resetBytesUploaded();
        DebugHelper.trackException(e);
    }

    /**
     * Marks SENDING before the network call, then acts on the result. A positive result means
     * sent: the row is deleted and message-count observers are notified. Zero marks MSG_ERROR and
     * keeps the row. A negative result is also treated as sent and deleted, and a toast with the
     * parent_message_deleted_from_server string is shown.
     */
    protected synchronized void sendMessageToServer(final PendingMessage pendingMessage, DBAdapter adapter) {
        int orgId = pendingMessage.getData().getMessageID();
        updateDBMessageStatus(orgId, pendingMessage.getData().getLocalId(),
                PendingMessage.PendingMessageStatus.SENDING.ordinal());
        int i = new NetworkOperations(this).sendMessage(pendingMessage, false);
        if (i > 0) {
            updateDBMessageStatus(orgId, pendingMessage.getData().getLocalId(),
                    PendingMessage.PendingMessageStatus.SENT.ordinal());
            adapter.deleteOutBoxMessage(orgId, pendingMessage.getData().getLocalId());
            MessageCountObserverable.getInstance().notifyUpdate();
        } else if (i == 0) {
            updateDBMessageStatus(orgId, pendingMessage.getData().getLocalId(),
                    PendingMessage.PendingMessageStatus.MSG_ERROR.ordinal());
        } else if (i < 0) {
            updateDBMessageStatus(orgId, pendingMessage.getData().getLocalId(),
                    PendingMessage.PendingMessageStatus.SENT.ordinal());
            adapter.deleteOutBoxMessage(orgId, pendingMessage.getData().getLocalId());
            MessageCountObserverable.getInstance().notifyUpdate();
            // The toast is posted through the handler so it runs on the thread that created the
            // service, not on the worker thread running this method.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Utility.getInstance().showToast(OutboxService.this, getString(R.string.parent_message_deleted_from_server));
                }
            });
        }
    }

    /**
     * Builds the S3 key as the media folder mapped to the file type plus a name. Thumbnails use
     * "thumb/", the type prefix, the unique name without its extension, then ".jpeg". Main files
     * use getStoredFileName.
     */
    public String getFileName(NewAttachment f, boolean isThumbnailUpload) {
        String s3FilePath = Attachment.getMediaFolders().get(f.getFileType()) +
                (isThumbnailUpload ? "thumb/" + getEncryptionPrefix(f) + FileExplorerUtils.INSTANCE.getFileNameWithoutExtension(f.getUniqueName()) + ".jpeg" : getStoredFileName(f));
        if (!s3FilePath.isEmpty()) {
        }
        return s3FilePath;
    }

    private String getEncryptionPrefix(NewAttachment f) {
        // Photo thumbnails get no prefix; every other type gets enc_.
        return f.getFileType() == MediaTypesEnum.PHOTO ? "" : ("enc_");
    }

    private String getStoredFileName(NewAttachment f) {
        // Photos are keyed by their base name plus .jpeg, which matches the .jpeg unique name set
        // after compression; other types keep their unique name.
        return f.getFileType() == MediaTypesEnum.PHOTO ? FileExplorerUtils.INSTANCE.getFileNameWithoutExtension(f.getUniqueName()) + ".jpeg" : f.getUniqueName();
    }

    public void resetBytesUploaded() {
        getAmazonUtils().resetBytesUploaded();
    }

    /**
     * Uploads the message's attachments in list order. Returns -1 if none fails, or the status
     * ordinal of the first failure; a failure stops the loop, so later attachments wait for the
     * retry. WEBLINK, SKU and MEDIA_LINK entries are skipped, as are entries already marked
     * uploaded.
     */
    protected synchronized int uploadAttachments(PendingMessage pendingMessage) {
        int status = -1;
        int size = pendingMessage.getData().getMessageAttachments().size();


        // XMLReaderFactory reads this property to choose its SAX parser class, so the XML parsing
        // done for S3 responses uses the XmlPull-based driver.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        for (int i = 0; i < size; i++) {
            try {
                NewAttachment f = pendingMessage.getData().getMessageAttachments().get(i);
                if (f.getFileType() != MediaTypesEnum.WEBLINK &&
                        f.getFileType() != MediaTypesEnum.SKU &&
                        f.getFileType() != MediaTypesEnum.MEDIA_LINK) {
                    if (!f.getIsUploaded()) {
                        resetUploadStartTime();
                        setUploadStartTime(System.currentTimeMillis() / 1000L);
                        updateModel(pendingMessage.getData(), 12);
                        AmazonS3Client amazonS3Client = Utility.getInstance().getAWSInstance();
                        String fileName = getFileName(f, false);
                        String fileLocation = f.getFilePath();
                        // uniqueName starts as the local path and, for photos and videos, becomes
                        // the compressed file's path; it is the upload source, while fileName is
                        // the S3 key.
                        String uniqueName = fileLocation;
                        if (f.getFileType() == MediaTypesEnum.VIDEO || f.getFileType() == MediaTypesEnum.PHOTO) {
                            File compressedFile = prepareFileForUpload(pendingMessage, f, uniqueName);
                            String compressedFilePath = compressedFile.getPath();
                            // Records the compressed file's path and size on the attachment row
                            // before the upload starts.
                            updateDBAttachment(pendingMessage, f, compressedFilePath, compressedFile.length());
                            if (f.getFileType() == MediaTypesEnum.PHOTO) {
                                // The unique name is rebuilt from the compressed file's name
                                // through uniquePattern; photos are given a .jpeg name so
                                // getFileName's photo rule lines up.
                                f.setUniqueName(FileExplorerUtils.INSTANCE.getFileNameWithoutExtension(AmazonUtils.uniquePattern(compressedFile.getName())) + ".jpeg");
                            } else {
                                f.setUniqueName(AmazonUtils.uniquePattern(compressedFile.getName()));
                            }
                            // Recomputed because the unique name just changed.
                            fileName = getFileName(f, false);
                            uniqueName = compressedFilePath;
                            pendingMessage.getData().getMessageAttachments().get(i).setFileSize(compressedFile.length());
                        }

                        uploadFile(pendingMessage, amazonS3Client, fileName, uniqueName);
                        // Thumbnails are uploaded after the main file. A thumbnail failure is
                        // caught like any other upload failure, so the attachment stays not
                        // uploaded and is uploaded again on the next round.
                        if (f.getFileType() == MediaTypesEnum.VIDEO) {
                            uploadVideoThumbnail(amazonS3Client, f);
                        } else if (f.getFileType() == MediaTypesEnum.PHOTO) {
                            uploadPhotoThumbnail(amazonS3Client, f);
                        }

                        // Marked uploaded both in memory and in the database, so later retry
                        // rounds and later passes skip this file.
                        f.setIsUploaded(true);
                        markAttachmentUploaded(f);
                        updateModel(pendingMessage.getData(), 12);
                        resetBytesUploaded();

                        // Persists the final unique name on the attachment row.
                        updateDBAttachment(pendingMessage, f, f.getUniqueName());
                        pendingMessage.getData().getMessageAttachments().get(i).setUniqueName(f.getUniqueName());

                        // Both the source file and the compressed copy are removed after upload;
                        // deleteLocalFile only touches paths inside the app's media, compressed or
                        // cache folders.
                        deleteLocalFile(fileLocation);
                        deleteLocalFile(uniqueName);
                    }
                }
            } catch (AmazonServiceException exception) {
                // The S3 error code is mapped to a status through PendingMessage.getS3Errors;
                // codes not in the map use the InternalError entry.
                status = PendingMessage.getS3Errors().containsKey(exception.getErrorCode()) ? PendingMessage.getS3Errors().get(exception.getErrorCode()).ordinal() : PendingMessage.getS3Errors().get("InternalError").ordinal();
                handleFailureCase(exception);
                break;
            } catch (AmazonClientException exception) {
                // Client-side SDK errors such as lost connectivity become NETWORK_LOST; local file
                // errors below become ATT_ERROR.
                status = PendingMessage.PendingMessageStatus.NETWORK_LOST.ordinal();
                handleFailureCase(exception);
                break;
            } catch (IOException exception) {
                status = PendingMessage.PendingMessageStatus.ATT_ERROR.ordinal();
                handleFailureCase(exception);
                break;
            }
        }
        return status;
    }

    /**
     * Decodes the original at a quarter of each dimension (inSampleSize 4 turns 4000 x 3000 into
     * 1000 x 750) and rotates it by the EXIF orientation so the thumbnail is upright. It then
     * writes a scaled copy and uploads it under the thumb/ key. It reads the original path, so it
     * must run before the local file is deleted.
     */
    private synchronized void uploadPhotoThumbnail(AmazonS3Client amazonS3Client, NewAttachment attachment) throws IOException {
        String thumbnailFileName = getFileName(attachment, true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inSampleSize = 4;

        ExifInterface exif = new ExifInterface(attachment.getFilePath());
        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotationInDegrees = QCUtility.exifToDegrees(rotation);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationInDegrees);

        Bitmap bitmap = BitmapFactory.decodeFile(new File(attachment.getFilePath()).getAbsolutePath(), options);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File thumbnailFile = FileExplorerUtils.INSTANCE.getCopiedScaledFile(MessageApplication.getMessageApplicationContext(), "", rotatedBitmap, 96);
        String filePath = thumbnailFile.getPath();
        amazonS3Client.completeMultipartUpload(getAmazonUtils().uploadMultiPartAttachment(filePath, thumbnailFileName, amazonS3Client));
    }

    /**
     * Uploads a thumbnail that already exists in the thumbnail folder under the attachment's file
     * name; none is created here.
     */
    private synchronized void uploadVideoThumbnail(AmazonS3Client amazonS3Client, NewAttachment attachment) {
        String thumbnailFileName = getFileName(attachment, true);
        String imagePath = FileExplorerUtils.INSTANCE.getThumbnailFileDir(MessageApplication.getMessageApplicationContext(), attachment.getFileName());
        amazonS3Client.completeMultipartUpload(getAmazonUtils().uploadMultiPartAttachment(imagePath, thumbnailFileName, amazonS3Client));
    }

    /**
     * Marks UPLOADING_ATTACHMENTS in the database and on the in-memory message. It then runs a
     * multipart upload from the local path uniqueName to the S3 key fileName and completes it.
     */
    private synchronized void uploadFile(PendingMessage pendingMessage, AmazonS3Client amazonS3Client, String fileName, String uniqueName) {
        updateDBMessageStatus(pendingMessage.getData().getMessageID(), pendingMessage.getData().getLocalId(), PendingMessage.PendingMessageStatus.UPLOADING_ATTACHMENTS.ordinal());
        pendingMessage.getData().setStatus(PendingMessage.PendingMessageStatus.UPLOADING_ATTACHMENTS.ordinal());
        updateModel(pendingMessage.getData(), 12);
        amazonS3Client.completeMultipartUpload(getAmazonUtils().uploadMultiPartAttachment(uniqueName, fileName, amazonS3Client));
    }

    /**
     * Compresses a video or photo unless its path already contains the compressed folder path, in
     * which case the file is used as it is; the status shows PREPARING_ATTACHMENTS while
     * compressing.
     */
    private synchronized File prepareFileForUpload(PendingMessage pendingMessage, NewAttachment f, String uniqueName) {
        File chosenFile = new File(uniqueName);
        if (uniqueName != null && !uniqueName.contains(Constants.getCompressedPath())) {
            updateDBMessageStatus(pendingMessage.getData().getMessageID(), pendingMessage.getData().getLocalId(), PendingMessage.PendingMessageStatus.PREPARING_ATTACHMENTS.ordinal());
            pendingMessage.getData().setStatus(PendingMessage.PendingMessageStatus.PREPARING_ATTACHMENTS.ordinal());
            updateModel(pendingMessage.getData(), 12);
            if (f.getFileType() == MediaTypesEnum.VIDEO) {
                chosenFile = compressVideo(f, uniqueName);
            } else {
                chosenFile = compressPhoto(f, uniqueName);
            }
        }
        return chosenFile;
    }

    /**
     * IMAGE_LONG_EDGE from local config sets the target long edge; a value of 0 or less uploads
     * the original file unchanged.
     */
    private synchronized File compressPhoto(NewAttachment f, String uniqueName) {
        File chosenFile;
        int maxEdge = FunctionalityReader.getInstance().getConstantIntValueFromLocal("IMAGE_LONG_EDGE");
        if (maxEdge > 0) {
            PhotoCompression photoCompression = new PhotoCompression();
            String filePath = photoCompression.compressImage(MessageApplication.getMessageApplicationContext(), maxEdge, uniqueName, FileExplorerUtils.INSTANCE.getFileNameWithoutExtension(f.getUniqueName()));
            chosenFile = new File(filePath);
        } else {
            chosenFile = new File(uniqueName);
        }
        return chosenFile;
    }

    /**
     * Picks the target size and bitrate, runs the compressor into a timestamp-named .mp4 in the
     * compressed media folder, and blocks on the semaphore until the listener reports the result.
     */
    private synchronized File compressVideo(NewAttachment f, String uniqueName) {
        File[] videoFile = new File[1];
        int videoWidth = 1920;
        int videoBitrate;
        int videoHeight;
        boolean isSetVideoCompressionEnabled = FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_VIDEO_COMPRESSION");

        if (isSetVideoCompressionEnabled) {
            int defVideoResolutionSpinner = FunctionalityReader.getInstance().getConstantIntValueFromLocal("DEFAULT_VIDEO_COMPRESSION");
            int videoResolutionSpinner = AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), "video_resolution", defVideoResolutionSpinner);

            int longEdge = QCConstants.VideoResolutionOption.getVideoAttributesConfigbyPosition(videoResolutionSpinner).getLongEdge();
            videoBitrate = QCConstants.VideoResolutionOption.getVideoAttributesConfigbyPosition(videoResolutionSpinner).getBitRate();
            // Long edge 854 gives 854 x 480, 1280 gives 1280 x 720, and 1920 keeps the initial
            // width for 1920 x 1080; any other value passes 0 x 0.
            if (longEdge == 854) {
                videoWidth = 854;
                videoHeight = 480;
            } else if (longEdge == 1280) {
                videoWidth = 1280;
                videoHeight = 720;
            } else if (longEdge == 1920) {
                videoHeight = 1080;
            } else {
                videoWidth = 0;
                videoHeight = 0;
            }

        } else {
            AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), "VIDEO_LONG_EDGE", 1920);
            videoBitrate = AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), "VIDEO_BITRATE", 5000);
            // With ENABLE_VIDEO_COMPRESSION off, the size is fixed at 1024 x 576 and the bitrate
            // comes from preferences, with 5000 as the default.
            videoWidth = 1024;
            videoHeight = 576;
        }

        final String mediaFolder = Utility.getExternalFileDir();


// Create the directory if it doesn't exist
        File externalDir = new File(mediaFolder, Constants.getCompressedMediaPath());
        if (!externalDir.exists()) {
            externalDir.mkdirs();
        }

// Get the next file name
        String outputPath = externalDir.getAbsolutePath() + File.separator + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";

        final Semaphore semaphore = this.compressionSemaphore;
        VideoCompressor vc = new VideoCompressor();
        // Every finish releases the permit; a failed compression falls back to the original file.
        // The one-element array lets the anonymous listener hand the file back to this method.
        vc.setVideoCompressionListener(new VideoCompressionListener() {
            @Override
            public void onCompressionFinish(boolean b, File finalFile, QueuedObj queuedObj) {
                videoFile[0] = b ? finalFile : new File(uniqueName);
                semaphore.release();
            }

            @Override
            public void onCompressionStart() {

            }

            @Override
            public void onCompressionProgress(float v) {

            }
        });

        // Locks the application context so this conversion is serialized with any other code that
        // synchronizes on the same object.
        synchronized (getApplicationContext()) {
            vc.convertVideo(uniqueName, outputPath, videoWidth, videoHeight, videoBitrate, null);
        }
        // Wait until the compression listener reports the finished file
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            CrashLogHelper.INSTANCE.printData(e.toString());
        }
        return videoFile[0];
    }

    private synchronized void deleteLocalFile(String fileLocation) {
        // Deletes only when the path contains the app's external media, compressed media or cache
        // folder path, so files chosen from elsewhere on the device are kept; null or empty paths
        // are ignored.
        if (fileLocation != null && fileLocation.length() > 0 && (fileLocation.contains(Constants.getExternalMediaPath())
                || fileLocation.contains(Constants.getCompressedMediaPath()) || fileLocation.contains(Constants.getCacheDirectoryPath()))) {
            File f = new File(fileLocation);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * This form also stores the file size and is used right after compression; the three-argument
     * form below only updates the name after upload.
     */
    protected void updateDBAttachment(PendingMessage pendingMessage, NewAttachment f, String uniqueName, long fileSize) {
        DBAdapter adapter = DBAdapter.getInstance(MessageApplication.getMessageApplicationContext());
        adapter.updateOutboxAttachmentPath(pendingMessage.getData().getLocalId(), f.getID(), uniqueName, fileSize);
    }

    protected void updateDBAttachment(PendingMessage pendingMessage, NewAttachment f, String uniqueName) {
        DBAdapter adapter = DBAdapter.getInstance(MessageApplication.getMessageApplicationContext());
        adapter.updateOutboxAttachmentPath(pendingMessage.getData().getLocalId(), f.getID(), uniqueName);
    }

    protected void updateDBMessageStatus(int orgId, int localId, int msgStatus) {
        DBAdapter adapter = DBAdapter.getInstance(this);
        // Each status change is written to the outbox row at once, matched by both the message id
        // and the local id.
        adapter.updateOutBoxMessageStatus(orgId, localId, msgStatus);
    }

    protected void markAttachmentUploaded(NewAttachment f) {
        DBAdapter adapter = DBAdapter.getInstance(this);
        // Persists the attachment's uploaded flag to its outbox row.
        adapter.updateOutBoxAttachmentUploaded(f);
    }

    @Override
    public void onDestroy() {
        // Clears the shared upload state when the service stops after its intents are handled.
        resetBytesUploaded();
        resetUploadStartTime();
        super.onDestroy();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
