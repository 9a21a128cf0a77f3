/*
 * Represents a message attachment and resolves it to something usable. Web links and SKUs come
 * back as their stored name. Other media resolve to a local file path under a per-type directory,
 * downloaded from a URL built by AmazonUtils when the file is missing or a refresh is asked for;
 * getAttachmentPathZ may instead return that remote URL, and failures come back as code strings
 * such as "FILE_NOT_FOUND", "GENERAL_EXCEPTION" or "INSUFFICIENT_SPACE". Both path resolvers split
 * the stored name through the inner AttachmentFile helper and then hand off to a downloader.
 * downloadFileZ registers the instance as a DOWNLOAD listener so that a KILL event sets forceStop,
 * which its copy loop polls while broadcasting START, STATUS and FAIL events; downloadFileX copies
 * silently.
 */
package com.ixrino.cloudmessage.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.observable.ChangeEvents;
import com.ixrino.cloudmessage.observable.EventObserver;
import com.ixrino.cloudmessage.observable.EventsListeners;
import com.ixrino.cloudmessage.observable.ListinerCategory;
import com.ixrino.cloudmessage.utils.AmazonUtils;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.ExternalStorageHandler;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class OldAttachment extends Attachment implements EventObserver {

	private static final long serialVersionUID = -8316268732102275245L;
	/**
	 * Identifier of the message that owns this attachment; set only by the constructor and shown
	 * by toString.
	 */
	private String messageID;
	/**
	 * Cancel flag written by broadCastEvent when a KILL event arrives and polled on every pass of
	 * downloadFile's loop; reset to false at the start of each downloadFileZ call and again after
	 * a cancel is honored.
	 */
	private boolean forceStop;
	/**
	 * Static, so the read count behind progress events is shared by every instance and carries
	 * over between downloads; a new download may send its first STATUS event after fewer than 50
	 * reads.
	 */
	private static int updateCounter;

	public OldAttachment(String fileName, MediaTypesEnum mediaType,
						 Long fileSize, String messageID) {
		super();
		this.setFileName(fileName);
		this.setFileType(mediaType);
		this.setFileSize(fileSize);
		this.messageID = messageID;
	}

	public String getMessageID() {
		return messageID;
	}

	/**
	 * Resolves the attachment to a local path, mapping profile images to their "_m" variant. Order
	 * matters: renew with network forces a fresh download even if a copy exists; otherwise a
	 * non-empty local file wins, an empty file is still returned when localFirst is set and there
	 * is no network, and a download is tried when online. With no network and no usable file the
	 * result is the empty string, and download failures return downloadFileX's error codes instead
	 * of a path.
	 */
	public String getAttachmentPathX(Context context, boolean localFirst,
								   boolean renew) {
		if (this.getFileType() == MediaTypesEnum.WEBLINK
				|| getFileType() == MediaTypesEnum.SKU) {
			return getFileName();
		} else {
			// AttachmentFile yields the last path segment and whether the stored name had no "/",
			// which is what marks a profile image.
			AttachmentFile attachmentFile = new AttachmentFile().invoke();
			Boolean isProfile = attachmentFile.getProfile();
			String fName = attachmentFile.getfName();

			// Populate Directory Path
			final String directory = getDirectory();
            String fileName = populateFileName(isProfile, fName);

			final String filePath = directory + fileName;
			File file = new File(filePath);
			if (renew && Utility.getInstance().isNetworkAvailable(context)) {
				URL url = AmazonUtils.createAttachmentUrl(context, fileName,
						isProfile, getFileType(), getFileName());
				return downloadFileX(url, null, fileName, directory, context);
			} else if (file.exists() && file.length() > 0) {
				return filePath;
			} else if (file.exists() && localFirst && !Utility.getInstance().isNetworkAvailable(context)) {
				return filePath;
			} else if (Utility.getInstance().isNetworkAvailable(context)) {
				URL url = AmazonUtils.createAttachmentUrl(context, fileName,
						isProfile, getFileType(), getFileName());
				return downloadFileX(url, null, fileName, directory, context);
			} else {
				return "";
			}
		}
	}

    // Profile images use the "_m" variant, inserted before the extension
    private String populateFileName(Boolean isProfile, String fileName) {
        // Example: "pic.png" becomes "pic_m.png"; the insert point counts four characters back
        // from the end, which fits a dot plus a three-letter extension. Names that already contain
        // "_m" are returned unchanged.
        if (isProfile) {
            StringBuilder retFileName = new StringBuilder(fileName);

            if (!fileName.contains("_m")) {
                fileName = retFileName.insert(fileName.length() - 4, "_m").toString();
            } else {
                return retFileName.toString();
            }
        }
        return fileName;
    }

    /**
     * Joins the external files dir with the per-media-type suffix from getMediaDirectories;
     * callers append the file name directly, with no separator added here.
     */
    private String getDirectory() {
		return Utility.getExternalFileDir()
				+ getMediaDirectories().get(getFileType());
	}

    /**
     * Returns the local path of the attachment, downloading it when it is not stored locally.
     * This method does not add _m for the thumbnail of image.
     *
     * @param renew  if false, media other than photos is returned as a remote URL instead of being downloaded.
     */
    public String getAttachmentPathZ(Context context, boolean localFirst, boolean renew) {

        if (this.getFileType() == MediaTypesEnum.WEBLINK
                || getFileType() == MediaTypesEnum.SKU) {
            return getFileName();
        } else {
            // Unlike getAttachmentPathX, the plain last path segment is used for both the local
            // file and the remote URL, without the "_m" suffix.
            AttachmentFile attachmentFile = new AttachmentFile().invoke();
            Boolean isProfile = attachmentFile.getProfile();
            String fName = attachmentFile.getfName();

            // Populate Directory Path
            final String directory = getDirectory();

            final String filePath = directory + fName;
            File file = new File(filePath);
            if (file.exists() && file.length() > 0) {
                return filePath;
            } else if (file.exists() && localFirst && !Utility.getInstance().isNetworkAvailable(context)) {
                return filePath;
            } else if (Utility.getInstance().isNetworkAvailable(context)) {
                URL url = AmazonUtils.createAttachmentUrl(context, fName,
                        isProfile, getFileType(), getFileName());
                // When renew is false and the media is not a photo, nothing is written locally and
                // the caller receives the URL itself; photos are downloaded regardless of renew.
                if (!renew && getFileType() != MediaTypesEnum.PHOTO) {
                    // return the remote link instead of downloading
                    return url.toString();
                } else {
                    return downloadFileZ(url, null, fName, directory, context);
                }
            } else {
                return "";
            }
        }
    }

    /**
     * Copies from attachmentURL, or from attFileURI when the URL is null, into
     * fileDirectory/attachmentPath while publishing progress. Returns the saved path on success,
     * "" when cancelled by a KILL event, or an error code. The finally block runs after every
     * return, so on each exit path streams are closed and a file shorter than the reported length
     * is deleted, with a "download.fail" broadcast.
     */
    public String downloadFileZ(URL attachmentURL, Uri attFileURI, String attachmentPath, String fileDirectory, Context context){

        forceStop = false;
        // Registering before the copy loop lets a KILL event on the DOWNLOAD category reach
        // broadCastEvent and stop this transfer.
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.DOWNLOAD);

        int totalFileSize = 0;
        InputStream is = null;
        OutputStream os = null;
        FileInputStream fis = null;
        File targetFile = null;

        int BUFFER_SIZE = 128;

        try{
            if (attachmentURL != null) {
                URLConnection uCon = getUrlConnection(attachmentURL);
                is = uCon.getInputStream();
                // getContentLength gives -1 when the server sends no length; then the space check
                // passes and the length comparisons below never delete the file. For Uri sources
                // the size stays 0.
                totalFileSize = uCon.getContentLength();
            } else {
                fis = getFileInputStream(attFileURI, fis);
                is = getInputStream(attFileURI, context, is, fis);
            }

            String isSuccessful = "";

            if (ExternalStorageHandler.getExternalStorageAvailableSpace() >= totalFileSize){
                Long universalDownloadStartTime = System.currentTimeMillis();
                // Creates the directory chain first so that opening the output stream does not
                // fail on a missing folder.
                targetFile = new File(fileDirectory, "");
                targetFile.mkdirs();

                targetFile = new File(fileDirectory, attachmentPath);
                os = new FileOutputStream(targetFile);
                byte[] buffer = new byte[BUFFER_SIZE];
                long total = 0;
                //notify download initializing.
                EventsListeners.getInstance().broadCastEvent(ListinerCategory.DOWNLOAD, ChangeEvents.START, null);

                isSuccessful = downloadFile(is, os, targetFile, totalFileSize, universalDownloadStartTime, buffer, total);

                // The cancel result "" is passed straight back; downloadFile has already deleted
                // the partial file and broadcast FAIL.
                if (isSuccessful != null) // If not null then the download was cancelled
                    return isSuccessful;

                is.close();
                os.flush();
                os.close();
            } else {
                closeStreamObjects(is, os, fis);
                return "INSUFFICIENT_SPACE";
            }

            // A copy that ended short of the advertised length counts as failed: for example, 4096
            // bytes written for a reported 10000 deletes the file and returns "GENERAL_EXCEPTION".
            if (targetFile.exists() && targetFile.length() < totalFileSize){
                targetFile.delete();
                Intent intent = new Intent();
                intent.setAction("download.fail");
                context.sendBroadcast(intent);
                return "GENERAL_EXCEPTION";
            }
            closeStreamObjects(is,os,fis);
            return fileDirectory + attachmentPath;

        }catch( FileNotFoundException e1){
            // Each catch repeats the partial-file cleanup, then the finally block repeats it and
            // the closing; a file already deleted is left alone there because exists() is false.
            if (targetFile != null && targetFile.exists() && targetFile.length() < totalFileSize){
                targetFile.delete();
                Intent intent = new Intent();
                intent.setAction("download.fail");
                context.sendBroadcast(intent);
            }
            closeStreamObjects(is,os,fis);
            return "FILE_NOT_FOUND";
        } catch(IOException e2){
            if (targetFile != null && targetFile.exists() && targetFile.length() < totalFileSize){
                targetFile.delete();
                Intent intent = new Intent();
                intent.setAction("download.fail");
                context.sendBroadcast(intent);
            }
            closeStreamObjects(is,os,fis);
            return "GENERAL_EXCEPTION";
        } finally {
            if (targetFile != null && targetFile.exists() && targetFile.length() < totalFileSize){
                targetFile.delete();
                Intent intent = new Intent();
                intent.setAction("download.fail");
                context.sendBroadcast(intent);
            }
            closeStreamObjects(is,os,fis);
        }
    }

    /**
     * Reads data from provided input stream and write on the output stream. In between if event is detected to stop download the method cancels the
     * download process. Returns null when the stream has been fully copied and an empty string when the download was cancelled.
     * In case of errors/exception it throws the same error and exception.
     * @return  String how the process completes
     * @throws IOException
     */
    private String downloadFile(InputStream is, OutputStream os, File targetFile, int totalFileSize, Long universalDownloadStartTime, byte[] buffer, long totalRead) throws IOException {
        int len = 0;

        while (true) {
            len = is.read(buffer);
            totalRead += len;

            // Publish progress every 50 reads
            if (updateCounter >= 50) {
                // With the 128-byte buffer from downloadFileZ, 50 full reads is about 6400 bytes
                // between STATUS events.
                updateCounter = 0;

                Bundle bundle = new Bundle();
                // Percentage of the reported length: 6400 bytes read of 12800 gives 50. With an
                // unknown or zero length it stays 0, so there is no division by zero.
                long percentage = totalFileSize > 0 ? 100L * totalRead / totalFileSize : 0L;
                bundle.putLong("progress", percentage);
                bundle.putStringArray("details", getDownloadingEstimates(universalDownloadStartTime, totalFileSize, (int) totalRead));
                EventsListeners.getInstance().broadCastEvent(ListinerCategory.DOWNLOAD, ChangeEvents.STATUS, bundle);
            }

            updateCounter++;

            // If Event to Kill Download Process is captured
            if (forceStop && targetFile != null) {

                // Cancellation is checked before the end-of-stream test and before writing, so a
                // KILL deletes the partial file even after the last chunk was read; forceStop is
                // cleared so the instance can download again.
                targetFile.delete();
                forceStop = false;
                EventsListeners.getInstance().broadCastEvent(ListinerCategory.DOWNLOAD, ChangeEvents.FAIL, null);
                return "";
            }
            // A read of 0 ends the copy just as end of stream does.
            if (len <= 0) {
                return null;
            }
            os.write(buffer, 0, len);
        }
    }

    private static URLConnection getUrlConnection(URL attachmentURL) throws IOException {
        URLConnection uCon = attachmentURL.openConnection();
        // Only the connect timeout is set; reads use the URLConnection default.
        uCon.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
        return uCon;
    }

    /**
     * For "content" Uris the fis argument is ignored and the content resolver stream is returned;
     * otherwise the FileInputStream opened by getFileInputStream becomes the input.
     */
    private static InputStream getInputStream(Uri attFileURI, Context context, InputStream is, FileInputStream fis) throws FileNotFoundException {
        // Content Uris are opened through the content resolver; other Uris use the file stream.
        if ("content".equals(attFileURI.getScheme())){
            is = context.getContentResolver().openInputStream(attFileURI);
        } else {
            is = fis;
        }
        return is;
    }

    /**
     * Opens the Uri's path as a file unless the scheme is "content", in which case the passed-in
     * value (null from both callers) comes back unchanged and getInputStream supplies the stream.
     */
    private static FileInputStream getFileInputStream(Uri attFileURI, FileInputStream fis) throws FileNotFoundException {
        if ("content".equals(attFileURI.getScheme())) {
            return fis;
        }
        fis = new FileInputStream(attFileURI.getPath());
        return fis;
    }

    /**
     * An empty string yields null rather than a Uri, so callers must check the result before use.
     */
    public static Uri getFileUri(String fileUriString){
		Uri attFileUri = null;
		if (fileUriString.length() > 0){
			attFileUri = Uri.parse(fileUriString);
		}
		return attFileUri;
	}

	/**
	 * Static variant with no progress events, cancellation or listener registration; copies with a
	 * 256-byte buffer and returns the same path or error code strings as downloadFileZ, minus the
	 * cancel result.
	 */
	public static String downloadFileX(URL attachmentURL, Uri attFileURI, String attachmentPath, String fileDirectory, Context context) {

		int totalFileSize = 0;
		InputStream is = null;
		OutputStream os = null;
		FileInputStream fis = null;
		try {
			if (attachmentURL != null) {
				URLConnection uCon = getUrlConnection(attachmentURL);
				is = uCon.getInputStream();
				totalFileSize = uCon.getContentLength();
			} else {
				fis = getFileInputStream(attFileURI, fis);
				is = getInputStream(attFileURI, context, is, fis);
			}

            if (ExternalStorageHandler.getExternalStorageAvailableSpace() >= totalFileSize) {
                File targetFile = new File(fileDirectory, "");
                targetFile.mkdirs();

				targetFile = new File(fileDirectory, attachmentPath);
				os = new FileOutputStream(targetFile);
				byte[] buffer = new byte[256];
				int len = 0;
				while ((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				is.close();
				os.flush();
				os.close();
			} else {
				closeStreamObjects(is, os, fis);
				return "INSUFFICIENT_SPACE";
			}

			closeStreamObjects(is,os,fis);
			return fileDirectory + attachmentPath;

		} catch (FileNotFoundException e1) {
			closeStreamObjects(is,os,fis);
			return "FILE_NOT_FOUND";
		} catch (IOException e2) {
			closeStreamObjects(is,os,fis);
			// os is non-null only once the target file has been opened, so an I/O failure mid-copy
			// deletes the partial file, while a failure during connecting touches no file.
			if (os != null) {
				new File(fileDirectory, attachmentPath).delete();
			}
			return "GENERAL_EXCEPTION";
		} finally {
			closeStreamObjects(is,os,fis);
		}
	}

	/**
	 * Closes each non-null stream on its own so one failing close does not skip the others; it is
	 * called repeatedly on the same streams, and closing an already closed stream has no effect
	 * under the Closeable contract.
	 */
	private static void closeStreamObjects(InputStream is, OutputStream os, FileInputStream fis) {
		if (is != null) {
			try {is.close();} catch (IOException e) {DebugHelper.trackException(e);}
		}
		if (os != null) {
			try {os.close();} catch (IOException e) {DebugHelper.trackException(e);}
		}
		if (fis != null) {
			try {fis.close();} catch (IOException e) {DebugHelper.trackException(e);}
		}
	}

	@Override
	public String toString() {
		return "fileName: " + this.getFileName() + ", fileType: "
				+ this.getFileType() + ", fileSize: " + this.getFileSize()
				+ ", messageID: " + this.messageID;
	}


	/*
	 * This method returns a string Array Containing following parameters :<br>
	 * 1- Total Downloaded <br>
	 * 2- Total File Size <br>
	 * 3- Download Speed <br>
	 * 4- Time until Complete
	 */
	public static String[] getDownloadingEstimates(long startTime,
			int totalFileSize, int downloadedData) {

		String[] progressStr = new String[4];
		String totalDownloaded = "";
		if (downloadedData < 1024) {
			totalDownloaded = String.format("%d B", downloadedData);
		} else if (downloadedData < 1048576) {
			totalDownloaded = String.format("%1.2f KB",
					downloadedData / 1024.0f);
		} else {
			totalDownloaded = String.format("%1.2f MB",
					downloadedData / 1048576.0f);
		}

		String totalSize = "";
		if (totalFileSize < 1024) {
			totalSize = String.format("%d B", totalFileSize);
		} else if (totalFileSize < 1048576) {
			totalSize = String.format("%1.2f KB",
					totalFileSize / 1024.0f);
		} else {
			totalSize = String.format("%1.2f MB",
					totalFileSize / 1048576.0f);
		}

		// Elapsed time is floored to whole seconds and raised to 1, so the speed division never
		// divides by zero.
		Long elapsedTime = (System.currentTimeMillis() - startTime) / 1000;
		if (elapsedTime == 0) {
			elapsedTime = (long) 1.0;
		}

		// whole bytes per second
		Float downloadSpeed = (float) (downloadedData / elapsedTime);
		// The long division happens before the float cast: 2,097,152 bytes over 4 s gives 524288,
		// formatted as "512.00 KB/s".
		if (downloadSpeed < 0.0f) {
			downloadSpeed = -1 * downloadSpeed;
		}

		String downloadSpeedStr = "";
		if (downloadSpeed < 1024.0f) {
			downloadSpeedStr = String.format("%1.2f Bytes/s", downloadSpeed);
		} else if (downloadSpeed < 1048576.0) {
			downloadSpeedStr = String.format("%1.2f KB/s", downloadSpeed
					/ 1024.0f);
		} else {
			downloadSpeedStr = String.format("%1.2f MB/s", downloadSpeed
					/ 1048576.0f);
		}

		// Remaining seconds at the same speed: 5,242,880 total with 2,097,152 done at 524288 B/s
		// gives 6.0, so the seconds branch is used. If speed is 0 and bytes remain, eta is
		// infinite and intValue clamps it to Integer.MAX_VALUE, landing in the hours branch; a
		// negative remainder, as with an unknown total of -1, is made positive below.
		Float eta = (Float) ((totalFileSize - downloadedData) / (float) downloadSpeed);
		Integer eti = (Integer) (eta.intValue());
		if (eti < 0) {
			eti = -1 * eti;
		}
		String timeRemaining = "";
		if (eti < 60) {
			// Each label is concatenated into the format pattern itself, so the resource text
			// becomes part of what String.format parses.
			timeRemaining = String.format("%d" + MessageApplication
							.getMessageApplicationContext()
					          .getResources().getString(R.string.label_time_seconds)
                                  + MessageApplication.getMessageApplicationContext()
									.getResources().getString(R.string.label_time_remaining),
                                  eti);
		}
		else if (eti < 3600) {
			timeRemaining = String.format("%d" + MessageApplication
							.getMessageApplicationContext()
					          .getResources().getString(R.string.label_time_minutes) + "%d"
					          + MessageApplication.getMessageApplicationContext()
									.getResources().getString(R.string.label_time_seconds)
                                  + MessageApplication.getMessageApplicationContext()
										.getResources().getString(R.string.label_time_remaining),
					eti / 60, eti % 60);
		} else {
			// The hours branch shows hours and leftover minutes and drops seconds: 3725 s gives 1
			// hour and 2 minutes.
			timeRemaining = String.format("%d" + MessageApplication
							.getMessageApplicationContext()
					          .getResources().getString(R.string.label_time_hours) + "%d"
					          + MessageApplication.getMessageApplicationContext()
									.getResources().getString(R.string.label_time_minutes)
                                  + MessageApplication.getMessageApplicationContext()
										.getResources().getString(R.string.label_time_remaining),
                                  eti / 3600,(eti / 60) % 60);
		}

		progressStr[0] = totalDownloaded;
		progressStr[1] = totalSize;
		progressStr[2] = downloadSpeedStr;
		progressStr[3] = timeRemaining;
		return progressStr;
	}

	@Override
	public void broadCastEvent(ListinerCategory category, ChangeEvents event, Bundle status) {
		// Only a KILL on the DOWNLOAD category matters and every other event is ignored; the flag
		// takes effect on the next read in downloadFile.
		if (category == ListinerCategory.DOWNLOAD && event == ChangeEvents.KILL) {
			forceStop = true;
		}
	}

	/**
	 * Parses getFileName of the enclosing attachment; invoke must run before the getters, which
	 * otherwise return null.
	 */
	class AttachmentFile {
		private String fName;
		private Boolean isProfile;

		private AttachmentFile() {}

		public String getfName() {
			return fName;
		}

		public Boolean getProfile() {
			return isProfile;
		}

		/**
		 * Resets both fields and then fills them, returning this so that creation and parsing
		 * chain as new AttachmentFile().invoke().
		 */
		public AttachmentFile invoke() {
			fName = null;
			isProfile = false;
			// A name with no "/" is treated as a profile image and kept whole; a path such as
			// "media/photos/a.jpg" yields "a.jpg" with isProfile false.
			String[] fileNameArr = getFileName().split("/");
			if (fileNameArr.length < 2) {
				isProfile = true;
				fName = getFileName();
			} else {
				fName = fileNameArr[fileNameArr.length - 1];
			}
			return this;
		}
	}
}
