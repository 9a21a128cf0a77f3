/*
 * Fetches all products from the server, builds a Product from each entry's productName and sku,
 * sorts them by name ignoring case and passes the list to the IResponse listener tagged with
 * LOG_TAG. onPreExecute casts the context to Activity to turn on its indeterminate progress
 * indicator, so the task needs an Activity context. The list given to the constructor is replaced
 * before filling, so results reach callers through the listener or getProductsList.
 */
package com.ixrino.cloudmessage.async;

import android.app.Activity;
import android.content.Context;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Product;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask in which all products with some details about it are fetched from
 * server
 * When done, response listener is notified to update corresponding UI
 * 
 * 
 */
public class FetchAllProductsTask extends BaseAsyncTask {
    private final static String LOG_TAG = FetchAllProductsTask.class.getName();

    /**
     * List containing products fetched from server
     */
    private List                products;

    /**
     * Listener that gets notified once this operation is complete
     */
    private IResponse           responseListener;

    /**
     * Context for all function calls and to access resources
     */
    private Context             context;

    public FetchAllProductsTask(Context c, List<BaseModel> productList, IResponse response) {
        context = c;
        products = productList;
        this.responseListener = response;
    }

    @Override
    protected void onPreExecute() {
        // The new list replaces the constructor's list, so that caller list is never filled by
        // this task.
        products = new ArrayList<BaseModel>();
        ((Activity) context).setProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected List<Product> doInBackground(Object... params) {
        NetworkOperations networkOps = new NetworkOperations(context);
        try {
            JSONObject result = networkOps.fetchAllProducts();

            if (result != null) {
                // The expected shape is an object whose "d" object holds a "returnValue" array. A
                // missing key throws JSONException and is caught below.
                JSONArray productsArray = result.getJSONObject("d").getJSONArray("returnValue");

                int arrayLength = productsArray.length();
                for (int i = 0; i < arrayLength; i++) {
                    JSONObject jsonObject = productsArray.getJSONObject(i);

                    Product product = new Product(jsonObject.getString("productName"),
                            jsonObject.getString("sku"));
                    products.add(product);
                }

            }
        } catch (JSONException e) {
            // On a parse error, the products added so far are kept, then sorted and returned. For
            // example, a failure at index 3 keeps entries 0 to 2.
            DebugHelper.trackException(e);
        }
        // Sort the list
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                // The raw comparator casts each element to Product, which holds because only
                // Products are added above.
                return compareProductNames((Product) first, (Product) second);
            }

            public int compareProductNames(Product product, Product newProduct) {
                // compareToIgnoreCase puts "apple" before "Banana", where a plain compareTo would
                // order uppercase first.
                return product.getName().compareToIgnoreCase(newProduct.getName());
            }
        };
        Collections.sort(products, comparator);

        return products;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // The listener always gets true, whatever the outcome. The result can be an empty list if
        // the server returned null or parsing failed at the first entry.
        responseListener.onFinished(true, result, LOG_TAG);
    }

    public Context getContext() {
        return context;
    }

    public List getProductsList() {
        return products;
    }

    /**
     * This returns this task's own listener field, the one set in the constructor.
     */
    @Override
    public IResponse getResponse() {
        return responseListener;
    }
}
