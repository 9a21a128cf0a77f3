/*
 * Produces a square thumbnail for a file in the background and shows it in an ImageView. The
 * placeholder is shown first on the main thread. Off the main thread, the thumbnail bitmap is
 * generated and handed to FileExplorerUtils.getCopiedScaledFile, which returns a file. Picasso
 * then loads that file into the view, and the listener is told this loader finished. Equality and
 * hash are both based on filePath, so loaders can be matched by the file they load.
 */
package com.renleTro.fileExplorer.synchronousTasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.renleTro.fileExplorer.listeners.LoadingCompleteListener;
import com.renleTro.fileExplorer.utilities.FileExplorerUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class AsyncLoader extends AsyncTask<Void, Void, File> {

  private String fileName;
  private String filePath;
  private ImageView imageView;
  private int size;
  private Context context;
  private LoadingCompleteListener listener;
  private int placeholderResId;
  private String tag;

  @Override
  public int hashCode() {
    return filePath != null ? filePath.hashCode() : 0;
  }

  @Override
  public boolean equals(Object obj) {

    if (obj == null
        || getClass() != obj.getClass()) {
      return false;
    }
    // two loaders are equal when they load the same file path
    AsyncLoader empObj = (AsyncLoader) obj;
    return filePath.equals(empObj.filePath);
  }

  public AsyncLoader(Context context, String filePath, String fileName, ImageView imageView, int size, LoadingCompleteListener listener, String tag, int placeholderResId) {
    // Only the name without its extension is kept, and it is later passed to getCopiedScaledFile.
    this.fileName = FileExplorerUtils.INSTANCE.getFileNameWithoutExtension(fileName);
    this.filePath = filePath;
    this.imageView = imageView;
    this.size = size;
    this.context = context;
    this.listener = listener;
    this.tag = tag;
    this.placeholderResId = placeholderResId;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    imageView.setImageResource(placeholderResId);
  }

  @Override
  protected File doInBackground(Void... voids) {
    Bitmap bitmapImage = FileExplorerUtils.INSTANCE.generateThumbnail(filePath);
    return FileExplorerUtils.INSTANCE.getCopiedScaledFile(context, fileName, bitmapImage, size);
  }

  @Override
  protected void onPostExecute(File file) {
    super.onPostExecute(file);
    RequestCreator rc = Picasso.get().load(file);
    // onlyScaleDown resizes to size by size only when the image is larger than that, and
    // centerCrop crops the image to fill that square.
    rc.resize(size, size).onlyScaleDown().centerCrop().placeholder(placeholderResId).into(imageView);
    // Passing this lets the listener find the finished loader, and since equality is by filePath,
    // any loader for the same path matches it.
    listener.onLoadingComplete(this);
  }
}
