/*
 * Pages a ViewPager through groups of emoji, one page per Data item, with each page showing a grid
 * of that item's icons. Every page gets its own EmojiAdapter, and all of them share the same click
 * listener. The inflated layout is itself the key object that PagerAdapter tracks for the page.
 */
package com.mobile.emojis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.mobile.emojis.R;
import com.mobile.emojis.listener.OnEmojiClickListener;
import com.mobile.emojis.model.Data;
import com.mobile.emojis.util.Utils;

import java.util.List;

public class SlidePagerAdapter extends PagerAdapter {

  private List<Data> dataList;
  private Context context;
  private OnEmojiClickListener listener;

  public SlidePagerAdapter(Context context, List<Data> dataList, OnEmojiClickListener listener) {
    this.context = context;
    this.dataList = dataList;
    this.listener = listener;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    LayoutInflater inflater = LayoutInflater.from(context);
    ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.emoji_grid, container, false);
    RecyclerView gridView = (RecyclerView) layout.findViewById(R.id.grid);
    gridView.setLayoutManager(new GridLayoutManager(context, Utils.calculateNoOfColumns(context)));
    EmojiAdapter emojiAdapter = new EmojiAdapter(context, dataList.get(position).getIcons(), listener);
    gridView.setAdapter(emojiAdapter);

    // PagerAdapter requires instantiateItem to add its page to the container. The returned layout
    // is later matched by isViewFromObject and removed by destroyItem.
    container.addView(layout);

    return layout;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return dataList == null ? 0 : dataList.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // An identity check is enough here, because the key returned by instantiateItem is the page
    // view itself.
    return view == object;
  }
}
