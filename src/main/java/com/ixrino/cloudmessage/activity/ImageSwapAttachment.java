/*
 * Shows a swipeable, zoomable pager of the images stored in ExtendedDataHolder under "images",
 * opening at the intent's selectedImageIndex (default 0). The pager's locked state is written in
 * onSaveInstanceState and restored in onCreate after the adapter and position are set.
 */
package com.ixrino.cloudmessage.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.ImagePagerAdapter;
import com.ixrino.cloudmessage.base.ZoomableViewPager;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;

import java.util.List;

public class ImageSwapAttachment extends FragmentActivity {

    private ZoomableViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activity_image_swap);

		viewPager = (ZoomableViewPager) findViewById(R.id.vp_images);
		List images = (List) ExtendedDataHolder.getInstance().getExtra("images");
		int selectedImageIndex = getIntent().getExtras().getInt("selectedImageIndex",0);


		ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), images);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(selectedImageIndex);
        // The lock is restored only when the activity is recreated; on a fresh start the pager
        // keeps its default.
        if(savedInstanceState!=null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            viewPager.setLocked(isLocked);
        }
    }
    /**
     * True once onCreate has assigned the pager, because instanceof is false for a null field.
     */
    private boolean hasViewPager(){
        return this.viewPager instanceof ZoomableViewPager;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(hasViewPager())
            outState.putBoolean("isLocked", this.viewPager.isLocked());
        super.onSaveInstanceState(outState);
    }
}
