/*
 * Shows one product's details fetched from the server and lets the user buy it with money or, for
 * audio products, redeem a credit for it. onCreate reads the SKU from the launching intent and
 * starts FetchProductDetailTask, whose result fills the labels and tables through populateProduct
 * and, for SKUs containing "AUD", chains FetchCreditsTask to show the credit balance. A money
 * purchase runs menu item, quantity dialog, PurchaseProductTask with a cost breakdown, then
 * ConfirmPurchaseTask; a redemption runs menu item, confirmation dialog, RedeemCreditsTask.
 * Activity fields carry the state between these steps: chosen menu item, typed quantity, stock,
 * cart id and credit count.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.ActionbarBaseActivity;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FirebaseTracker;
import com.ixrino.cloudmessage.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ProductDetail.
 */
public class ProductDetail extends ActionbarBaseActivity implements DialogInterface.OnClickListener, TextWatcher {

    /**
     * Keys read from the server's JSON responses by the background tasks below.
     */
    public static final String RESPONSE_CODE = "responseCode";
    public static final String RETURN_VALUE = "returnValue";
    public static final String MESSAGES = "messages";
    private TextView nameLabel;
    private TextView priceLabel;
    private TextView descriptionLabel;
    private TextView availableLabel;
    private TableLayout productListTable;
    private TableLayout attributesTable;


