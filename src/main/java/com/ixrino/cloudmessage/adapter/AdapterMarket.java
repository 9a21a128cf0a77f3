/*
 * Shows Market items through ViewHolderMarkets. One renderView serves both the normal and the
 * drop-down row, so a spinner built on it draws its open list with the same layout and holder as
 * its closed view. Row data comes from getAllData, and a null list counts as zero rows.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrino.cloudmessage.dto.Market;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.viewholder.ViewHolderMarkets;

import java.util.List;

public class AdapterMarket extends AdapterBase {
    private int layoutRes;

    public AdapterMarket(Context context, int resource, List<BaseModel> data) {
        super(context, resource, data);
        layoutRes = resource;
    }

    private View renderView(int position, View convertView, ViewGroup parent) {
        ViewHolderMarkets viewHolder;
        // A new view gets a new holder in its tag; a reused view already holds one.
        if (convertView == null) {
            convertView = getInflater().inflate(layoutRes, parent, false);

            viewHolder = new ViewHolderMarkets(getContext(), convertView);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolderMarkets) convertView.getTag();
        }

        // Items must be Market instances or the cast throws.
        Market market = (Market) getAllData().get(position);
        viewHolder.updateView(market);

        return convertView;

    }


    @Override
    public int getCount() {

        return getAllData() != null ? getAllData().size() : 0;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return renderView(position, convertView, parent);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return renderView(position, convertView, parent);
    }


}
