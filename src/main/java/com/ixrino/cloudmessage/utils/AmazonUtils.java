/*
 * Builds time-limited download URLs for stored attachments and uploads local files to the
 * configured bucket in parts. getCacheThresholdTime keeps one expiration moment per two-hour
 * window, held in the Utility singleton's thumbnail cache time, so URLs generated within one
 * window expire together. uploadMultiPartAttachment starts an upload, sends each part in order and
 * adds the transferred bytes to bytesUploaded through per-part listeners. It returns the
 * completion request without sending it, so the caller must submit it to finish the object.
 */
package com.ixrino.cloudmessage.utils;

import android.content.Context;

import com.amazonaws.HttpMethod;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.ixrino.cloudmessage.MessageApplication;
import com.renleTro.fileExplorer.models.Attachment;
import com.tallenia.enums.IntentKeys;
import com.tallenia.utils.QCAppPreference;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmazonUtils {
    /**
     * Running byte total for this instance, kept across uploads until resetBytesUploaded sets it
     * back to zero.
     */
    private long bytesUploaded;

    public void resetBytesUploaded() {
        this.bytesUploaded = 0;
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    private static long cacheWindowMillis = 2 * 60 * 60 * 1000; // 2 hour

    /**
     * A thumbnail is keyed by its media type's folder prefix plus fileName; any other attachment
     * is keyed by imgUID alone, and fileName is not used. isThumbnail must not be null because it
     * is unboxed.
     */
    public static URL createAttachmentUrl(Context context, String fileName, Boolean isThumbnail, Attachment.MediaTypesEnum mediaType, String imgUID) {

        Date expiration = getCacheThresholdTime();
        String formattedKey = fileName;
        if (isThumbnail) {
            formattedKey = Attachment.getMediaFolders().get(mediaType) + fileName;
        } else {
            formattedKey = imgUID;
        }

        return Utility.getInstance().getAWSInstance().generatePresignedUrl(BuildConfigrations.getInstance().getS3BucketUrl(), formattedKey, expiration, HttpMethod.GET);

    }

    /**
     * For example, with a stored threshold T, a call at T+90 minutes returns T+2h, while a call at
     * T+130 minutes moves the threshold to now and returns now+2h. Each result is also written to
     * QCAppPreference under the THRESHOLD key.
     */
    public static Date getCacheThresholdTime() {
        Date expiration;
        // A stored time of zero means no window has started yet, so the current time becomes the
        // threshold.
        if (Utility.getInstance().getThumbnailCacheTime() == 0)
            Utility.getInstance().setThumbnailCacheTime(new Date().getTime());

        // Reuse the stored threshold until the cache window has elapsed
        long currentTime = new Date().getTime();
        long thresholdTime = Utility.getInstance().getThumbnailCacheTime();
        long timeDifference = currentTime - thresholdTime;
        if (timeDifference >= cacheWindowMillis) {
            Utility.getInstance().setThumbnailCacheTime(currentTime);
            thresholdTime = currentTime;
        }

        thresholdTime = thresholdTime + cacheWindowMillis;
        expiration = new Date(thresholdTime);

        QCAppPreference.getInstance().putLong(MessageApplication.getMessageApplicationContext(), IntentKeys.THRESHOLD.value, expiration.getTime());
        return expiration;
    }

    public CompleteMultipartUploadRequest uploadMultiPartAttachment(String attachmentFilePath, String fileName, AmazonS3Client amazonS3Client) {

        List<PartETag> partETags = new ArrayList<>();
        String bucketName = getBucketUrl();

        InitiateMultipartUploadRequest initRequest =
                new InitiateMultipartUploadRequest(bucketName, fileName);
        initRequest.setCannedACL(CannedAccessControlList.BucketOwnerFullControl);
        InitiateMultipartUploadResult initResponse =
                amazonS3Client.initiateMultipartUpload(initRequest);
        String uploadId = initResponse.getUploadId();

        File file = new File(attachmentFilePath);
        long contentLength = file.length();
        // A 12 MB file goes out as parts 1, 2 and 3 at offsets 0, 5 MB and 10 MB, sized 5, 5 and 2
        // MB. A zero-length file sends no parts, and the returned request carries an empty tag
        // list.
        long partSize = 5 * 1024 * 1024; // Set part size to 5 MB.
        int partNumber = 1;

        long filePosition = 0;
        for (filePosition = 0;
             filePosition < contentLength;
             filePosition += partSize) {
            // Last part can be less than 5 MB. Adjust part size.
            partSize = Math.min(partSize, (contentLength - filePosition));

            // Create request to upload a part.
            UploadPartRequest uploadRequest = new UploadPartRequest()
                    .withBucketName(bucketName).withKey(fileName)
                    .withUploadId(uploadId).withPartNumber(partNumber)
                    .withFileOffset(filePosition)
                    .withFile(file)
                    .withPartSize(partSize);

            // The listener is attached before uploadPart, so progress from this part accumulates
            // into the shared field.
            uploadRequest.setGeneralProgressListener(new ProgressListener() {
                @Override
                public void progressChanged(ProgressEvent progressEvent) {
                    bytesUploaded += progressEvent.getBytesTransferred();
                }
            });

            // Upload part and add response to our list.
            UploadPartResult uploadResult = amazonS3Client.uploadPart(uploadRequest);
            PartETag partTag = uploadResult.getPartETag();
            // Tags are collected in part-number order for the completion request.
            partETags.add(partTag);

            partNumber++;
        }
        CompleteMultipartUploadRequest compRequest = new CompleteMultipartUploadRequest(bucketName,
                fileName,
                uploadId,
                partETags);

        return compRequest;
    }

    private String getBucketUrl() {
        return BuildConfigrations.getInstance().getS3BucketUrl();
    }

    /**
     * Keeps only ASCII letters, digits and dots, then prefixes the member id and the current
     * milliseconds. For example, "my photo(1).jpg" becomes "<memberId>-<millis>-myphoto1.jpg".
     */
    public static String uniquePattern(String fileName) {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\.]");
        Matcher matcher = pattern.matcher(fileName);
        return Utility.getInstance().getMemberId() + "-" + new Date().getTime() + "-" + matcher.replaceAll("");
    }

}
