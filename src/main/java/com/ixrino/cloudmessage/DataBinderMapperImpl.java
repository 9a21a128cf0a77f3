/*
 * Resolves data-binding layouts and variable ids for this module, which registers no layouts of
 * its own. Both layout tables are empty, so each getDataBinder returns null and getLayoutId
 * returns 0. collectDependencies supplies two further mappers. convertBrIdToString turns the ids
 * declared in BR back into their names.
 */
package com.ixrino.cloudmessage;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray viewTagRequirements;

  static  {
    viewTagRequirements = new SparseIntArray(0);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // SparseIntArray.get gives 0 for a missing key, and the table is created empty, so this tag
    // check never throws.
    if (viewTagRequirements.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int tagId = viewTagRequirements.get(layoutId);
    if(tagId > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    // An unknown tag maps to 0 rather than null, so the int return never unboxes a null Integer.
    final Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0, 1 and 2 give "_all", "adapter" and "group", matching BR; any other id gives null.
    String tmpVal = BrIdHolder.brIdNames.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.example.livestream.DataBinderMapperImpl());
    return result;
  }

  static class BrIdHolder {
    static final SparseArray<String> brIdNames;

    static  {
      brIdNames = new SparseArray<>(4);
      brIdNames.put(0, "_all");
      brIdNames.put(1, "adapter");
      brIdNames.put(2, "group");
    }
  }

  static class LayoutIdHolder {
    static final HashMap<String, Integer> layoutIds;

    static  {
      layoutIds = new HashMap<>(0);
    }
  }
}
