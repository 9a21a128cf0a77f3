/*
 * Reports on the app's external storage directory: whether it is mounted or writable, and how many
 * bytes are free according to StatFs.
 */
package com.ixrino.cloudmessage.utils;

import android.os.Environment;
import android.os.StatFs;

public class ExternalStorageHandler {

	/**
	 * Shared StatFs, refreshed with restat before each read.
	 */
	private static StatFs statFs = new StatFs(Utility.getExternalFileDir());

	private ExternalStorageHandler() {
		throw new IllegalStateException("QCUtility class");
	}

	public static boolean isMemorySizeAvailable(long size,boolean checkSD) {
		StatFs f = new StatFs(Utility.getExternalFileDir());
        boolean bAvail;
        // The cast to long happens before multiplying, so 1,000,000 blocks of 4096 bytes gives
        // 4,096,000,000 instead of overflowing int. The result is true only when free space is
        // strictly greater than size.
        long longgAvail = (long)f.getAvailableBlocks() * f.getBlockSize();
        bAvail = longgAvail > size;
        return bAvail;
	}

	public static boolean isExternalStorageAvailable() {
	    String state = Environment.getExternalStorageState();
	    return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    boolean b1 = Environment.MEDIA_MOUNTED.equals(state);
	    boolean b2 = Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	    // Writable means fully mounted; a read-only mount returns false.
	    return b1;
	}

	@SuppressWarnings("deprecation")
	public static long getExternalStorageAvailableSpace() {
		statFs.restat(Utility.getExternalFileDir());
        return (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
	}
}
