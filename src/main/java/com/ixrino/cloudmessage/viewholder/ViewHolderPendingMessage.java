/*
 * Binds a message from the outbox to a row that shows its upload state. The status code is
 * compared against PendingMessage.PendingMessageStatus ordinals to choose several things: the
 * status text, whether the sent date shows, whether the attachment progress block shows, and
 * whether the preparing spinner shows. Live upload figures come from two shared sources. The byte
 * count comes from the application's outbox upload helper, and the start time comes from a stored
 * preference, so every uploading row reads the same global counters. initComponents must run
 * before updateView so that all view fields are filled.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.services.OutboxService;
import com.ixrino.cloudmessage.utils.Utility;
import com.mobile.emojis.view.RichTextView;

public class ViewHolderPendingMessage extends ViewHolder {
	/**
	 * The view instance of the message item
	 */
	private View            rowView;

	private TextView        sentDateView;

	private RichTextView        subjectTextView;

	/**
	 * The message icon
	 */
	private ImageView       icon;

	/**
	 * Shows the upload time text returned by getAttUploadTime.
	 */
	private TextView     uploadTime;

	/**
	 * Shows attachment upload progress as a percentage.
	 */
	private ProgressBar     progressBar;

	/**
	 * Shows the text returned by getAttUploadProgress.
	 */
	private TextView uploadProgress;

	/**
	 * Spinner shown only while attachments are being prepared.
	 */
	private ProgressBar     preparingProgress;

	/**
	 * Shows either the humanised status or the outbox error label.
	 */
	private TextView        status;

	public ViewHolderPendingMessage(Context context, View view) {
		super(context, view);

	}

	/**
	 * Initialize all the components of layout
	 */
	@Override
	protected void initComponents(View v) {
		super.initComponents(v);
		this.rowView = v;
		// Get all UI components like button,image,text view in the layout
		subjectTextView = (RichTextView) rowView.findViewById(R.id.subject);

		sentDateView = (TextView) rowView.findViewById(R.id.date);

		icon = (ImageView) rowView.findViewById(R.id.icon);

		status = (TextView) rowView.findViewById(R.id.status);

		uploadProgress = (TextView) rowView.findViewById(R.id.msg_upload_progress);

		uploadTime = (TextView) rowView.findViewById(R.id.msg_upload_time);

		progressBar = (ProgressBar) rowView.findViewById(R.id.attachments_progress_bar);

		preparingProgress = (ProgressBar) rowView.findViewById(R.id.pb_preparing);
	}

	@Override
	public void updateView(BaseModel object) {

		final PendingMessage pendingMessage = (PendingMessage) object;
		if (pendingMessage != null) {
			// The icon is hidden for every pending message.
			icon.setVisibility(View.GONE);
			//set visibility of attachments' progress bar
			if (pendingMessage.getStatus() == PendingMessage.PendingMessageStatus.UPLOADING_ATTACHMENTS.ordinal()) {
				// While uploading, progress is computed from the service-wide uploaded byte count,
				// not from a per-message count.
				progressBar.setProgress(pendingMessage.getUploadPercentage(getServiceBytesUploaded()));

				uploadProgress.setText(pendingMessage.getAttUploadProgress(getServiceBytesUploaded()));

				uploadTime.setText(pendingMessage.getAttUploadTime(getServiceBytesUploaded(), getUploadStartTime()));

				setAttachmentsVisibility(View.VISIBLE);
			}
			else if (pendingMessage.getAttSize() > 0) {
				setAttachmentsVisibility(View.VISIBLE);
				// A message that has attachments but is not uploading is shown with zero bytes
				// uploaded and a zero start time.
				progressBar.setProgress(pendingMessage.getUploadPercentage(0));
				uploadProgress.setText(pendingMessage.getAttUploadProgress(0));
				uploadTime.setText(pendingMessage.getAttUploadTime(0, 0));
			}
			else if(pendingMessage.getAttSize() == 0){
				setAttachmentsVisibility(View.GONE);
			}

			// A null or empty subject falls back to the "no subject" label.
			String subject = (pendingMessage.getData()
			                                .getSubject() != null) && (pendingMessage.getData()
			                                                                         .getSubject()
			                                                                         .length() != 0) ? pendingMessage.getData()
			                                                                                                         .getSubject()
			                                                                                                                                                                                                                                                                                                                 : getContext().getResources()
			                                                                                                                                                                                                                                                                                                                               .getString(R.string.label_no_subject);
			subjectTextView.setText(subject);

			sentDateView.setText(Utility.getInstance()
			                            .formatTimestamp(pendingMessage.getData()
			                                                           .getTimestamp(), getContext()));
			// Any status whose ordinal is above SENT counts as an error and shows the generic
			// outbox error text.
			if (pendingMessage.getStatus() > PendingMessage.PendingMessageStatus.SENT.ordinal()) {
				status.setText(getErrorString());
			}
			else if ((pendingMessage.getStatus() == PendingMessage.PendingMessageStatus.UPLOADING_ATTACHMENTS.ordinal()) ||
			         (pendingMessage.getStatus() == PendingMessage.PendingMessageStatus.PREPARING_ATTACHMENTS.ordinal())) {
				// Counts the attachment in progress, so one is added to the uploaded count. For
				// example, with 1 of 3 uploaded the text is the humanised status, then "2", then
				// the "of" label, then "3".
				status.setText(PendingMessage.getObHumanizedStatus()
				                             .get(PendingMessage.PendingMessageStatus.get(pendingMessage.getStatus())) + (pendingMessage.getUploadedAttCount() + 1) + getContext().getString(R.string.label_of) + pendingMessage.getData()
				                                                                                                                                                                                                 .getMessageAttachments()
				                                                                                                                                                                                                 .size());
			}
			else {
				status.setText(PendingMessage.getObHumanizedStatus()
				                             .get(PendingMessage.PendingMessageStatus.get(pendingMessage.getStatus())));
			}
			status.setVisibility(View.VISIBLE);

			// The sent date appears only when the status is exactly SENT.
			sentDateView.setVisibility((pendingMessage.getStatus() == PendingMessage.PendingMessageStatus.SENT.ordinal()) ? View.VISIBLE : View.GONE);
			// Decides the final visibility of the attachment block: it is shown only while
			// uploading, whatever the branches above set.
			setAttachmentsVisibility(pendingMessage.getStatus() == PendingMessage.PendingMessageStatus.UPLOADING_ATTACHMENTS.ordinal() ? View.VISIBLE : View.GONE);
			preparingProgress.setVisibility(pendingMessage.getStatus() == PendingMessage.PendingMessageStatus.PREPARING_ATTACHMENTS.ordinal() ? View.VISIBLE : View.GONE);

		}
	}

	protected long getUploadStartTime() {
		// The start time is a long preference keyed by the OutboxService class name.
		return AppPreference.getInstance()
		                    .getLong(getContext(), OutboxService.class.getName());
	}

	/**
	 * Set the visibility of attachments' progress bar
	 * @param visibility visibility
	 */
	private void setAttachmentsVisibility(int visibility) {
		progressBar.setVisibility(visibility);
		uploadProgress.setVisibility(visibility);
		uploadTime.setVisibility(visibility);
	}

	/**
	 * Get the error string
	 * @return error string
	 */
	protected String getErrorString() {
		return getContext().getString(R.string.label_outbox_error);
	}

	/**
	 * Get the number of bytes uploaded
	 * @return bytes uploaded
	 */
	protected long getServiceBytesUploaded() {
		// Requires the application context to be a MessageApplication; otherwise the cast fails.
		return ((MessageApplication) MessageApplication.getMessageApplicationContext()).getAmazonUtilsForOutbox()
		                                                                               .getBytesUploaded();
	}

	/**
	 * @return the sentDateView
	 */
	public TextView getSentDateView() {
		return sentDateView;
	}

	/**
	 * @return the subjectTextView
	 */
	public TextView getSubjectTextView() {
		return subjectTextView;
	}

	/**
	 * @param subjectTextView the subjectTextView to set
	 */
	public void setSubjectTextView(RichTextView subjectTextView) {
		// Swapping a view only changes where later updateView calls write; nothing is rebound
		// straight away.
		this.subjectTextView = subjectTextView;
	}

	/**
	 * @param sentDateView the sentDateView to set
	 */
	public void setSentDateView(TextView sentDateView) {
		this.sentDateView = sentDateView;
	}

	/**
	 * @return the status
	 */
	public TextView getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(TextView status) {
		this.status = status;
	}

	/**
	 * @return the uploadTime
	 */
	public TextView getUploadTime() {
		return uploadTime;
	}

	/**
	 * @param uploadTime the uploadTime to set
	 */
	public void setUploadTime(TextView uploadTime) {
		this.uploadTime = uploadTime;
	}

	/**
	 * @return the uploadProgress
	 */
	public TextView getUploadProgress() {
		return uploadProgress;
	}

	/**
	 * @param uploadProgress the uploadProgress to set
	 */
	public void setUploadProgress(TextView uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	/**
	 * @return the progressBar
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * @param progressBar the progressBar to set
	 */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * @return the icon
	 */
	public ImageView getIcon() {
		return icon;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(ImageView icon) {
		this.icon = icon;
	}

	/**
	 * @return the rowView
	 */
	public View getRowView() {
		return rowView;
	}

	/**
	 * @param rowView the rowView to set
	 */
	public void setRowView(View rowView) {
		this.rowView = rowView;
	}

	/**
	 * @return the preparingProgress
	 */
	public ProgressBar getPreparingProgress() {
		return preparingProgress;
	}

	@Override
	public void onClick(View v) {
	}

}
