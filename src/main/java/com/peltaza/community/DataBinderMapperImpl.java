/*
 * A data binding mapper for this module that binds no layouts of its own. viewTagIds and layoutIds
 * are empty, so getDataBinder returns null and getLayoutId returns 0 for every input.
 * convertBrIdToString turns the ids from BR back into their names. collectDependencies hands other
 * lookups to the base adapters mapper and the cloudmessage module's mapper.
 */
package com.peltaza.community;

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
  private static final SparseIntArray viewTagIds = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for absent keys, and viewTagIds is empty, so the tag check is
    // skipped.
    if (viewTagIds.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // A null or empty array returns early, before view[0] is read.
    if (view == null || view.length == 0) {
      return null;
    }
    if (viewTagIds.get(layoutId) > 0) {
      if (view[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids other than 0, 1 and 2 (for example 3) are absent from brNames, so the result is null.
    String tmpVal = BrNameHolder.brNames.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ixrino.cloudmessage.DataBinderMapperImpl());
    return result;
  }

  static class LayoutIdHolder {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }

  static class BrNameHolder {
    /**
     * Keys match the constants in BR, and the capacity of 4 is only an initial size.
     */
    static final SparseArray<String> brNames = new SparseArray<String>(4);
    static {
        brNames.put(0, "_all");
        brNames.put(1, "adapter");
      brNames.put(2, "group");
    }
  }
}
