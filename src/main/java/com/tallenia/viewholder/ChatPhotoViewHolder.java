/*
 * Shows photo messages in the chat message row. After the base bindings it loads the media
 * thumbnail into a rounded image with Glide and starts a background download of the full media. It
 * shows a progress bar while the media is pending and hides the text body. A status button shows a
 * broken icon when the media has failed, and subclasses override loadData to change how the media
 * is loaded.
 */
package com.tallenia.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.tallenia.R;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.listener.SimpleClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.ChatPhotoMessage;
import com.tallenia.utils.RoundedImageView;

public class ChatPhotoViewHolder extends ChatViewHolder {

    private RoundedImageView photo;
    private ProgressBar progress;
    private ImageView playVideo;

    public ChatPhotoViewHolder(Context context, View itemView, RecyclerOnClickListener onClickListener, RecyclerOnLongClickListener onLongClickListener, SimpleClickListener simpleClickListener) {
        super(context, itemView, onClickListener, onLongClickListener, simpleClickListener);
    }

    @Override
    public void updateView(int position, BaseObject model) {
        super.updateView(position, model);
        loadData(model);
    }

    /**
     * Called by updateView after the base class has bound the time, name, avatar and reactions.
     * Hiding the message view here overrides the text the base class set.
     */
    protected void loadData(BaseObject model) {
        ChatPhotoMessage chatPhotoMessage = (ChatPhotoMessage) model;
        loadPhoto(chatPhotoMessage);
        downloadMedia(chatPhotoMessage);
        getProgress().setVisibility(chatPhotoMessage.getMedia().isPending() ? View.VISIBLE : View.GONE);
        getMessage().setVisibility(View.GONE);
        updateStatusBtn(chatPhotoMessage);
    }

    private void loadPhoto(ChatPhotoMessage chatPhotoMessage) {
        // The thumbnail is center-cropped and decoded at 500 by 500 pixels, with a placeholder
        // shown until it arrives.
        Glide.with(getContext())
                .load(chatPhotoMessage.getMedia().getThumbnail())
                .centerCrop()
                .override(500, 500)
                .placeholder(R.drawable.media_thumbnail)
                .into(getPhoto());
    }

    private void downloadMedia(ChatPhotoMessage chatPhotoMessage) {
        // This only fetches the full media into Glide's cache. The returned future is never waited
        // on, so binding is not blocked.
        Glide.with(getContext())
                .downloadOnly()
                .load(chatPhotoMessage.getMedia().getMediaUri())
                .submit();
    }

    protected void updateStatusBtn(ChatPhotoMessage chatPhotoMessage) {
        // On failure the button is shown with the broken icon. Otherwise it is hidden and reset to
        // the play icon, so a recycled view never keeps the broken icon.
        if (chatPhotoMessage.getMedia().isFailure()) {
            playVideo.setVisibility(View.VISIBLE);
            playVideo.setImageResource(R.drawable.icn_broken_group);
        } else {
            playVideo.setVisibility(View.GONE);
            playVideo.setImageResource(R.drawable.ic_play_video);
        }
    }

    @Override
    protected void initUIComponents() {
        super.initUIComponents();
        photo = getView().findViewById(R.id.image);
        progress = getView().findViewById(R.id.progress);
        playVideo = getView().findViewById(R.id.play_video);
        // Some layouts may not contain the image view, so its corner radii are set only when it is
        // found.
        if (photo != null) {
            photo.setCorners(R.dimen.radius, R.dimen.radius, R.dimen.radius, R.dimen.radius);
        }
    }

    public RoundedImageView getPhoto() {
        return photo;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public ImageView getPlayVideo() {
        return playVideo;
    }
}
