// Stand-in for tokenautocomplete's FilteredArrayAdapter (the library is not on the class path
// here): an ArrayAdapter whose filter keeps the items the subclass's keepObject accepts.
package com.tokenautocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filtering always starts from the items given to the constructor; an empty mask shows them all.
 */
public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {

    private final List<T> originalObjects;
    private Filter filter;

    public FilteredArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        originalObjects = new ArrayList<T>(objects);
    }

    /**
     * Whether the item stays in the list for the text typed (the mask).
     */
    protected abstract boolean keepObject(T obj, String mask);

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new KeepFilter();
        }
        return filter;
    }

    private class KeepFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<T> kept = new ArrayList<T>();
            if (constraint == null || constraint.length() == 0) {
                kept.addAll(originalObjects);
            } else {
                String mask = constraint.toString();
                for (T object : originalObjects) {
                    if (keepObject(object, mask)) {
                        kept.add(object);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = kept;
            results.count = kept.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            setNotifyOnChange(false);
            clear();
            addAll((List<T>) results.values);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
