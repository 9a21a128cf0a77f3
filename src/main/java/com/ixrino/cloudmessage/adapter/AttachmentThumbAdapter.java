/*
 * Shows attachments in a RecyclerView as thumbnails, and for the ui_attachment_row layout also
 * name, duration and a selection tick. Each bind picks a thumbnail source by media type: a local
 * file, an async video frame loader, a presigned or generated attachment URL, or a fixed drawable,
 * then sets a broken or play label over it. A row tap either broadcasts an EDIT_ATTACHMENT event
 * or opens AttachmentsView with the whole list, depending on editMode when the tap happens.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.HttpMethod;
import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.AttachmentsView;
import com.ixrino.cloudmessage.observable.ChangeEvents;
import com.ixrino.cloudmessage.observable.EventsListeners;
import com.ixrino.cloudmessage.observable.ListinerCategory;
import com.ixrino.cloudmessage.utils.AmazonUtils;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.ImageLoadingUtility;
import com.ixrino.cloudmessage.utils.Utility;
import com.ixrino.cloudmessage.viewholder.AttachmentThumbViewHolder;
import com.renleTro.fileExplorer.listeners.LoadingCompleteListener;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.renleTro.fileExplorer.synchronousTasks.AsyncLoader;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.renleTro.fileExplorer.utilities.FileExplorerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentThumbAdapter extends RecyclerView.Adapter<AttachmentThumbViewHolder> {

    /**
     * Read inside the click listener when a row is tapped, not at bind time, so toggling it
     * changes what taps do on rows already bound without a rebind.
     */
    private boolean editMode;
    private Context context;
    private List<NewAttachment> attachments;
    private int layoutId;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public AttachmentThumbAdapter(Context context, List<NewAttachment> attachments, int layout) {
        this.context = context;
        this.attachments = attachments;
        this.layoutId = layout;
    }

    @Override
    public AttachmentThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new AttachmentThumbViewHolder(v);
    }

    /**
     * Replaces the list reference and redraws every row; a null list shows zero rows because
     * getItemCount guards it.
     */
    public void updateItems(List<NewAttachment> attachments) {
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final AttachmentThumbViewHolder holder, int position) {
        final NewAttachment att = attachments.get(position);
        bindThumb(holder, att);
        // Name, duration and tick are filled only for this layout; any other layout gets just the
        // thumbnail and label.
        if (layoutId == R.layout.ui_attachment_row) {
            bindDetails(holder, att);
        }

        // A new listener is set on each bind so it captures the attachment of the position being
        // bound.
        holder.getBaseView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode) {
                    editAttachment(att);
                } else {
                    openAttachment(att);
                }
            }
        });
    }

    private void bindDetails(AttachmentThumbViewHolder holder, NewAttachment att) {
        holder.getAttachmentName().setText(att.getDisplayFileName());
        // The text is the duration label followed directly by the media duration value, and it is
        // shown only for AUDIO and VIDEO.
        holder.getAttachmentDuration().setText(context.getString(R.string.label_duration) + att.getMediaDuration());
        holder.getTickMarker().setVisibility(att.getSelection() ? View.VISIBLE : View.GONE);
        holder.getAttachmentDuration().setVisibility(att.getFileType() == Attachment.MediaTypesEnum.AUDIO
                || att.getFileType() == Attachment.MediaTypesEnum.VIDEO ? View.VISIBLE : View.GONE);
    }


    private void bindThumb(AttachmentThumbViewHolder holder, NewAttachment att) {

        // Types are compared by ordinal; a type matching none of these six branches sets no
        // thumbnail here, so the image view keeps what it showed before.
        if (att.getFileType().ordinal() == Attachment.MediaTypesEnum.VIDEO.ordinal()) {
            loadVideoThumb(holder, att);
        } else if (att.getFileType().ordinal() == Attachment.MediaTypesEnum.PHOTO.ordinal()) {
            loadPhotoThumb(holder, att);
        } else if (att.getFileType().ordinal() == Attachment.MediaTypesEnum.SKU.ordinal()) {
            setSkuThumb(holder);
        } else if (att.getFileType().ordinal() == Attachment.MediaTypesEnum.WEBLINK.ordinal()) {
            setLinkThumb(holder);
        } else if (att.getFileType().ordinal() == Attachment.MediaTypesEnum.AUDIO.ordinal()) {
            setAudioThumb(holder);
        } else if (att.getFileType().ordinal() == Attachment.MediaTypesEnum.MEDIA_LINK.ordinal()) {
            loadMediaLinkThumb(holder, att);
        }
        bindLabel(holder, att);
    }

    private void bindLabel(AttachmentThumbViewHolder holder, NewAttachment att) {
        // Broken is checked first, so a broken video shows the broken icon instead of the play
        // icon.
        if (att.isBroken()) {
            holder.getAttachmentLabel().setImageResource(R.drawable.icn_broken);
            holder.getAttachmentLabel().setVisibility(View.VISIBLE);
        } else if (att.getFileType() == Attachment.MediaTypesEnum.VIDEO) {
            holder.getAttachmentLabel().setImageResource(R.drawable.ic_play_video);
            holder.getAttachmentLabel().setVisibility(View.VISIBLE);
        } else {
            holder.getAttachmentLabel().setVisibility(View.GONE);
        }
    }

    private void setAudioThumb(AttachmentThumbViewHolder holder) {
        holder.getAttachmentThumb().setImageResource(R.drawable.ic_thumb_audio);
    }

    private void setLinkThumb(AttachmentThumbViewHolder holder) {
        holder.getAttachmentThumb().setImageResource(R.drawable.ic_thumb_link);
    }

    private void setSkuThumb(AttachmentThumbViewHolder holder) {
        holder.getAttachmentThumb().setImageResource(R.drawable.ic_thumb_sku);
    }

    private void loadMediaLinkThumb(AttachmentThumbViewHolder holder, NewAttachment att) {
        // Media links are never read from disk: a GET URL presigned against the media bucket,
        // valid until the AmazonUtils cache threshold time, is built on each bind and loaded at 96
        // by 96 with the media-link drawable as placeholder.
        String attUrl = Utility.getInstance().getAWSInstance().generatePresignedUrl(BuildConfigrations.getInstance().getMediaBucketUrl(),
                att.getFilePath(),
                AmazonUtils.getCacheThresholdTime(), HttpMethod.GET).toString();
        ImageLoadingUtility.INSTANCE.loadImageWithUrl(attUrl, 96, 96, holder.getAttachmentThumb(),
                R.drawable.ic_thumb_medialink);
    }

    private void loadPhotoThumb(AttachmentThumbViewHolder holder, NewAttachment att) {
        // A file existing at the attachment's path is preferred; otherwise the remote thumbnail is
        // fetched.
        File photoFile = new File(att.getFilePath());
        if (photoFile.exists()) {
            loadFileThumb(holder, photoFile, R.drawable.ic_thumb_photo);
        } else {
            loadPhotoFromUrl(holder, att);
        }
    }

    private void loadPhotoFromUrl(AttachmentThumbViewHolder holder, NewAttachment att) {
        // The remote thumbnail name comes from inserting thumb/ after the type's media folder in
        // the file name, taking that without its extension and appending .jpeg, so thumbnails are
        // requested as JPEG whatever the original format.
        String attUrl = AmazonUtils.createAttachmentUrl(context,
                null,
                false,
                att.getFileType(),
                FileExplorerUtils.INSTANCE.getFileNameWithoutExtension(att.getFileName().replace(Attachment.getMediaFolders().get(att.getFileType()),
                        Attachment.getMediaFolders().get(att.getFileType()) + "thumb/")) + ".jpeg").toString();
        ImageLoadingUtility.INSTANCE.loadImageWithUrl(attUrl, 96, 96, holder.getAttachmentThumb(),
                R.drawable.ic_thumb_photo);
    }

    private void loadFileThumb(AttachmentThumbViewHolder holder, File file, int placeHolder) {
        ImageLoadingUtility.INSTANCE.loadImageWithFile(file, 96, 96, holder.getAttachmentThumb(), placeHolder);
    }

    private void loadVideoThumb(AttachmentThumbViewHolder holder, NewAttachment att) {

        // Video tries three sources in order: a cached file in the thumbnail directory, then frame
        // loading from a non-empty local path, then the remote JPEG thumbnail when the path is
        // null or empty.
        File thumbFile = new File(FileExplorerUtils.INSTANCE.getThumbnailFileDir(MessageApplication.getMessageApplicationContext(),
                att.getFileName()));
        if (thumbFile.exists()) {
            loadFileThumb(holder, thumbFile, R.drawable.ic_thumb_video);
        } else {
            if (att.getFilePath() != null && att.getFilePath().length() > 0) {
                loadVideoAsync(holder, att);
            } else {
                loadVideoFromUrl(holder, att);
            }
        }
    }

    private void loadVideoFromUrl(AttachmentThumbViewHolder holder, NewAttachment att) {
        String attUrl = AmazonUtils.createAttachmentUrl(context,
                null,
                false,
                att.getFileType(),
                FileExplorerUtils.INSTANCE.getFileNameWithoutExtension(att.getFileName().replace(Attachment.getMediaFolders().get(att.getFileType()),
                        Attachment.getMediaFolders().get(att.getFileType()) + "thumb/")) + ".jpeg").toString();

        ImageLoadingUtility.INSTANCE.loadImageWithUrl(attUrl, 96, 96, holder.getAttachmentThumb(),
                R.drawable.ic_thumb_video);
    }

    private void loadVideoAsync(AttachmentThumbViewHolder holder, NewAttachment att) {
        // Precondition: the adapter's context must implement LoadingCompleteListener or this cast
        // throws ClassCastException; the loader fills the thumb view at size 96 with the video
        // drawable as placeholder.
        new AsyncLoader(context, att.getFilePath(), att.getFileName(),
                holder.getAttachmentThumb(),
                96, (LoadingCompleteListener) context,
                MessageApplication.getMessageApplicationContext().getPackageName(),
                R.drawable.ic_thumb_video).execute();
    }

    private void openAttachment(NewAttachment att) {
        Intent intentAttachmentsView = new Intent(context, AttachmentsView.class);
        // The tapped attachment travels as a Parcelable extra while the full list goes through
        // ExtendedDataHolder under filteredFollowersList; the list must be an ArrayList at runtime
        // for this cast to succeed.
        intentAttachmentsView.putExtra("attachment", (Parcelable) att);
        ExtendedDataHolder.getInstance().putExtra("filteredFollowersList", (ArrayList) attachments);
        context.startActivity(intentAttachmentsView);
    }

    private void editAttachment(NewAttachment attachment) {
        Bundle data = new Bundle();
        data.putParcelable("attachment", attachment);
        // Editing is handed to whatever listeners are registered for EDIT_ATTACHMENT with the EDIT
        // event; the adapter does not change its own list here.
        EventsListeners.getInstance().broadCastEvent(ListinerCategory.EDIT_ATTACHMENT, ChangeEvents.EDIT, data);
    }

    @Override
    public int getItemCount() {
        return attachments == null ? 0 : attachments.size();
    }
}
