/*
 * Pages through attachments, creating a fresh ImagePagerFragment for a page each time the pager
 * asks for one.
 */
package com.ixrino.cloudmessage.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixrino.cloudmessage.fragment.ImagePagerFragment;
import com.renleTro.fileExplorer.models.NewAttachment;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Captured once from the list size in the constructor; getCount keeps returning it even if the
     * list changes later.
     */
    private int count;
    private List<NewAttachment> items;
    public ImagePagerAdapter(FragmentManager fragmentManager, List<NewAttachment> attachments) {
        // Only the visible page's fragment reaches the resumed state; the other live pages stay
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        count = attachments.size();
        this.items = attachments;
    }

    @Override
    public Fragment getItem(int i) {
        return new ImagePagerFragment(items.get(i));
    }

    @Override
    public int getCount() {
        return count;
    }
}
