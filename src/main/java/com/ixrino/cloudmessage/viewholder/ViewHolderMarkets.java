/*
 * Shows a market's name in the single text view of a spinner item row; initComponents caches the
 * view and updateView sets the name.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.dto.Market;
import com.ixrino.cloudmessage.model.BaseModel;

public class ViewHolderMarkets extends ViewHolder
{
    private TextView nameText;

    public ViewHolderMarkets(Context context, View rowView)
    {
        super(context, rowView);
    }

    @Override
    protected void initComponents(View rowView)
    {
        super.initComponents(rowView);
        nameText = (TextView) rowView.findViewById(R.id.spinner_item_text);
    }

    @Override
    public void updateView(BaseModel object)
    {
        // The model must be a Market; any other type fails this cast.
        Market market = (Market) object;
        nameText.setText(market.getName());
    }

    @Override
    public void onClick(View v)
    {

    }
}
