/*
 * Resolves a layout resource id and a root view to the data-binding class for that layout, for the
 * two layouts fragment_live_groups and live_group_item. getDataBinder first maps the resource id
 * to a local constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the view's tag
 * matches the expected tag string before constructing the binding. getLayoutId runs the same
 * relation in reverse, from tag string to resource id. convertBrIdToString turns the BR ids into
 * names, and collectDependencies chains the base adapters mapper so lookups can continue there.
 */
package com.example.livestream;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.livestream.databinding.FragmentLiveGroupsBindingImpl;
import com.example.livestream.databinding.LiveGroupItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTLIVEGROUPS = 1;

  private static final int LAYOUT_LIVEGROUPITEM = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_live_groups, LAYOUT_FRAGMENTLIVEGROUPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.live_group_item, LAYOUT_LIVEGROUPITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, and the local constants start at 1, so a
    // layout not registered here fails the > 0 test and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A registered layout whose view has a null tag is an error and throws, rather than
      // returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTLIVEGROUPS: {
          // Only the exact tag with the _0 suffix is accepted; any other tag on a matching layout
          // throws IllegalArgumentException instead of falling back to null.
          if ("layout/fragment_live_groups_0".equals(tag)) {
            return new FragmentLiveGroupsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_live_groups is invalid. Received: " + tag);
        }
        case  LAYOUT_LIVEGROUPITEM: {
          if ("layout/live_group_item_0".equals(tag)) {
            return new LiveGroupItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for live_group_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    // Every call ends here, because the switch above has no cases; a registered layout with a
    // tagged first view still yields null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Both a null tag and an unknown tag give 0, so callers cannot tell the two apart.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an unregistered id, so for example 3 yields null rather
    // than a name.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  static class InnerBrLookup {
    /**
     * The keys 0, 1 and 2 match the BR constants, and each one maps back to its field name.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "adapter");
      sKeys.put(2, "group");
    }
  }

  /**
   * Inverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by the view tag string and giving the real
   * R.layout id rather than the local constant.
   */
  static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_live_groups_0", R.layout.fragment_live_groups);
      sKeys.put("layout/live_group_item_0", R.layout.live_group_item);
    }
  }
}
