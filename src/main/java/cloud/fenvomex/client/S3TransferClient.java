package cloud.fenvomex.client;

import android.content.Context;

import cloud.fenvomex.client.listener.S3TransferListener;
import cloud.fenvomex.client.utils.AWSUtility;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import java.io.File;

/**
 * Uploads files to S3 with the stored access and secret keys. Transfers run in the background and
 * report on the main thread.
 */
public class S3TransferClient {

    private static S3TransferClient instance;

    private final TransferUtility transferUtility;

    private S3TransferClient(Context context) {
        AmazonS3Client s3Client = new AmazonS3Client(AWSUtility.getCredentials(context));
        // The S3 endpoint is the s3Url setting (config.properties), addressed by path.
        s3Client.setEndpoint(com.ixrino.cloudmessage.utils.BuildConfigrations.getInstance().getStringProperty("s3Url"));
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        // TransferUtility 2.13 needs the network-loss handler created before its first transfer.
        com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler.getInstance(context);
        transferUtility = TransferUtility.builder().context(context).s3Client(s3Client).build();
    }

    public static synchronized S3TransferClient getInstance(Context context) {
        if (instance == null) {
            instance = new S3TransferClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Uploads file as key in bucket. The listener gets progress, then onComplete once the object is
     * stored, or onError.
     */
    public void uploadFile(String bucket, String key, File file, final S3TransferListener listener) {
        transferUtility.upload(bucket, key, file).setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    listener.onComplete();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                listener.onProgressChanged(bytesTotal, bytesCurrent);
            }

            @Override
            public void onError(int id, Exception ex) {
                listener.onError(ex);
            }
        });
    }
}
