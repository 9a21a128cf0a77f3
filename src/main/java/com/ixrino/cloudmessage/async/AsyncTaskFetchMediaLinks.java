/*
 * Loads the free audio and video media items for the current member and returns them as the
 * product list inherited from FetchAllProductsTask, sorted by name. doInBackground makes one POST,
 * turns each entry of the reply's data array into a MediaLink, appends it to the inherited list,
 * and then sorts that whole list. The reply's status flag is not checked, and a parse error stops
 * the loop but still returns whatever was added before it.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.MediaLink;
import com.ixrino.cloudmessage.model.Product;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.listener.IResponse;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task fetch details of  media links from server. It
 * extends FetchAllProductsTask, and changes only the
 * parsing specific information.
 */
public class AsyncTaskFetchMediaLinks extends FetchAllProductsTask {
    
    public AsyncTaskFetchMediaLinks(Context context, List<BaseModel> productIds, IResponse mediaLinkResponse) {
        // The context, ids and listener are handed straight to the superclass; this class uses
        // only the product list it inherits.
        super(context, productIds, mediaLinkResponse);
    }
    
    @Override
    protected List<Product> doInBackground(Object... objectArray) {
        try {
                ServerOperation serverOperation = new CmlmServerOperation();
                String urlParameters = "content_type="+"audio/video"+"&member_id="+ Utility.getInstance().getMemberId();
                String response = serverOperation.getResponse(urlParameters, "media-service/get-free-contents", "POST");
                
                // Only the data array under response is read; a missing array throws JSONException
                // and no items are added.
                JSONObject object = new JSONObject(response).getJSONObject("response");
                JSONArray dataArray = object.getJSONArray("data");

                int length = dataArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jobj = dataArray.getJSONObject(i);

                    // optString gives "" for absent fields, and the image path is the postfix and
                    // file name joined by "/"; for example "media/img" and "a.png" become
                    // "media/img/a.png".
                    MediaLink mediaLink = new MediaLink(jobj.optString("title"), jobj.optString("sku_id"), jobj.optString("description"), jobj.optString("content_item_type_name"), jobj.optString("image_url_postfix")+"/"+jobj.optString("image_file_name"));
                    // Items are appended to the inherited list, so anything already in it stays
                    // and is sorted together with the new entries.
                    getProductsList().add(mediaLink);
                }
        } catch (JSONException e) {
            // Entries parsed before the error stay in the list and are still sorted and returned.
            DebugHelper.trackException(e);
        }
        

        // Compares elements by name ignoring case; for example "beta" sorts before "Gamma".
        Comparator products = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareProducts((Product) lhs, (Product) rhs);
            }
            
            public int compareProducts(Product product1, Product product2) {
                return product1.getName().compareToIgnoreCase(product2.getName());
            }
        };
        Collections.sort(getProductsList(), products);
        
        return getProductsList();
    }
}
