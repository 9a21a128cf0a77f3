/*
 * A full-screen image viewer. It hides the action bar, loads the URL passed under the MEDIA intent
 * key into a zoomable PhotoView with Glide, and hides the progress bar once the load succeeds or
 * fails.
 */
package com.tallenia.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.tallenia.R;
import com.tallenia.enums.IntentKeys;

import java.util.Objects;

public class ImageViewActivity extends BaseActivity {

    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // progressBar must be found before the load starts, because the listener callbacks hide
        // it.
        initUIComponents();
        // Throws if the activity has no support action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        String thumbnailUrl = getIntent().getExtras().getString(IntentKeys.MEDIA.value);
        Glide.with(this).load(thumbnailUrl)
                .placeholder(R.drawable.media_thumbnail)
                .error(R.drawable.media_thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Glide's generic callback is cast to Drawable and routed through
                        // onImageReady.
                        return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        hideProgress();
                        // Returning false lets Glide still place the error drawable into the view.
                        return false;
                    }

                    public boolean onImageReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        hideProgress();
                        // Returning false lets Glide place the loaded image into the view as
                        // usual.
                        return false;
                    }
                })
                .into((PhotoView) findViewById(R.id.image));
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void initUIComponents() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void addListeners() {
        //Not needed
    }
}
