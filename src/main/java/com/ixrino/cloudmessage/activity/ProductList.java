/*
 * Shows a scrollable product list to pick one product, which is sent back to the calling screen as
 * an SKU attachment. onCreate builds the views, sets an empty list and adapter, and starts
 * FetchAllProductsTask when the network is up; onFinished then swaps in the fetched list and a new
 * adapter. Text typed in the search field filters the adapter. While scrolling, a floating letter
 * overlay added to the WindowManager shows the first letter of the top visible product and hides
 * again 3 seconds after scrolling stops. Tapping a row ends the activity with that product as the
 * result.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterProducts;
import com.ixrino.cloudmessage.async.FetchAllProductsTask;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Product;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class ProductList extends RenleTroActivity implements TextWatcher, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private BaseAdapter             adapter;
    private BaseAsyncTask           asyncTask;
    private EditText                searchInput;
    private WindowManager           windowManager;
    private TextView                sectionAlphabetView;
    /**
     * sectionAttached is true only between the deferred addView in onCreate and onDestroy, so
     * onScroll never updates an overlay that is not in the window; sectionVisible records whether
     * the overlay is showing, so it is shown and hidden once each time.
     */
    private boolean                 sectionAttached, sectionVisible;
    private RelativeLayout          searchPanel;
    private List products;
    private ListView          productListView;
    private ProgressBar             progressBar;

    /**
     * A single shared instance, so handler.removeCallbacks can cancel the hide that is already
     * queued before a new one is posted.
     */
    private ProductList.HideSectionRunnable hideSectionRunnable = new ProductList.HideSectionRunnable();
    private Handler handler = new Handler();
    /**
     * Starts at 0, which no product name begins with, so the first scroll with products loaded
     * always shows the overlay.
     */
    private char    lastLetter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateProgressive(savedInstanceState);
        getSupportActionBar().setCustomView(R.layout.ui_actionbar_progress);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        setContentView(R.layout.ui_activity_product_list);

        initUIComponents();
        addListeners();
        setAdapterIfAny();

        // The fetch runs only when online; offline the list stays empty and only the toast
        // appears.
        if (Utility.getInstance().isNetworkAvailable(this)) {
            initiateTask();
            invokebackgroundTasks(asyncTask);
        } else
            Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));

        // Posted to the handler so the overlay is added after onCreate returns; sectionAttached is
        // set here, so onScroll ignores scroll events until then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                sectionAttached = true;
                // The not-focusable and not-touchable flags let key and touch input pass through
                // the floating letter to the list underneath.
                WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);

                windowManager.addView(sectionAlphabetView, windowParams);
            }
        });
    }

    protected void initiateTask() {
        // Receives the empty list that setAdapterIfAny created, so setAdapterIfAny must run before
        // this; the activity is passed both as context and as the listener that gets onFinished.
        this.setAsyncTask(new FetchAllProductsTask(this , products  , this));
    }

    @Override
    public void initUIComponents() {
        View layout = getSupportActionBar().getCustomView();
        sectionAlphabetView = (TextView) LayoutInflater.from(this).inflate(R.layout.ui_list_section_alphabet, null).findViewById(R.id.section_alphabet);
        sectionAlphabetView.setVisibility(View.INVISIBLE);

        productListView = (ListView) findViewById(R.id.product_list_view);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);

        searchPanel = (RelativeLayout) findViewById(R.id.searchPanel);
        searchPanel.setVisibility(View.GONE);
        searchInput = (EditText) findViewById(R.id.search);


    }


    @Override
    public void addListeners() {
        productListView.setOnScrollListener(this);
        productListView.setOnItemClickListener(this);
        searchInput.addTextChangedListener(this);
    }

    @Override
    public void setAdapterIfAny() {
        // Starts with an empty list so onScroll, onItemClick and the adapter have a list that is
        // not null before the fetch returns.
        products = new ArrayList();
        initAdapter();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ((AdapterProducts) getProductAdapter()).getFilter().filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFinished(boolean isSuccess, Object responseData, String tag) {
        // A null response keeps the current list. A new list gets a new adapter, because the old
        // adapter was built on the previous list object.
        if (responseData != null) {
            products = (List) responseData;
            initAdapter();
        }
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // This toast also appears after a successful fetch that returns no products, not only when
        // the network fails.
        if (products == null ||products.isEmpty())
            Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));
    }

    protected void initAdapter() {
        adapter = new AdapterProducts(this, R.layout.ui_product_list_row, products);
        productListView.setAdapter(adapter);
    }

    @Override
    public void addBackgroundTasks() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(sectionAlphabetView);
        sectionAttached = false;
    }

    @Override

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reads the product at firstVisibleItem from the products list, so the letter follows the
        // list's order. For example, scrolling from "Apple" to "Banana" changes the overlay from
        // "A" to "B".
        if (sectionAttached && !products.isEmpty()) {
            Product product = (Product) products.get(firstVisibleItem);
            char currentLetter = product.getName().charAt(0);
            // The overlay is made visible again only when the letter changes. Small scrolls within
            // the same letter update the text but do not show a hidden overlay again.
            if (!sectionVisible && currentLetter != lastLetter) {
                sectionVisible = true;
                sectionAlphabetView.setVisibility(View.VISIBLE);
            }

            sectionAlphabetView.setText(Character.valueOf(currentLetter).toString());

            // This acts as a debounce: each scroll event cancels the queued hide and queues a new
            // one, so the overlay hides 3000 ms after the last scroll event.
            handler.removeCallbacks(hideSectionRunnable);
            handler.postDelayed(hideSectionRunnable, 3000L);

            lastLetter = currentLetter;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void hideSectionLetter() {
        if (sectionVisible) {
            sectionVisible = false;
            sectionAlphabetView.setVisibility(View.INVISIBLE);
        }
    }

    public void setAsyncTask(BaseAsyncTask asyncTask) {
        this.asyncTask = asyncTask;
    }
    /**
     * Calls hideSectionLetter on the UI thread when the handler runs it after the 3-second delay.
     */
    final class HideSectionRunnable implements Runnable {
        private HideSectionRunnable() {

        }

        @Override
        public void run() {
            hideSectionLetter();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Uses the tapped position as an index into products, then returns the product's SKU as
        // both path and name, with its name as the display name.
        Product product = (Product) products.get(position);
        Intent data = new Intent(this, MessageDetail.class);
        data.putExtra("attachment_path", product.getSKU());
        data.putExtra("attachment_type", Attachment.MediaTypesEnum.SKU.ordinal());
        data.putExtra("attachment_name", product.getSKU());
        data.putExtra("attachment_display_name", product.getName());
        // SKU attachments have no file, so the size is "0" and the unique name is empty.
        data.putExtra("attachment_size", "0");
        data.putExtra("attachment_unique_name", "");
        // Returns RESULT_OK with the attachment extras to the activity that started this one for a
        // result, then closes.
        setResult(RESULT_OK, data);
        finish();
    }

    public ListView getProductListView() {
        return productListView;
    }

    public List<BaseModel> getProductList() {
        return products;
    }

    public BaseAdapter getProductAdapter() {
        return adapter;
    }

    public void setProductList(List products) {
        this.products = products;
    }

    public void setProductAdapter(AdapterProducts adapter) {
        this.adapter = adapter;
    }

    public RelativeLayout getSearchPanel() {
        return searchPanel;
    }
}
