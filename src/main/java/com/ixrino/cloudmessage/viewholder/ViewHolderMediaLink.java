/*
 * Renders a media link product into a product row: the name as a bold title, the SKU as ID, and a
 * thumbnail loaded from a presigned URL for the link's thumb key in the media bucket.
 */
package com.ixrino.cloudmessage.viewholder;

import android.graphics.Typeface;
import android.view.View;

import com.amazonaws.HttpMethod;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.MediaLink;
import com.ixrino.cloudmessage.model.Product;
import com.ixrino.cloudmessage.utils.AmazonUtils;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.Utility;
import com.squareup.picasso.Picasso;

public class ViewHolderMediaLink extends ProductViewHolder {

    public ViewHolderMediaLink(View view){
        super(view);
    }

    @Override
    public void renderView(int position, View view, Product product, ProductViewHolder viewholder) {
        MediaLink mediaLink = (MediaLink) product;
        if(mediaLink != null) {
            viewholder.getTitle().setText(mediaLink.getName());
            viewholder.getId().setText(mediaLink.getSKU());
            viewholder.getTitle().setTypeface(Typeface.DEFAULT_BOLD);
            viewholder.getThumb().setVisibility(View.VISIBLE);

            // The presigned GET URL is made with the shared AWS client and expires at the time
            // given by the cache threshold.
            String thumbUrl = Utility.getInstance().getAWSInstance().generatePresignedUrl(BuildConfigrations.getInstance().getMediaBucketUrl(), mediaLink.getThumbKey(), AmazonUtils.getCacheThresholdTime() , HttpMethod.GET).toString();
            // Picasso shows the placeholder until the image arrives and fits it within 96 by 96
            // pixels, shrinking larger images but never enlarging smaller ones.
            Picasso.get()
                    .load(thumbUrl)
                    .resize(96,96)
                    .onlyScaleDown()
                    .placeholder(R.drawable.ic_thumb_medialink)
                    .into(viewholder.getThumb());
        }
    }
}
