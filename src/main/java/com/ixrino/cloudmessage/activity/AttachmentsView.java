package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.ActionbarBaseActivity;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.OldAttachment;
import com.ixrino.cloudmessage.observable.ChangeEvents;
import com.ixrino.cloudmessage.observable.EventObserver;
import com.ixrino.cloudmessage.observable.EventsListeners;
import com.ixrino.cloudmessage.observable.ListinerCategory;
import com.ixrino.cloudmessage.services.DownloadService;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.ExternalStorageHandler;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.IntentLabels;
import com.ixrino.cloudmessage.utils.Utility;
import com.velsarix.activity.VideoPlayerActivity;
import com.velsarix.service.MediaService;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.Attachment.MediaTypesEnum;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Screen that opens one attachment passed in the launch intent, downloading it first when no local
 * path is given, and that receives download events as an EventObserver.
 */
public class AttachmentsView extends ActionbarBaseActivity implements View.OnClickListener, EventObserver
{
	private OldAttachment oldAttachment;
	private NewAttachment attachment;
	private RelativeLayout downloadLayout;
	private String attachmentId;
	private TextView progressDownText;
	private ProgressBar progressBar;
	private Button okButton, stopButton, restartButton;
	private Dialog progressDialog;
	private TextView progressUpText;
	public static final String ATTACHMENT = "attachment";
	private AlertDialog confirmDialog;
	private int selectedIndex = -1;
	
	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so text
	 * updates posted from download callbacks run on that thread.
	 */
	private Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			Bundle messageBundle = message.getData();
			String up = messageBundle.getString("line1");
			String down = messageBundle.getString("line2");

