/*
 * Drains a persisted queue of outgoing photo and video messages in the background, one entry at a
 * time. Each run takes one key from QueuePreferenceQC and loads its QueuedObj. A photo is
 * compressed and given a thumbnail on the spot; a video is re-encoded first and carries on in
 * onCompressionFinish. Both paths upload the thumbnail, then the media file, then update the
 * message through Config.writeData, remove the entry and call processQueue again, so the next
 * entry follows from inside the upload callback. Entries that cannot be loaded or prepared are
 * removed, and the static running flag spans the asynchronous gap between steps.
 */
package com.tallenia.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import cloud.fenvomex.client.S3TransferClient;
import cloud.fenvomex.client.listener.S3TransferListener;

import com.renleTro.fileExplorer.enums.MessageType;
import com.renleTro.fileExplorer.models.Media;
import com.renleTro.fileExplorer.utilities.FileExplorerUtils;
import com.tallenia.config.Config;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.IntentKeys;
import com.tallenia.listener.VideoCompressionListener;
import com.tallenia.model.QueuedObj;
import com.tallenia.network.RestClient;
import com.tallenia.utils.DebugHelper;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QCConstants;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.QueuePreferenceQC;
import com.tallenia.utils.QuickChatConfigurations;
import com.tallenia.utils.SignatureUtils;
import com.tallenia.utils.VideoCompressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OutboundQueue extends IntentService implements VideoCompressionListener {

    private static final String TAG = OutboundQueue.class.getSimpleName();

    /**
     * True while an entry's uploads are in flight. Their callbacks carry the run on, so a start in
     * that time adds nothing. Static, as each start may get a new service instance.
     */
    private static volatile boolean running;

    /**
     * Lets a caller pick the worker thread name that IntentService uses.
     */
    public OutboundQueue( String name ) {
        super( name );
    }

    /**
     * Android creates services through a public no-argument constructor, so this one is used when
     * the service is started by an Intent.
     */
    public OutboundQueue() {
        super( OutboundQueue.class.getName() );
    }

    /**
     * Runs on the IntentService worker thread. The intent's contents are ignored, because every
     * start means only "drain the queue".
     */
    @Override
    protected void onHandleIntent( Intent intent ) {
        // While a chain is in flight its callbacks will reach any newly queued entry, so a second
        // chain is not started.
        if( !running ) {
            processQueue();
        }
    }


    /**
     * Handles one entry and then re-enters itself, either directly for dropped entries or from the
     * final upload callback. The chain ends when the key set is empty, which leaves running false.
     */
    private void processQueue() {

        Set<String> set = QueuePreferenceQC.getInstance().getAllKeys( getApplicationContext() );
        // running is true only when an entry exists. An empty queue clears the flag, so the next
        // service start begins a fresh chain.
        running = set.iterator().hasNext();
        if( set.iterator().hasNext() ) {
            final String id = set.iterator().next();
            // A null result means the stored key no longer yields a readable object; that case is
            // handled by the last else, which drops the key.
            final QueuedObj queuedObj = QueuePreferenceQC.getInstance().get( getApplicationContext(), id, QueuedObj.class );
            if( queuedObj != null ) {
                if( queuedObj.getMedia().getType() == MessageType.PHOTO ) {
                    // Both files are prepared before any upload starts, so a failure in either
                    // drops the entry without sending anything.
                    final File compressedFile = QCUtility.compressImageFile( OutboundQueue.this, queuedObj.getMedia().getMediaUri(), queuedObj.getMessageId() );
                    final File thumbnailFile = createThumbnailFile( queuedObj.getMedia(), queuedObj.getMessageId() );

                    // A bad photo entry is removed rather than retried; otherwise the same key
                    // would come first again on every run and block the entries after it.
                    if( compressedFile == null || thumbnailFile == null ) {
                        QueuePreferenceQC.getInstance().remove( getApplicationContext(), id );
                        processQueue();

                    } else {
                        // The thumbnail goes up first. The full file is sent only from its success
                        // callback, so the two uploads never run in parallel for one entry.
                        S3TransferClient.getInstance( OutboundQueue.this ).uploadFile( QuickChatConfigurations.getQuickBucketUrl( OutboundQueue.this ), QCUtility.createThumbUrl( queuedObj.getMessageId() ), thumbnailFile,
                                new S3TransferListener() {
                                    @Override
                                    public void onProgressChanged( long bytesTotal, long bytesCurrent ) {
                                    }

                                    @Override
                                    public void onComplete() {
                                        if( queuedObj != null ) {
                                            // Posts the message id on the default EventBus once
                                            // the thumbnail is stored, before the full file upload
                                            // starts.
                                            EventBus.getDefault().post( queuedObj.getMessageId() );
                                            // Inside this photo branch the type is always PHOTO,
                                            // so the photo URL is chosen. The same ternary is
                                            // shared with the video path in onCompressionFinish.
                                            S3TransferClient.getInstance( OutboundQueue.this.getApplicationContext() ).uploadFile( QuickChatConfigurations.getQuickBucketUrl( OutboundQueue.this ), queuedObj.getMedia().getType() == MessageType.PHOTO ? QCUtility.createPhotoUrl( queuedObj.getMessageId() ) : QCUtility.createVideoUrl( queuedObj.getMessageId() ), compressedFile, new S3TransferListener() {
                                                @Override
                                                public void onProgressChanged( long bytesTotal, long bytesCurrent ) {
                                                }

                                                @Override
                                                public void onComplete() {
                                                    if( queuedObj != null ) {
                                                        // Removes by message id, after both uploads have
                                                        // succeeded, so an entry stays queued until its
                                                        // media is stored.
                                                        QueuePreferenceQC.getInstance().remove( OutboundQueue.this.getApplication(), queuedObj.getMessageId() );
                                                        if( queuedObj.getMedia().getType() == MessageType.PHOTO ) {
                                                            // For a photo, writing 0 to is_pending is the last
                                                            // step. Videos instead get a path to an encoded file
                                                            // and an encode request.
                                                            Config.writeData( OutboundQueue.this.getApplicationContext(), "threads/" + queuedObj.getThreadId() + "/messages/" + queuedObj.getMessageId() + "/is_pending", 0 );
                                                        } else {
                                                            // The written file name is "enc_" plus the message
                                                            // id plus ".mp4"; for id "m42" it is "enc_m42.mp4".
                                                            Config.writeData( OutboundQueue.this.getApplicationContext(), "threads/" + queuedObj.getThreadId() + "/messages/" + queuedObj.getMessageId() + "/payload/" + FirebaseKeys.PATH.value, "enc_" + queuedObj.getMessageId() + ".mp4" );
                                                            sendEncodeRequest( queuedObj );
                                                        }
                                                        // Both local files are deleted only after the
                                                        // upload, so they are kept on disk while a transfer
                                                        // may still read them.
                                                        OutboundQueue.this.deleteFileIfExists( compressedFile.getAbsolutePath() );
                                                        OutboundQueue.this.deleteFileIfExists( thumbnailFile.getAbsolutePath() );
                                                        // Continues the chain with the next queued key.
                                                        // running stays true, because processQueue sets it
                                                        // again from the key set.
                                                        OutboundQueue.this.processQueue();
                                                    }
                                                }

                                                @Override
                                                public void onError( Exception ex ) {
                                                    // Clearing the flag lets the next service start
                                                    // retry this entry; it is still in the queue because
                                                    // removal happens only on success.
                                                    running = false;
                                                }
                                            } );
                                        }
                                    }

                                    @Override
                                    public void onError( Exception ex ) {
                                        // Same retry rule as the inner error handler: the entry
                                        // stays queued and the next start picks it up.
                                        running = false;
                                    }
                                } );
                    }
                } else {
                    //compress video
                    int newWidth = 0;
                    int newHeight = 0;
                    int bitRate = 0;
                    // With compression enabled, size and bit rate come from the stored
                    // "video_resolution" choice, which falls back to the configured default
                    // position.
                    if( QuickChatConfigurations.isQCVideoCompressionEnabled( getApplicationContext() ) ) {
                        int defaultValue = QuickChatConfigurations.getDefaultVideoResolution( getApplicationContext() );
                        int videoResolutionPosition = QCAppPreference.getInstance().getInt( getApplicationContext(), "video_resolution", defaultValue );
                        int longsideofVideo = QCConstants.VideoResolutionOption.getVideoAttributesConfigbyPosition( videoResolutionPosition ).getLongEdge();
                        bitRate = QCConstants.VideoResolutionOption.getVideoAttributesConfigbyPosition( videoResolutionPosition ).getBitRate();
                        // Only long edges of 854, 1280 and 1920 map to a frame size. Any other
                        // value leaves width and height at 0 while still using the configured bit
                        // rate.
                        if( longsideofVideo == 854 ) {
                            newWidth = 854;
                            newHeight = 480;
                        } else if( longsideofVideo == 1280 ) {
                            newWidth = 1280;
                            newHeight = 720;
                        } else if( longsideofVideo == 1920 ) {
                            newWidth = 1920;
                            newHeight = 1080;
                        }
                    } else {
                        // With compression disabled, a fixed 1024x576 frame and a bit rate of 5000
                        // are passed to the compressor.
                        newWidth = 1024;
                        newHeight = 576;
                        bitRate = 5000;
                    }
                    // The output goes into the hidden ".compressed" folder under the app's
                    // external file directory, created on first use.
                    String rootPath = QCUtility.getExternalFileDirectory( this );
                    File dirFile = new File( rootPath, ".compressed" );
                    if( !dirFile.exists() ) {
                        dirFile.mkdirs();
                    }
                    String filePath = dirFile.getAbsolutePath();
                    // The file name has one-second resolution, for example "20240101_120000.mp4"
                    // is the shape produced by this pattern.
                    String outPut = filePath + File.separator + new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date() ) + ".mp4";
                    VideoCompressor compressor = new VideoCompressor();
                    // This service is the listener, so the result returns through
                    // onCompressionFinish along with the same QueuedObj.
                    compressor.setVideoCompressionListener( this );
                    int finalNewWidth = newWidth;
                    int finalNewHeight = newHeight;
                    // Holds the application context's monitor during convertVideo, so the call
                    // cannot overlap other code that locks the same object.
                    synchronized( getApplicationContext() ) {
                        compressor.convertVideo( queuedObj.getMedia().getMediaUri(), outPut, finalNewWidth, finalNewHeight, bitRate, queuedObj );
                    }
                }
            } else {
                // A key whose object cannot be loaded is dropped, so the chain can move past it.
                QueuePreferenceQC.getInstance().remove( getApplicationContext(), id );
                processQueue();

            }
        }

    }

    /**
     * Asks the messaging server to encode the uploaded video. Both callbacks are empty, so the
     * outcome has no effect on the queue, which has already removed the entry.
     */
    private void sendEncodeRequest( QueuedObj queuedObj ) {
        if( queuedObj != null ) {
            final String iboId = QCAppPreference.getInstance().getString( getApplicationContext(), IntentKeys.MEMBER_ID.value );
            // The millisecond timestamp is sent both as a field and as input to the signature, so
            // both must use the same string.
            final String timeStamp = "" + System.currentTimeMillis();
            // The login mode picks between two server endpoints that take the same arguments.
            if( QuickChatConfigurations.isLoginViaV2( getApplicationContext() ) ) {
                new RestClient( QuickChatConfigurations.getMessagingServerUrl( getApplicationContext() ) ).getNetworkServices().encodeViaZencoder( "video", QCUtility.createVideoUrl( queuedObj.getMessageId() ), "android", iboId, queuedObj.getThreadId(), queuedObj.getMessageId(), SignatureUtils.getEncryptedSignature( iboId, timeStamp, OutboundQueue.this ), timeStamp, SignatureUtils.getUniqueID() ).enqueue( new Callback<Void>() {
                    @Override
                    public void onResponse( Call<Void> call, Response<Void> response ) {

                    }

                    @Override
                    public void onFailure( Call<Void> call, Throwable t ) {

                    }
                } );
            } else {
                new RestClient( QuickChatConfigurations.getMessagingServerUrl( getApplicationContext() ) ).getNetworkServices().encodeViaZencoderForCloud( "video", QCUtility.createVideoUrl( queuedObj.getMessageId() ), "android", iboId, queuedObj.getThreadId(), queuedObj.getMessageId(), SignatureUtils.getEncryptedSignature( iboId, timeStamp, OutboundQueue.this ), timeStamp, SignatureUtils.getUniqueID() ).enqueue( new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
            }
        }
    }

    /**
     * Returns a rotated, scaled thumbnail file for a photo or video. It returns null when media is
     * null, the type is neither, decoding yields no bitmap, or an IOException occurs; callers
     * treat null as a reason to drop the entry.
     */
    private File createThumbnailFile( Media media, String messageId ) {
        if( media != null ) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                // A sample size of 4 decodes at a quarter of each dimension; for example a
                // 4000x3000 photo decodes to 1000x750. This applies only to the photo decode
                // below.
                options.inSampleSize = 4;

                // Orientation is read from the file's EXIF data and turned into degrees, so the
                // thumbnail is shown upright.
                ExifInterface exif = new ExifInterface( media.getMediaUri() );
                int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
                int rotationAngle = QCUtility.exifToDegrees( orientation );
                Matrix matrix = new Matrix();
                matrix.postRotate( rotationAngle );
                Bitmap bmp;
                if( media.getType() == MessageType.PHOTO ) {
                    bmp = BitmapFactory.decodeFile( new File( media.getMediaUri() ).getAbsolutePath(), options );
                    if( bmp != null ) {
                        bmp = Bitmap.createBitmap( bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true );
                        // The rotated bitmap is handed on together with the message id and the
                        // value 300.
                        return FileExplorerUtils.INSTANCE.getCopiedScaledFile( this, messageId, bmp, 300 );
                    }
                } else if( media.getType() == MessageType.VIDEO ) {
                    // For video, a frame is taken with ThumbnailUtils at MINI_KIND size, then
                    // rotated with the same matrix as a photo.
                    bmp = ThumbnailUtils.createVideoThumbnail( media.getMediaUri(), MediaStore.Images.Thumbnails.MINI_KIND );
                    if( bmp != null ) {
                        bmp = Bitmap.createBitmap( bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true );
                        return FileExplorerUtils.INSTANCE.getCopiedScaledFile( this, messageId, bmp, 300 );
                    }
                }
            } catch( IOException e ) {
                DebugHelper.printException( e, getBaseContext() );
            }
        }
        return null;
    }

    @Override
    public void onCompressionStart() {

    }

    @Override
    public void onCompressionProgress( float progress ) {

    }

    /**
     * Continues a video entry after compression, following the same thumbnail-then-file sequence
     * as the photo path. Whether the entry is dropped depends only on the two files being
     * non-null.
     */
    @Override
    public void onCompressionFinish( boolean success, File compressedFile, QueuedObj queuedObj ) {
        final File thumbnailFile = createThumbnailFile( queuedObj.getMedia(), queuedObj.getMessageId() );
        // A missing compressed file or thumbnail drops the entry and moves the chain on, as in the
        // photo path.
        if( compressedFile == null || thumbnailFile == null ) {
            QueuePreferenceQC.getInstance().remove( getApplicationContext(), queuedObj.getMessageId() );
            processQueue();
            return;
        }
        S3TransferClient.getInstance( OutboundQueue.this ).uploadFile( QuickChatConfigurations.getQuickBucketUrl( this ), QCUtility.createThumbUrl( queuedObj.getMessageId() ), thumbnailFile, new S3TransferListener() {
            @Override
            public void onProgressChanged( long bytesTotal, long bytesCurrent ) {
            }

            @Override
            public void onComplete() {
                if( queuedObj != null ) {
                    EventBus.getDefault().post( queuedObj.getMessageId() );
                    S3TransferClient.getInstance( OutboundQueue.this.getApplicationContext() ).uploadFile( QuickChatConfigurations.getQuickBucketUrl( OutboundQueue.this ), queuedObj.getMedia().getType() == MessageType.PHOTO ? QCUtility.createPhotoUrl( queuedObj.getMessageId() ) : QCUtility.createVideoUrl( queuedObj.getMessageId() ), compressedFile, new S3TransferListener() {
                        @Override
                        public void onProgressChanged( long bytesTotal, long bytesCurrent ) {
                        }

                        @Override
                        public void onComplete() {
                            if( queuedObj != null ) {
                                // As in the photo path, removal waits until both uploads have
                                // succeeded.
                                QueuePreferenceQC.getInstance().remove( OutboundQueue.this.getApplication(), queuedObj.getMessageId() );
                                if( queuedObj.getMedia().getType() == MessageType.PHOTO ) {
                                    Config.writeData( OutboundQueue.this.getApplicationContext(), "threads/" + queuedObj.getThreadId() + "/messages/" + queuedObj.getMessageId() + "/is_pending", 0 );
                                } else {
                                    Config.writeData( OutboundQueue.this.getApplicationContext(), "threads/" + queuedObj.getThreadId() + "/messages/" + queuedObj.getMessageId() + "/payload/" + FirebaseKeys.PATH.value, "enc_" + queuedObj.getMessageId() + ".mp4" );
                                    sendEncodeRequest( queuedObj );
                                }
                                // Only the compressed video is deleted here; the thumbnail file is
                                // not deleted in this path.
                                OutboundQueue.this.deleteFileIfExists( compressedFile.getAbsolutePath() );
                                OutboundQueue.this.processQueue();
                            }
                        }

                        @Override
                        public void onError( Exception ex ) {
                            // The entry stays queued and running is cleared, so a later service
                            // start retries from compression.
                            running = false;
                        }
                    } );
                }
            }

            @Override
            public void onError( Exception ex ) {
                running = false;
            }
        } );
    }

    /**
     * Synchronized on the service instance. It ignores a null or empty path and does not report
     * whether the delete worked.
     */
    private synchronized void deleteFileIfExists( String filePath ) {
        if( filePath != null && filePath.length() > 0 ) {
            File file = new File( filePath );
            if( file.exists() ) {
                file.delete();
            }
        }
    }
}
