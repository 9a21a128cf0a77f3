/*
 * Lists Product items in ui_product_list_row rows and filters them by text. The constructor copies
 * the starting items into filterSource. The filter searches that copy and hands its result to
 * setData, so the shown list shrinks and grows while the copy stays whole. render attaches a
 * ProductViewHolder to each new row view and lets it draw the product.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Product;
import com.ixrino.cloudmessage.viewholder.ProductViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterProducts extends AdapterBase implements Filterable {

    private Context context;
    /**
     * Copy of the data at construction time; data must not be null, since the ArrayList copy
     * constructor needs a list.
     */
    private List<BaseModel> filterSource;

    public AdapterProducts(Context _context, int _resource, List<BaseModel> data) {
        super(_context, _resource, data);
        context = _context;
        filterSource = new ArrayList<>(data);


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Always inflates this fixed layout; the resource passed to the constructor goes only
            // to the superclass.
            view = LayoutInflater.from(context).inflate(R.layout.ui_product_list_row, null);
        } else {
            view = convertView;
        }

        render(position, view);

        return view;
    }

    protected View render(int position, View view) {
        ProductViewHolder holder = (ProductViewHolder) view.getTag();

        if (holder == null) {
            holder = new ProductViewHolder(view);
            view.setTag(holder);
        }


        // Reads from getAllData, so after filtering the position refers to the filtered list.
        Product product = (Product) getAllData().get(position);
        holder.renderView(position, view, product, holder);

        return view;
    }

    @SuppressWarnings("unused")
    public List<BaseModel> getProducts() {
        return getAllData();
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() != 0) {
                    String value = constraint.toString().toLowerCase(Locale.ENGLISH);
                    List<BaseModel> filter = new ArrayList<>();
                    int size = filterSource != null ? filterSource.size() : 0;
                    for (int index = 0; index < size; index++) {

                        // Case-insensitive substring match on name or SKU: the text Ab matches a
                        // name Table or a SKU AB-1. Both getName and getSKU must be non-null.
                        if (((Product) filterSource.get(index)).getName().toLowerCase(Locale.ENGLISH).contains(value)

                                || ((Product) filterSource.get(index)).getSKU().toLowerCase(Locale.ENGLISH).contains(value)) {
                            filter.add(filterSource.get(index));
                        }
                    }
                    results.values = filter;

                } else {
                    // An empty or null text restores the full copy itself, not a new list.
                    results.values = filterSource;
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Filter runs performFiltering off the UI thread and this method on it, so the
                // list swap and redraw happen on the UI thread. results.count is not set here; the
                // count comes from the list through AdapterBase.
                setData((List<BaseModel>) results.values);
                notifyDataSetChanged();

            }

        };
        return filter;
    }
}