    private TextView creditTextLabel;
    private TextView creditAvailableLabel;
    /**
     * sku comes from the launching intent; quantity is set only once the purchase dialog's Proceed
     * is pressed, and cartId only after PurchaseProductTask succeeds, so both can still be null
     * when events are logged.
     */
    private String sku, cartId, quantity;
    private Button imageButton;
    /**
     * Both dialogs send their buttons to the one onClick, so handleDialogButton reads this value,
     * set in onOptionsItemSelected, to know which dialog was open.
     */
    private int selectedMenuItemId;
    /**
     * Set from the availability field in populateProduct; it stays 0 until details load, so until
     * then any quantity above 0 is refused.
     */
    private int availableStock;
    private String imageUrl;
    /**
     * Filled by FetchCreditsTask and lowered by one after each successful redemption.
     */
    private int availableCredits;
    /**
     * Latest text of the quantity field, fed by onTextChanged and reset to empty each time the
     * purchase dialog opens.
     */
    private String quantityInput = "";

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.menu.menu_product_detail);
        this.setContentView(R.layout.ui_activity_product_detail);

        this.imageButton = (Button) this.findViewById(R.id.product_image_btn);
        this.nameLabel = (TextView) this.findViewById(R.id.label_product_name);
        this.priceLabel = (TextView) this.findViewById(R.id.label_product_price);
        this.availableLabel = (TextView) this.findViewById(R.id.label_product_available);
        this.descriptionLabel = (TextView) this.findViewById(R.id.label_product_description);

        this.creditTextLabel = (TextView) this.findViewById(R.id.credit_text);
        this.creditAvailableLabel = (TextView) this.findViewById(R.id.label_credit_available);
        this.productListTable = (TableLayout) this.findViewById(R.id.tbl_product_list);
        this.attributesTable = (TableLayout) this.findViewById(R.id.tbl_product_att);

        // The launching intent must carry extras with a "SKU" string; with no extras getExtras
        // returns null and the next line throws.
        Bundle bundle = this.getIntent().getExtras();
        this.sku = bundle.getString("SKU");    // product SKU
        setTitle(this.sku);

        // Opens the product image address from the fetched details in WebViewActivity;
        // populateProduct shows this button only when an address was sent.
        this.imageButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent webIntent = new Intent(ProductDetail.this, WebViewActivity.class);
                webIntent.putExtra("url", ProductDetail.this.imageUrl);
                ProductDetail.this.startActivity(webIntent);
            }
        });

        // Without a network only a toast appears; nothing is fetched and the labels, stock and
        // credits keep their defaults.
        if (Utility.getInstance().isNetworkAvailable(this)) {
            // Fetch product detail task
            new FetchProductDetailTask().execute(this.sku);
        } else {
            Utility.getInstance().showToast(this, this.getString(R.string.error_network_unavailable));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // contains is case-sensitive: a SKU such as "XAUD1" or "XAud1" keeps the credits item,
        // while "xaud1" hides it.
        if (!this.sku.contains("AUD") && !this.sku.contains("Aud")) {
            menu.findItem(R.id.purchase_product_via_credits).setVisible(false);
        }

        return true;
    }

    /** Dialog Button clicks */
    public void onClick(DialogInterface dialog, int which) {
        // The positive button of either dialog goes to handleDialogButton; the negative one just
        // closes the dialog.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.handleDialogButton(dialog);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }

    private void handleDialogButton(DialogInterface dialog) {
        if (this.selectedMenuItemId == R.id.purchase_product) {
            this.quantity = this.quantityInput.toString().trim();

            // Only an all-digit string passes: "", "-1" and "2.5" get the quantity error. With
            // availableStock 5, "7" gets the stock error and "5" starts the purchase.
            if (this.quantity.matches("[0-9]+")) {
                if (Integer.parseInt(this.quantity) <= this.availableStock) {
                    // Product purchase task
                    new PurchaseProductTask().execute(this.quantity);
                } else {
                    Utility.getInstance().showToast(this, this.getString(R.string.error_product_quantity_na));
                }
            } else {
                Utility.getInstance().showToast(this, this.getString(R.string.error_product_quantity));
            }
        } else if (this.selectedMenuItemId == R.id.purchase_product_via_credits) {
            // Redeem credits task
            new RedeemCreditsTask().execute();
            dialog.cancel();
        }
    }

    /**
     * The quantity EditText is created inside onOptionsItemSelected and kept in no field, so this
     * watcher is the only way its text reaches handleDialogButton.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.quantityInput = s.toString();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    public void afterTextChanged(Editable s) {
        // Not used
    }

    @Override
    public void addBackgroundTasks() {
        // No implementation required here
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder builder;
        AlertDialog productDialog;
        this.selectedMenuItemId = item.getItemId();

        if (this.selectedMenuItemId == R.id.purchase_product) {
            builder = new AlertDialog.Builder(this);

            // Cleared so that text typed in an earlier purchase dialog is not taken as this one's
            // quantity.
            this.quantityInput = "";
            EditText name = new EditText(this);
            // The phone keypad offers digits but also lets signs such as + through, which the
            // digit check in handleDialogButton then rejects.
            name.setInputType(InputType.TYPE_CLASS_PHONE);
            name.addTextChangedListener(this);
            builder.setView(name);

            builder.setMessage(this.getString(R.string.label_product_purchase_dialog));
            // Not cancelable, so only Proceed or Cancel closes the quantity dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(this.getString(R.string.label_dialog_proceed), this);
            builder.setNegativeButton(this.getString(R.string.label_dialog_cancel), this);
            productDialog = builder.create();
            productDialog.setTitle(this.getString(R.string.label_product_purchase_title));
            productDialog.show();
            return true;

        } else if (this.selectedMenuItemId == R.id.purchase_product_via_credits) {

            builder = new AlertDialog.Builder(this);
            TextView creditDialog = new TextView(this);

            creditDialog.setText("\n" + this.getString(R.string.confirm_purchase_credit) + "\n");

            builder.setView(creditDialog);
            builder.setCancelable(true);
            builder.setPositiveButton(this.getString(R.string.label_dialog_yes), this);
            builder.setNegativeButton(this.getString(R.string.label_dialog_no), this);
            productDialog = builder.create();
            productDialog.setTitle(this.getString(R.string.label_product_purchase_title));
            productDialog.show();
        }
        // The purchase branch returns true itself; the credits branch and any other item fall
        // through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs together with the current quantity, sku and cartId, which may still be null at this
     * point.
     */
    private void logPurchaseEvent(String actionName, String actionStatus) {
        FirebaseTracker.getInstance().logProductEventWithQuantitySkuIdAndCartId("Product", actionName, actionStatus, this.quantity, this.sku, this.cartId);
    }

    /**
     * Reads only the first element of the array. A missing key throws JSONException, which is
     * logged, and whatever was filled before the failure stays on screen.
     */
    private void populateProduct(JSONArray jsonArray) {
        try {
            JSONObject obj = jsonArray.getJSONObject(0);
            JSONArray pListArray = obj.getJSONArray("productLists");
            JSONArray attArray = obj.getJSONArray("attributes");
            JSONObject pListObject, attObject;

            int plCount = pListArray.length();
            int attCount = attArray.length();

            String price;

            this.imageUrl = obj.getString("imageURL");

            // Both a Java null and the text "null" count as no image, so the button is made
            // visible only for a real address.
            if (this.imageUrl != null && !"null".equals(this.imageUrl)) {
                this.imageButton.setVisibility(View.VISIBLE);
            }

            this.nameLabel.setText(obj.getString("productName"));

            price = obj.getString("productPrice");
            // The price text is parsed as a double, formatted by Utility and prefixed with "$";
            // for example "12.5" becomes "$" plus formatDouble(12.5).
            price = Utility.getInstance().formatDouble(Double.parseDouble(price));
            price = "$" + price;
            this.priceLabel.setText(price);

            this.availableLabel.setText(obj.getString("availability"));
            this.descriptionLabel.setText(Html.fromHtml(obj.getString("description")).toString());
            // The same availability text is both shown and parsed as an int for the stock check in
            // handleDialogButton.
            this.availableStock = Integer.parseInt(obj.getString("availability"));

            // The section headings are shown only when their list has at least one entry.
            if (plCount > 0) {
                ((TextView) this.findViewById(R.id.label_product_list)).setVisibility(View.VISIBLE);
            }

            if (attCount > 0) {
                ((TextView) this.findViewById(R.id.label_product_att)).setVisibility(View.VISIBLE);
            }

            // Each product list becomes one row holding one label, with HTML in the name rendered.
            for (int i = 0; i < plCount; i++) {

                pListObject = pListArray.getJSONObject(i);
                TableRow tempRow = new TableRow(this);
                tempRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                TextView label = new TextView(this);
                label.setText(Html.fromHtml(pListObject.getString("productListName")));
                label.setTextColor(Color.BLACK);
                label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                label.setEllipsize(TextUtils.TruncateAt.END);

                tempRow.addView(label);
                this.productListTable.addView(tempRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }

            // Each attribute adds two rows, a bold "name: " row and a value row, so 3 attributes
            // give 6 rows.
            for (int i = 0; i < attCount; i++) {

                attObject = attArray.getJSONObject(i);
                TableRow tempRow = new TableRow(this);
                tempRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                TextView label = new TextView(this);
                label.setText(Html.fromHtml(attObject.getString("attributeName")) + ": ");
                label.setTextColor(Color.BLACK);
                label.setTypeface(Typeface.DEFAULT_BOLD);
                label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                label.setEllipsize(TextUtils.TruncateAt.END);
                tempRow.addView(label);

                TableRow valueRow = new TableRow(this);
                valueRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                TextView valueLabel = new TextView(this);
                valueLabel.setText(Html.fromHtml(attObject.getString("attributeValue")));
                valueLabel.setTextColor(Color.BLACK);
                valueLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                valueLabel.setEllipsize(TextUtils.TruncateAt.END);
                valueRow.addView(valueLabel);

                this.attributesTable.addView(tempRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                this.attributesTable.addView(valueRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }

        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
    }

    /**
     * The Class FetchProductDetailTask.
     */
    class FetchProductDetailTask extends AsyncTask<String, Void, JSONArray> {

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            ProductDetail.this.initializeAndShowDialog(ProductDetail.this.getString(R.string.wait_title), ProductDetail.this.getString(R.string.msg_fetch_product), false);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected JSONArray doInBackground(String... theParams) {
            // Stays null when the server returns nothing or the JSON lacks d.returnValue;
            // onPostExecute turns null into an error toast.
            JSONArray data = null;
            JSONObject jsonObj;

            try {
                NetworkOperations networkOperations = new NetworkOperations(ProductDetail.this);
                jsonObj = networkOperations.fetchProductDetail(theParams[0]);

                if (jsonObj != null) {
                    data = jsonObj.getJSONObject("d").getJSONArray(ProductDetail.RETURN_VALUE);
                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
            return data;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(JSONArray data) {
            if (data != null) {
                ProductDetail.this.populateProduct(data);

                // For audio SKUs this task's progress dialog is hidden before FetchCreditsTask
                // shows its own, and the return skips the final hideProgressDialog so the new
                // dialog is not closed at once.
                if (ProductDetail.this.sku.contains("AUD")) {
                    // Fetch audio credits task
                    ProductDetail.this.hideProgressDialog();
                    new FetchCreditsTask().execute("GetAvailableAudioCredits", ProductDetail.this.sku);
                    return;
                }
            } else {
                Utility.getInstance().showToast(ProductDetail.this, ProductDetail.this.getString(R.string.error_request));
            }
            ProductDetail.this.hideProgressDialog();
        }
    }

    /**
     * The Class FetchCreditsTask.
     */
    class FetchCreditsTask extends AsyncTask<String, Void, Integer> {

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            ProductDetail.this.initializeAndShowDialog(ProductDetail.this.getString(R.string.wait_title), ProductDetail.this.getString(R.string.msg_fetch_product), false);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Integer doInBackground(String... theParams) {
            // The balance stays 0 if the "d" value cannot be read as an integer.
            int data = 0;

            try {
                JSONObject responseObj;
                NetworkOperations networkOperations = new NetworkOperations(ProductDetail.this);
                // The first parameter is the server method name and the second the SKU, as passed
                // by FetchProductDetailTask.
                responseObj = networkOperations.fetchV2Response(theParams[0], theParams[1]);
                data = responseObj.getInt("d");
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
            return data;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Integer data) {
            if (data != null) {
                // Stored so RedeemCreditsTask can lower it after each redemption.
                ProductDetail.this.availableCredits = data;
                ProductDetail.this.creditTextLabel.setVisibility(View.VISIBLE);

                ProductDetail.this.creditAvailableLabel.setText("" + ProductDetail.this.availableCredits);
            } else {
                Utility.getInstance().showToast(ProductDetail.this, ProductDetail.this.getString(R.string.error_request));
            }
            ProductDetail.this.hideProgressDialog();
        }
    }

    /**
     * The Class PurchaseProductTask.
     */
    class PurchaseProductTask extends AsyncTask<String, Void, JSONObject> {

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            ProductDetail.this.initializeAndShowDialog(ProductDetail.this.getString(R.string.wait_title), ProductDetail.this.getString(R.string.msg_purchase_product), false);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected JSONObject doInBackground(String... quantity) {
            JSONObject jsonObj;
            NetworkOperations networkOperations = new NetworkOperations(ProductDetail.this);
            jsonObj = networkOperations.purchaseProduct(ProductDetail.this.sku, quantity[0]);
            return jsonObj;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(JSONObject jsonObj) {

            // The progress dialog is closed first, so it goes away on every outcome, including a
            // JSON failure.
            ProductDetail.this.hideProgressDialog();
            JSONObject responseCode, productObj;
            JSONArray returnValue;

            try {

                responseCode = jsonObj.getJSONObject(ProductDetail.RESPONSE_CODE);
                returnValue = jsonObj.getJSONArray(ProductDetail.RETURN_VALUE);

                // The first return value is read before the response code is checked, so a failure
                // response needs a non-empty returnValue for its message to be shown; otherwise
                // the JSONException is only logged.
                productObj = returnValue.getJSONObject(0);

                if (responseCode.getInt("value") == 0) {

                    // Kept for ConfirmPurchaseTask and for event logging.
                    ProductDetail.this.cartId = productObj.getString("cartId");

                    final Dialog dialog = new Dialog(ProductDetail.this);
                    dialog.getWindow();

                    // Must come before setContentView, because Android accepts window features
                    // only before content is added.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.ui_activity_product_transaction_details);

                    Button purButton = (Button) dialog.findViewById(R.id.pur_con_btn_buy);
                    Button canButton = (Button) dialog.findViewById(R.id.pur_con_btn_cancel);

                    // views and keys are paired by index, so keys[1] "tax" fills pur_con_txt_tax;
                    // a new amount must go into both arrays at the same position.
                    int views[] = { R.id.pur_con_txt_subtotal, R.id.pur_con_txt_tax,
                            R.id.pur_con_txt_shipping_fee, R.id.pur_con_txt_processing_fee, R.id.pur_con_txt_grand_total };

                    String keys[] = { "subtotal", "tax", "shippingFee", "processingFee", "total" };
                    String values[] = new String[keys.length];

                    for (int j = 0; j < values.length; j++) {
                        values[j] = productObj.getString(keys[j]);
                    }

                    // Each amount is parsed as a double and shown as "$" plus formatDouble of it.
                    for (int j = 0; j < views.length; j++) {
                        ((TextView) dialog.findViewById(views[j])).setText("$" + Utility.getInstance().formatDouble(Double.parseDouble(values[j])));
                    }

                    // Buy closes the breakdown dialog and confirms the cart created by
                    // PurchaseProductTask.
                    purButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Confirm purchase task
                            new ConfirmPurchaseTask().execute(ProductDetail.this.cartId);
                        }
                    });

                    canButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                } else {
                    // For a nonzero code, the messages text of the first return value is shown.
                    Utility.getInstance().showToast(ProductDetail.this.getApplicationContext(), returnValue.getJSONObject(0).getString(ProductDetail.MESSAGES));
                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
    }
    /**
     * The Class ConfirmPurchaseTask.
     */
    class ConfirmPurchaseTask extends AsyncTask<String, Void, JSONObject> {

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            ProductDetail.this.initializeAndShowDialog(ProductDetail.this.getString(R.string.wait_title), ProductDetail.this.getString(R.string.msg_confirm_product), false);
            // The request event is logged before the network call, so it is recorded whatever the
            // outcome.
            ProductDetail.this.logPurchaseEvent("productPurchaseRequest", "Checkout");
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected JSONObject doInBackground(String... cartId) {
            JSONObject jsonObj;
            NetworkOperations networkOperations = new NetworkOperations(ProductDetail.this);
            jsonObj = networkOperations.confirmPurchase(cartId[0]);
            return jsonObj;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(JSONObject jsonObj) {

            ProductDetail.this.hideProgressDialog();
            JSONObject responseCode;

            try {
                responseCode = jsonObj.getJSONObject(ProductDetail.RESPONSE_CODE);

                // A code value of 0 means the order went through; otherwise the server's first
                // message is shown and a failure event logged.
                if (responseCode.getInt("value") == 0) {
                    Utility.getInstance().showToast(ProductDetail.this.getApplicationContext(), ProductDetail.this.getString(R.string.msg_order_confirmed));
                    ProductDetail.this.logPurchaseEvent("productPurchases", "Product_Cart");
                } else {
                    Utility.getInstance().showToast(ProductDetail.this.getApplicationContext(),
                            jsonObj.getJSONArray(ProductDetail.RETURN_VALUE).getJSONObject(0).getString(ProductDetail.MESSAGES));
                    ProductDetail.this.logPurchaseEvent("productPurchaseFailed", "Checkout_Failed");
                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
    }

    /**
     * The Class RedeemCreditsTask.
     */
    class RedeemCreditsTask extends AsyncTask<String, Void, String> {

        /**
         * Holds the whole response so onRedeemResult can read the messages array, since
         * doInBackground returns only the response code's name.
         */
        private JSONObject data;

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            ProductDetail.this.initializeAndShowDialog(ProductDetail.this.getString(R.string.wait_title), ProductDetail.this.getString(R.string.msg_redeem_credit), false);
            this.logRedeemEvent("productRedeemRequest", "Redeem");
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected String doInBackground(String... name) {

            // Stays empty when the response code's name cannot be read.
            String revalue = "";
            try {
                NetworkOperations networkOperations = new NetworkOperations(ProductDetail.this);
                this.data = networkOperations.redeemCredits(ProductDetail.this.sku);

                revalue = this.data.getJSONObject(ProductDetail.RESPONSE_CODE).getString("name");
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
            return revalue;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(String data) {
            this.onRedeemResult(data);
        }

        protected void onRedeemResult(String valueName) {

            if (valueName != null) {

                try {

                    // Any name other than "Error" counts as success: the balance is lowered
                    // locally by one, for example from 4 to 3, without fetching it again.
                    if (!"Error".equals(valueName)) {

                        Utility.getInstance().showToast(ProductDetail.this, ProductDetail.this.getString(R.string.msg_success));

                        ProductDetail.this.availableCredits = ProductDetail.this.availableCredits - 1;
                        ProductDetail.this.creditTextLabel.setVisibility(View.VISIBLE);
                        ProductDetail.this.creditAvailableLabel.setText("" + ProductDetail.this.availableCredits);
                        this.logRedeemEvent("productRedeemSucceed", "Redeem_Succeed");
                    } else {
                        // The error text is the first entry of the response's top-level messages
                        // array, shown after "Error: ".
                        JSONArray jsonArray = this.data.getJSONArray(ProductDetail.MESSAGES);
                        String messages = jsonArray.get(0).toString();
                        Utility.getInstance().showToast(ProductDetail.this, "Error: " + messages);
                        this.logRedeemEvent("productRedeemFailed", "Redeem_Failed");
                    }

                } catch (JSONException e) {
                    DebugHelper.trackException(e);
                }

            } else {
                Utility.getInstance().showToast(ProductDetail.this, ProductDetail.this.getString(R.string.error_request));
            }
            // The progress dialog from onPreExecute is hidden on every path through this method.
            ProductDetail.this.hideProgressDialog();

        }

        private void logRedeemEvent(String actionName, String actionStatus) {
            // cartId is set only by PurchaseProductTask, so it is null here unless a purchase ran
            // earlier in this activity.
            FirebaseTracker.getInstance().logProductEventWithSkuIdAndCartId("Product", actionName, actionStatus, ProductDetail.this.sku, ProductDetail.this.cartId);
        }
    }
}
