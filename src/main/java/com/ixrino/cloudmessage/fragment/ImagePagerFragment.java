/*
 * Shows one image attachment in a zoomable PhotoView, as a page in a pager of attachments. The
 * attachment comes in through the constructor. onCreateView inflates the layout and keeps its
 * root, and onActivityCreated then finds the PhotoView in that root and starts loading. A
 * non-empty local file path is loaded from disk; otherwise a remote URL is built from the
 * attachment's file type and name. Both loads show the photo thumbnail drawable as a placeholder.
 */
package com.ixrino.cloudmessage.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.AmazonUtils;
import com.ixrino.cloudmessage.utils.ImageLoadingUtility;
import com.github.chrisbanes.photoview.PhotoView;
import com.renleTro.fileExplorer.models.NewAttachment;

import java.io.File;

public class ImagePagerFragment extends Fragment {
    private PhotoView photoView;
    private NewAttachment attachment;
    private String attachmentPath;
    private ViewGroup rootView;


    public ImagePagerFragment() {
        // a public no-arg constructor is required
    }

    /**
     * Stores the attachment to show; with the no-argument constructor it stays null and no image
     * is loaded.
     */
    public ImagePagerFragment(NewAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ui_activity_swap_image_attachment, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics( metrics);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on rootView having been set by onCreateView, which the fragment lifecycle runs
        // before this method.
        photoView = rootView.findViewById(R.id.attachment_imageview);
        if (attachment != null) {
            attachmentPath = attachment.getFilePath();
            if (attachmentPath != null && attachmentPath.length() > 0) {
                ImageLoadingUtility.INSTANCE.loadImageWithFile(new File(attachmentPath), photoView, R.drawable.ic_thumb_photo);
            } else {
                // no local file, load the attachment from its remote URL
                attachmentPath = AmazonUtils.createAttachmentUrl(getActivity(), null, false, attachment.getFileType(), attachment.getFileName()).toString();
                ImageLoadingUtility.INSTANCE.loadImageWithUrl(attachmentPath, photoView, R.drawable.ic_thumb_photo);
            }
        }
    }

}