			// A null element of the details array becomes the literal text "null" when
			// concatenated, so such updates are dropped and the last shown text stays. "line1"
			// carries the size and percentage text and "line2" the status text.
			if (up.contains("null") || down.contains("null")) {
				return;
			}
			progressUpText.setText(up);
			progressDownText.setText(down);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);		
		this.getSupportActionBar().setCustomView(R.layout.ui_actionbar_attachments_view);		
		progressDialog = new Dialog(this);
		progressDialog.setContentView(R.layout.ui_download_progressbar);
		progressDialog.setTitle(getString(R.string.label_downloading));
		// Cancelling the progress dialog, for example with Back, asks to quit the download instead
		// of closing quietly.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {	
			
			@Override
			public void onCancel(DialogInterface dialog) {
				showConfirmDialog();
			}
		});
		
		progressUpText = (TextView) progressDialog.findViewById(R.id.downloading_progress_txt_det_up);
		progressDownText = (TextView) progressDialog.findViewById(R.id.downloading_progress_txt_det_down);
		progressBar = (ProgressBar) progressDialog.findViewById(R.id.downloading_progress_bar);
		okButton = (Button) progressDialog.findViewById(R.id.download_ok_btn);
		stopButton = (Button) progressDialog.findViewById(R.id.download_stop_btn);
		restartButton = (Button) progressDialog.findViewById(R.id.download_restart_btn);
		downloadLayout = (RelativeLayout) progressDialog.findViewById(R.id.download_rl);		
		setButtonListeners();
		// Must be set before openAttachment, which reads it before acting.
		Utility.getInstance().setMediaAttachmentState(true);
		// Registered before openAttachment so events from a download started there reach this
		// instance.
		registerDownloadListener();
		openAttachment();
	}
	
	/**
	 * Method for checking whether a local file can be opened
	 * @param fileName Path of local file for opening
	 * @param categary Media type category
	 * @return true if the file exists or if it is of type WEBLINK, SKU or MEDIA_LINK
	 */
	private boolean canOpenAttachment(String fileName,MediaTypesEnum categary) {
		File file = new File(fileName);
		// Links and SKUs need no local file.
		return (file.exists()||categary == MediaTypesEnum.WEBLINK||categary == MediaTypesEnum.SKU ||categary==Attachment.MediaTypesEnum.MEDIA_LINK);
	}

	/**
	 * Method for opening an attachment. 
	 */
	private void openAttachment() {
		//Updating dialog behavior
		createQuitDialog();
		Bundle extras = getIntent().getExtras();
		attachment = (NewAttachment) extras.getParcelable(ATTACHMENT);
		attachmentId = Integer.toString(attachment.getID());
		String fileName = attachment.getFilePath();
		MediaTypesEnum attachmentType = attachment.getFileType();
		// && binds tighter than ||, so a PHOTO always opens, whatever its path. Any other type
		// opens only when its path is non-empty and passes canOpenAttachment.
		if ((fileName != null) && (fileName.length() > 0) && canOpenAttachment(fileName, attachmentType)
				|| (attachmentType == MediaTypesEnum.PHOTO)) {
				// The media state is true only between onCreate or onResume and onStop, so nothing
				// is launched once the screen has stopped.
				if (Utility.getInstance().getMediaAttachmentState())
					takeAction(fileName, attachment.getFileType());
		} else if ((fileName == null) || (fileName != null && fileName.length() == 0)){
			prepareDownload();
		}
		else{
			Utility.getInstance().showToast(this, R.string.error_no_file_exist_storage);
			finish();
		}
	}
	
	/**
	 * Method for handling downloading of files
	 * The method fetches and stores details of the attachment from the local database
	 * If a download of the file is completed, it directly opens the file
	 * If it is not downloaded, and there is no other file currently being downloaded, 
	 * it starts downloading the file
	 * In case - this is not the file being downloaded and there is already a file being 
	 * downloaded, it shows a queued dialog
	 */
	private void prepareDownload(){		
		Cursor attachDetailsCusor = DBAdapter.getInstance(this).getAttachmentDetail(attachmentId);
		boolean isDownloadComplete = false;
		boolean isInDownloadState = false;		
		if(attachDetailsCusor != null && attachDetailsCusor.getCount() > 0){	
			// Cursor columns: 1 name, 2 type, 3 size as a numeric string, 4 message id, 5 complete
			// flag, 6 in-progress flag. Flags greater than 0 count as true.
			oldAttachment = new OldAttachment(attachDetailsCusor.getString(1),MediaTypesEnum.toEnum(attachDetailsCusor.getString(2)), Long.parseLong(attachDetailsCusor.getString(3)), attachDetailsCusor.getString(4));
			isDownloadComplete = attachDetailsCusor.getInt(5) > 0 ? true : false;
			isInDownloadState = attachDetailsCusor.getInt(6) > 0 ? true : false;			
			attachDetailsCusor.close();
		}else{
			// With no database row the message id is empty and both state flags stay false.
			if(attachDetailsCusor != null)
				attachDetailsCusor.close();
			oldAttachment = new OldAttachment(attachment.getFileName(),attachment.getFileType(), attachment.getFileSize(),"");
		}		
		// Storage is checked in this order: availability, free space, then writability. The first
		// failure shows a toast and finishes.
		if(!ExternalStorageHandler.isExternalStorageAvailable()){
			Utility.getInstance().showToast(this, getString(R.string.msg_storage_na));					
			finish();
		}else if(!ExternalStorageHandler.isMemorySizeAvailable(oldAttachment.getFileSize(),true)){							
			Utility.getInstance().showToast(this, getString(R.string.msg_storage_full));	
			finish();
		}else if(!ExternalStorageHandler.isExternalStorageWritable()){
			Utility.getInstance().showToast(this, getString(R.string.msg_storage_nw));					
			finish();
		}else{
			handleDownloadState(isDownloadComplete,isInDownloadState);		
		}
	}
	
	/**
	 * Method for handling different states of the file download
	 * @param isDownloadComplete Flag for whether download completed
	 * @param isInDownloadState Flag for whether file is being downloaded
	 */
	private void handleDownloadState(boolean isDownloadComplete,boolean isInDownloadState){
		// Complete opens or refetches the file. Idle downloads or queues. In progress shows the
		// progress dialog as queued.
		if(isDownloadComplete){
			openLocalOrFetch();
		}else if(!isInDownloadState){
			if(!Utility.getInstance().isNetworkAvailable(this)){					
				// Offline, the empty link makes the callback show the network toast and finish.
				fetchAttachmentPostListener("");
			}else{
				downloadOrQueue();
			}
		}else{
			if(!progressDialog.isShowing()){ 
				progressUpText.setText(getString(R.string.label_dialog_queued));
				progressDialog.show();
			}
		}
	}

	/**
	 * Method for downloading an attachment. In case a local version of the file <br>
	 * exists, it opens the local file, else it starts the download service to fetch <br>
	 * the attachment
	 */
	private void openLocalOrFetch(){
		if(oldAttachment.getFileType() == MediaTypesEnum.WEBLINK||oldAttachment.getFileType() == MediaTypesEnum.SKU){
			fetchAttachmentPostListener(oldAttachment.getFileName());
		}else{ 
			// The file name is the last "/" segment: "a/b/c.jpg" gives "c.jpg", and a name with no
			// "/" is used whole.
			String[] imageURLSplit = oldAttachment.getFileName().split("/");
			String filename;
			if(imageURLSplit.length < 2)
				filename =  oldAttachment.getFileName();
			else
				filename = imageURLSplit[imageURLSplit.length-1];				
			String localFilePath = Utility.getExternalFileDir() + Attachment.getMediaDirectories().get(oldAttachment.getFileType()) + filename;
			File file = new File(localFilePath);
			// A zero-length file counts as not downloaded.
			if(file.exists() && file.length() > 0){ 
				fetchAttachmentPostListener(localFilePath);	
				
			}else if(Utility.getInstance().isNetworkAvailable(this)){
				// This path starts the service without setting the download lock or id.
				Intent service = new Intent(this, DownloadService.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(ATTACHMENT, oldAttachment);
				service.putExtras(bundle);
				startService(service);
			}else{
				fetchAttachmentPostListener("");
			}
		}
	}

	/**
	 * Method for starting downloading process, if there is no file being downloaded already
	 */
	private void downloadOrQueue()	{

		// The download lock is one global flag, so only one download runs at a time and others are
		// queued.
		if(Utility.getInstance().getDownloadLock())
			showQueuedDialog();
		else
			startDownload();
	}
	
	/**
	 * Method for starting downloading of a file
	 */
	private void startDownload(){
		Intent service = new Intent(this, DownloadService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(ATTACHMENT, oldAttachment);
		service.putExtras(bundle);
		startService(service);
		// The database row is reset to neither complete nor in progress. The START event later
		// marks it in progress.
		Utility.getInstance().setDownloadLock(true);
		Utility.getInstance().setDownloadAttachId(attachmentId);
		DBAdapter.getInstance(this).updateDownloadStatus(attachmentId,false,false);
		progressDialog.show();
	}
	
	/**
	 * Method for showing the dialog for an already queued download
	 */
	private void showQueuedDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.label_downloading_queued));
		builder.setTitle(getString(R.string.label_download_title));
		builder.setPositiveButton(getString(R.string.label_dialog_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();		
				finish();
			}
		});
		builder.setNegativeButton(getString(R.string.label_dialog_details), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				downloadLayout.setVisibility(View.VISIBLE);
				progressUpText.setText(getString(R.string.label_dialog_queued));
				progressDialog.show();	
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
		// After the queued dialog, attachmentId follows the download already in progress unless
		// the stored id is the "0" sentinel. Later status writes and the quit dialog then act on
		// that download.
		String downloadAttchId = Utility.getInstance().getDownloadAttchId();
		if(!"0".equals(downloadAttchId)){
			attachmentId = downloadAttchId;
		}
	}
	
	/**
	 * Method for registering the downloading status listener for the activity
	 */
	private void registerDownloadListener() {
		// Clearing every DOWNLOAD listener first leaves this instance as the only receiver of
		// download events.
		EventsListeners.getInstance().unRegisterAllListener(ListinerCategory.DOWNLOAD);
		EventsListeners.getInstance().registerListeners(this, ListinerCategory.DOWNLOAD);
	}

	/**
	 * Call back method for downloading. <br>
	 * An empty value means the attachment could not be fetched.
	 * @param link local path or link of the attachment, or an error status
	 */
	public void fetchAttachmentPostListener(String link) {

		// The network check comes first, so while offline anything but an existing local file
		// toasts and finishes.
		if(!Utility.getInstance().isNetworkAvailable(this) && !(link != null && new File(link).exists())){							
			Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));								
			DBAdapter.getInstance(this).updateDownloadStatus(attachmentId,false,false);		
			finish();
		}else if(link != null && link.equalsIgnoreCase("FILE_NOT_FOUND")){					
			Utility.getInstance().showToast(this, getString(R.string.warning_attach_not_available));			
			DBAdapter.getInstance(this).updateDownloadStatus(attachmentId,false,false);
			finish();
		}else if(link != null && link.equalsIgnoreCase("INSUFFICIENT_SPACE")){				
			Utility.getInstance().showToast(this, getString(R.string.msg_no_space));			
			DBAdapter.getInstance(this).updateDownloadStatus(attachmentId,false,false);
			finish();
		}else if(link != null && link.equalsIgnoreCase("GENERAL_EXCEPTION")){										
			DBAdapter.getInstance(this).updateDownloadStatus(attachmentId,false,false);
			Cursor cursorMessage = DBAdapter.getInstance(this).getMessageDetail(oldAttachment.getMessageID());
			// Column 7 of the message row is its timestamp. Its age against the current time picks
			// which processing toast is shown.
			Long oldTimeStamp = 0L;
			try {
				if(cursorMessage != null && cursorMessage.getCount() > 0)
					oldTimeStamp = Date.parse(Utility.getInstance().formatTimestamp(cursorMessage.getString(7) ,this));
			} catch (IllegalArgumentException e) {
				DebugHelper.printErrorLog("AttachmentsView", "Invalid message timestamp");
			} finally {
				if(cursorMessage != null)
					cursorMessage.close();
			}
			if(((System.currentTimeMillis() - oldTimeStamp)) < 3600L * 1000L){
				Utility.getInstance().showToast(this, getString(R.string.msg_media_processing));
			}else{
				Utility.getInstance().showToast(this, getString(R.string.msg_media_processing_general_exception));
			}
			finish();
		}else if(link != null && !"".equals(link)){
			// Marks the row complete, then HIDE closes this screen's dialogs before the file is
			// opened.
			DBAdapter.getInstance(this).updateDownloadStatus(attachmentId,true,false);
			EventsListeners.getInstance().broadCastEvent(ListinerCategory.DOWNLOAD, ChangeEvents.HIDE, null);
			if(Utility.getInstance().getMediaAttachmentState())
				takeAction(link, oldAttachment.getFileType());		
		}else{
			// A null or empty link resets the row and leaves the screen open.
			DBAdapter.getInstance(this).updateDownloadStatus(attachmentId,false,false);
		}
	}

	/**
	 * Plays media (audio or video)
	 * @param filePath path of file to be played
	 * @param event identifies the action audio or video
	 */
	private void playMedia(final String filePath ,final int event){
		boolean isExternalPlayer = AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(),"isExternalPlayer", false);
		// Paths starting with "http", including "https", are treated as remote.
		boolean isLocalFile = !(filePath.startsWith("http"));
		// Auto-download is on when the "downloadOptions" preference is false.
		boolean isAutoDownload = !AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(),"downloadOptions", false);

		Intent intent;		
		if(isExternalPlayer){
			// The built-in audio service is stopped so it does not keep playing beside the
			// external player.
			if(MediaService.getInstance()!=null)
				MediaService.getInstance().stopSelf();
			intent = new Intent(Intent.ACTION_VIEW);
			
		}else{
			intent = (event == 1)? new Intent(this, VideoPlayerActivity.class) : new Intent(this, MediaService.class);
		}

		//checks whether the file is local or not
		if(isAutoDownload || isLocalFile){
			File file = new File(filePath);
			//Intent to be used for audio player service
			intent.putExtra(IntentLabels.MEDIA_FILE_PATH.getKey(), Uri.fromFile(file));				
			//Intent to be used by other apps
			intent.setDataAndType(Uri.fromFile(file),mediaTypeName(event) + "/*");
		}else{
			intent.putExtra(IntentLabels.MEDIA_FILE_PATH.getKey(), Uri.parse(filePath));	
			//Intent to be used by other apps
			intent.setDataAndType(Uri.parse(filePath),mediaTypeName(event) + "/*");
		}
		intent.putExtra(IntentLabels.MEDIA_FILE_NAME.getKey(), attachment.getDisplayFileName());
		
			launchMediaIntent(event,isExternalPlayer, intent);
	}

	/**
	 * Launches a media player service
	 * @param event identifies the action audio or video
	 * @param isExternalPlayer checks which player is selected in settings
	 * @param intent intent to launch the service
	 */
	private void launchMediaIntent(final int event,boolean isExternalPlayer, Intent intent){		
		// Built-in audio runs as MediaService. A running instance is stopped first so the new file
		// is started fresh. Video or any external player is launched as an activity.
		if(event == 0 && !isExternalPlayer){
			if(MediaService.getInstance() != null){
				MediaService.getInstance().stopSelf();
				startService(intent);
			}else{
				startService(intent);
			}
		}else{			
			startActivity(intent);
		}
	}

	/**
	 * Method for opening WebView with an URL
	 * @param url Link to be opened
	 */
	public void showWebView(String url){
		// finish only marks the activity to close, so the browser launch below still runs.
		finish();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Call when the activity is resumed
	 */
	@Override
	public void onResume()
	{
		Utility.getInstance().setMediaAttachmentState(true);
		super.onResume();
		((MessageApplication)this.getApplicationContext()).checkForUpdates(this, false);
	}	
	
	/**
	 * Method for updating details while downloading
	 * @param details
	 * Explanation of the format of details array: 
	 * -----------------------------------------------------------------
	 * Array Index  -  Description    	Example
	 * -----------------------------------------------------------------
	 * 		0		Converted size			1.0 MB
	 * 		1		Total Size				5.0  GB
	 * 		2		Converted Percentage	50%
	 * 		3		Download Status			(Preparing to download...)
	 */
	public void updateTheDownloadingDetails(String[] details)
	{
		// A non-null details array needs at least four elements.
		if (details != null)
		{		
			// For {"1.0 MB", "5.0 GB", "50%", "Downloading"} this gives "1.0 MB of 5.0 GB (50%)".
			String down = details[0] + " of " + details[1] + " (" + details[2] + ")";
			// Concatenating with "" turns a null status into the text "null" instead of a null
			// string.
			String up = "" + details[3];
			Message message = new Message();
			Bundle messageBundle = new Bundle();
			messageBundle.putString("line1", down);
			messageBundle.putString("line2", up);
			message.setData(messageBundle);
			updateHandler.sendMessage(message);
		}
		else
		{
			DebugHelper.printErrorLog("GroupResponseData", "Details are null");
		}
	}

	/**
	 * Method for creating the dialog confirming to quit the download
	 */
	private void createQuitDialog(){	

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(getString(R.string.confirm_confirm_download_quit)).setCancelable(false).setPositiveButton(getString(R.string.label_dialog_yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) {
				// Yes: KILL stops the running download. Clearing the lock and setting the id to
				// "0" stops later downloads from being queued behind it.
				EventsListeners.getInstance().broadCastEvent(ListinerCategory.DOWNLOAD	,ChangeEvents.KILL, null);
				progressDialog.dismiss();
				DBAdapter.getInstance(AttachmentsView.this).updateDownloadStatus(attachmentId,false,false);
				Utility.getInstance().setDownloadLock(false);
				Utility.getInstance().setDownloadAttachId("0");
				finish();
			}
		}).setNegativeButton(getString(R.string.label_dialog_no), new DialogInterface.OnClickListener()
		{			
			public void onClick(DialogInterface dialog, int which) {
				// No: returns to the progress dialog that was cancelled to open this one.
				dialog.cancel();
				progressDialog.show();
			}
		});
		confirmDialog = b.create();
	}
	
	@Override
	public void addBackgroundTasks() {
	}
	
	/**
	 * Method for showing the dialog on stopping the download
	 */
	private void showConfirmDialog() {		
		if(null != confirmDialog && !confirmDialog.isShowing())			
			confirmDialog.show();	
	}
	
	/**
	 * Call back method for when the activity is stopped
	 */
	@Override
	public void onStop(){
		// Cleared before anything else so late download callbacks do not launch media. The dialogs
		// are dismissed before finish so their windows are closed.
		Utility.getInstance().setMediaAttachmentState(false);
		super.onStop();
		if(null != progressDialog && progressDialog.isShowing())
			progressDialog.dismiss();
		if(null != confirmDialog && confirmDialog.isShowing())
			confirmDialog.dismiss();
		finish();		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.download_ok_btn:
			progressDialog.dismiss();
			finish();
			break;
		case R.id.download_stop_btn:
			showConfirmDialog();
			break;
		case R.id.download_restart_btn:
			restartDownload();
			break;
		}
	}

	/**
	 * Method for restarting a download
	 */
	private void restartDownload(){
		// Restart kills the current download and starts the same attachment again. The lock is
		// left as it is.
		EventsListeners.getInstance().broadCastEvent(ListinerCategory.DOWNLOAD, ChangeEvents.KILL, null);
		Intent service = new Intent(this, DownloadService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(ATTACHMENT, oldAttachment);
		service.putExtras(bundle);
		startService(service);
	}

	/**
	 * Method for handling download events received from the listener
	 */
	@Override
	public void broadCastEvent(ListinerCategory category, ChangeEvents events, Bundle bundle) {
		if (category == ListinerCategory.DOWNLOAD) {
			if (events == ChangeEvents.STATUS) {
				Long progress = bundle.getLong("progress",0);
				String[] message = bundle.getStringArray("details");
				// The long progress value is truncated to an int for the bar.
				progressBar.setProgress(progress.intValue());
				updateTheDownloadingDetails(message);
			} else if (events == ChangeEvents.DONE) {	
				// DONE releases the lock and resets the id before the result is handled on the UI
				// thread, which shows toasts and starts activities.
				Utility.getInstance().setDownloadLock(false);
				Utility.getInstance().setDownloadAttachId("0");
				final String path = bundle.getString("path");	
				this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						fetchAttachmentPostListener(path);			
					}
				});
			} else if (events == ChangeEvents.START) {
				Utility.getInstance().setDownloadLock(true);
				DBAdapter.getInstance(this).updateDownloadStatus(attachmentId,false,true);
			} else if (events == ChangeEvents.FAIL){
				// FAIL releases the lock but leaves the stored download id unchanged.
				Utility.getInstance().setDownloadLock(false);				
				DBAdapter.getInstance(this).updateDownloadStatus(attachmentId,false,false);
			} else if (events == ChangeEvents.HIDE){
				if(null != progressDialog && progressDialog.isShowing())
					progressDialog.dismiss();
				if(null != confirmDialog && confirmDialog.isShowing())
					confirmDialog.dismiss();
			}
		}	
	}

	/**
	 * Call back method for taking action on an attachment based on its type
	 */
	public void takeAction(String fileName,MediaTypesEnum categoryEnum){	

		Intent intent = new Intent();
		
		switch (categoryEnum) {
		case PHOTO:
			startImageSwapActivity(attachment);
			break;
		case AUDIO:
			// Type code 0 means audio and 1 means video, as mediaTypeName expects.
			finishWithResult(fileName, intent, 0);		
			break;
		case VIDEO:				
			finishWithResult(fileName, intent, 1);				
			break;		
		case WEBLINK:
			showWebView(fileName);
			break;
		case SKU:
			openProductDetail(fileName);
			break;
		case MEDIA_LINK:
				openMediaLink();
				break;
		default:			
			finish();
			break;
		}		
	}

	
	/**
	 * Method for opening a media link 
	 */
	private void openMediaLink(){
		finish();		 
		if(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_MEDIA_LINKS")){			
			// Example: a SHORT_APP_NAME of "Abc" gives the action "abcmedia.messaging.links".
			String mediaLinkPackage = FunctionalityReader.getInstance().getConstantStringValue("SHORT_APP_NAME").toLowerCase() + "media.messaging.links";	
			Intent intent = new Intent(mediaLinkPackage);		
			try{
				intent.putExtra("member_id", Utility.getInstance().getPrimaryMemberId());
				intent.putExtra("media_link_id", attachment.getFileName());
				intent.putExtra("attachment_type", attachment.getUniqueName());	
				startActivity(intent);
			}catch(ActivityNotFoundException x){
				// Puts the MEDIA_LINK_APP name in place of the wildcard in the message.
				Toast.makeText(this, getString(R.string.no_media_app).replace(getString(R.string.app_name_wild_card), 
						FunctionalityReader.getInstance().getConstantStringValue("MEDIA_LINK_APP")), Toast.LENGTH_SHORT).show();				
			}
		} else {
			Toast.makeText(this, getString(R.string.no_media_link_supported), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Method for opening a product detail
	 * @param fileName SKU of the product
	 */
	private void openProductDetail(String fileName){
		finish();
		Intent intent = new Intent(this, ProductDetail.class);		
		intent.putExtra("SKU", fileName);
		startActivity(intent);
		
	}
	/**
	 * Plays the media and finishes with a result
	 * @param fileName path of the audio or video file
	 * @param intent intent
	 * @param type 0 for audio, 1 for video
	 */
	private void finishWithResult(final String fileName,Intent intent,final int type)	{
		// Playback starts before the result is set and the activity finishes.
		playMedia(fileName, type);
		intent.putExtra(IntentLabels.MEDIA_FILE_PATH.getKey(), fileName);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Filters a list of recently received attachments on the basis of their type
	 * @param type attachment type
	 * @param currentAttachment current selected type
	 * @return filtered list of recent attachments of the demanded type 
	 */
	private List<NewAttachment> filterAttachmentsByType(MediaTypesEnum type,NewAttachment currentAttachment){
		// This local hides the attachment field inside this method.
		NewAttachment attachment;	
		ArrayList<NewAttachment> filteredList = null;
		//Retrieving list of recent attachments
		ArrayList<NewAttachment> attachments = (ArrayList<NewAttachment>)ExtendedDataHolder.getInstance().getExtra("filteredFollowersList");
		// Returns null when the held list is missing or empty.
		if((null != attachments) && (!attachments.isEmpty())){
			filteredList = new ArrayList<NewAttachment>();
			int imageNumber = 0;
			Iterator<NewAttachment> iterator = attachments.iterator();
			//Selecting attachments of demanded type from the list 
			while (iterator.hasNext()) {
				attachment = iterator.next();	
				if(attachment.getFileType() == type && !attachment.isBroken()){			
					// imageNumber always equals the list size here, so this appends.
					filteredList.add(imageNumber, attachment);
					//Retrieving index of currently selected attachment
					if(attachment.getID() == currentAttachment.getID() && attachment.getFilePath().equals(currentAttachment.getFilePath()))
						selectedIndex = imageNumber;
					imageNumber++;
				}
			}
		}
		return filteredList;
	}
	
	/**
	 * Called for starting ImageSwap Activity
	 */
	public void startImageSwapActivity(NewAttachment selectedAttachment){
		if(selectedAttachment.isBroken()){
			Utility.getInstance().showToast(this, R.string.error_no_file_exist_storage);
			finish();
		}else{
			Bundle bundle = new Bundle();
			//Putting list of attachments to be used in ImageSwap view
			ExtendedDataHolder.getInstance().putExtra("images",(ArrayList<NewAttachment>)filterAttachmentsByType(MediaTypesEnum.PHOTO,selectedAttachment));
			//Putting index of currently selected attachment
			bundle.putInt("selectedImageIndex", selectedIndex);
			Intent intent = new Intent(this, ImageSwapAttachment.class);
			//Keeping the image swap activity out of the history stack
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void setButtonListeners() {
		
		okButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		restartButton.setOnClickListener(this);
	}
	
	/**
	 * Identifies nature of for media type
	 * @param type integer
	 * @return audio or video as per the integer value
	 */
	private String mediaTypeName(final int type){
		// Any value other than 0 maps to "video".
		return (type == 0)? "audio" : "video";
	}	
}
