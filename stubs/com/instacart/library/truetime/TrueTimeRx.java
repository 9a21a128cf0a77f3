// Stand-in for the TrueTime library (not served here): SNTP request wrapped in an RxJava 2 Single.
package com.instacart.library.truetime;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Asks an SNTP server (UDP port 123) for the time and hands it to TrueTime. The server is a
 * setting: the system property {@code truetime.host}, by default 127.0.0.1 (this machine); the host
 * name the caller passes is only logged. When no valid answer comes after the retries, the Single
 * ends with the last error.
 */
public class TrueTimeRx {
    private static final String TAG = "TrueTimeRx";
    private static final int NTP_PORT = 123;
    private static final long NTP_EPOCH_OFFSET_SECONDS = 2208988800L;

    private int connectionTimeoutMillis = 30000;
    private int retryCount = 50;
    private boolean loggingEnabled;

    private TrueTimeRx() {
    }

    public static TrueTimeRx build() {
        return new TrueTimeRx();
    }

    public TrueTimeRx withConnectionTimeout(int timeoutInMillis) {
        connectionTimeoutMillis = timeoutInMillis;
        return this;
    }

    public TrueTimeRx withRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public TrueTimeRx withSharedPreferencesCache(Context context) {
        TrueTime.setCache(context.getSharedPreferences("truetime_cache", Context.MODE_PRIVATE));
        return this;
    }

    public TrueTimeRx withLoggingEnabled(boolean isLoggingEnabled) {
        loggingEnabled = isLoggingEnabled;
        return this;
    }

    /** Emits TrueTime.now() once the server has answered. */
    public Single<Date> initializeRx(final String ntpHost) {
        final String host = System.getProperty("truetime.host", "127.0.0.1");
        log("asking " + host + " for the time (requested host: " + ntpHost + ")");
        return Single.fromCallable(new Callable<long[]>() {
            @Override
            public long[] call() throws IOException {
                try {
                    // Each attempt is one exchange with one address, retried up to retryCount
                    // times. The library instead queries each address the host name resolves to
                    // several times and keeps the answer with the least round-trip delay, then the
                    // median.
                    return requestTime(host);
                } catch (IOException e) {
                    log("SNTP request to " + host + " failed: " + e);
                    throw e;
                }
            }
        }).retry(retryCount).map(new Function<long[], Date>() {
            @Override
            public Date apply(long[] answer) {
                TrueTime.store(answer[0], answer[1]);
                Date now = TrueTime.now();
                log("TrueTime initialised: " + now);
                return now;
            }
        });
    }

    /** One SNTP exchange; returns the network time and the elapsedRealtime it belongs to. */
    private long[] requestTime(String host) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(connectionTimeoutMillis);
            socket.connect(InetAddress.getByName(host), NTP_PORT);
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // leap indicator 0, version 3, mode 3 (client)
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length));
            DatagramPacket response = new DatagramPacket(new byte[48], 48);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);
            byte[] answer = response.getData();
            int mode = answer[0] & 0x7;
            int stratum = answer[1] & 0xff;
            // Only the length, mode, stratum and echoed originate time are checked here. The
            // library also rejects leap indicator 3 (unsynchronised server clock) and answers
            // whose root delay or root dispersion exceed its limits.
            if (response.getLength() < 48 || (mode != 4 && mode != 5))
                throw new IOException("not an SNTP server answer (mode " + mode + ")");
            if (stratum < 1 || stratum > 15)
                throw new IOException("unusable SNTP stratum " + stratum);
            long originate = readTimestamp(answer, 24);
            long receive = readTimestamp(answer, 32);
            long transmit = readTimestamp(answer, 40);
            if (transmit == 0 || originate != readTimestamp(buffer, 40))
                throw new IOException("SNTP answer does not match the request");
            long offset = ((receive - originate) + (transmit - responseTime)) / 2;
            return new long[]{responseTime + offset, responseTicks};
        }
    }

    private static long readTimestamp(byte[] b, int at) {
        long seconds = readUnsigned32(b, at);
        long fraction = readUnsigned32(b, at + 4);
        if (seconds == 0 && fraction == 0) return 0;
        return (seconds - NTP_EPOCH_OFFSET_SECONDS) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long readUnsigned32(byte[] b, int at) {
        return ((long) (b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static void writeTimestamp(byte[] b, int at, long millis) {
        long seconds = millis / 1000 + NTP_EPOCH_OFFSET_SECONDS;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            b[at + i] = (byte) seconds;
            seconds >>= 8;
            b[at + 4 + i] = (byte) fraction;
            fraction >>= 8;
        }
    }

    private void log(String message) {
        if (loggingEnabled) Log.d(TAG, message);
    }
}
