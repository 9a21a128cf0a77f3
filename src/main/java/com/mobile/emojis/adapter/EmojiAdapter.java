/*
 * Shows a list of Emoji objects as a RecyclerView of image cells, loading each image with Glide
 * from the emoji's local cached file. Tapping a cell passes that Emoji to the OnEmojiClickListener
 * given at construction. The list is kept by reference rather than copied, so after changing it
 * the caller must call the adapter's notify methods.
 */
package com.mobile.emojis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mobile.emojis.R;
import com.mobile.emojis.listener.OnEmojiClickListener;
import com.mobile.emojis.model.Emoji;

import java.io.File;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {

  private List<Emoji> emojis;
  private Context context;
  private OnEmojiClickListener listener;

  public EmojiAdapter(Context context, List<Emoji> emojis, OnEmojiClickListener listener) {
    this.context = context;
    this.emojis = emojis;
    this.listener = listener;
  }


  public static class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public ViewHolder(View itemView) {
      super(itemView);
      imageView = (ImageView) itemView.findViewById(R.id.icon);
    }
  }

  @Override
  public EmojiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.emoji_item, parent, false);
    ViewHolder vh = new ViewHolder(v);
    return vh;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    // Each emoji's local cached path must be set before binding, because new File with a null path
    // throws NullPointerException.
    File localCachedPath = new File(emojis.get(position).getLocalCahcedPath());
    // The click listener is set again on every bind because holders are recycled across positions.
    holder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onEmojiClicked(emojis.get(position));
      }
    });
    Glide.with(context).load(localCachedPath).into(holder.imageView);
  }

  @Override
  public int getItemCount() {
    // A null list is treated as empty, so the grid shows no cells.
    return emojis == null ? 0 : emojis.size();
  }
}
