/*
 * Caches a product row's thumbnail, name and SKU views and fills them from a Product. The name is
 * bold, the thumbnail is hidden, and the row background alternates by position.
 */
package com.ixrino.cloudmessage.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.Product;

public class ProductViewHolder  {
    private ImageView thumb;
    private TextView title;
    private TextView sku;


    public ProductViewHolder(View view) {
        thumb = (ImageView) view.findViewById(R.id.thumb);
        title = (TextView) view.findViewById(R.id.product_name);
        sku = (TextView) view.findViewById(R.id.product_sku);
    }


    /**
     * Writes into the holder passed as productModelViewHolder, not into this instance, and colours
     * baseView. A null product leaves the row as it is.
     */
    public void renderView(int position, View baseView, Product product, ProductViewHolder productModelViewHolder) {

        if (product != null) {

            productModelViewHolder.getTitle().setText(product.getName());
            productModelViewHolder.getId().setText(product.getSKU());

            productModelViewHolder.getTitle().setTypeface(Typeface.DEFAULT_BOLD);
            productModelViewHolder.getThumb().setVisibility(View.GONE);

            // alternate row background colors
            if (position % 2 == 0) {
                // The colours are ARGB with alpha 0x50, so even rows get a translucent light grey
                // and odd rows a translucent white.
                baseView.setBackgroundColor(0x50f2f2f2);
            } else {
                baseView.setBackgroundColor(0x50ffffff);
            }

        }

    }

    public ImageView getThumb() {
        return thumb;
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * Despite its name, returns the SKU text view.
     */
    public TextView getId() {
        return sku;
    }

}
