package cloud.fenvomex.client.listener;

/**
 * Progress and result of an S3 transfer, reported on the main thread.
 */
public interface S3TransferListener {

    void onProgressChanged(long bytesTotal, long bytesCurrent);

    void onError(Exception exception);

    void onComplete();
}
