/*
 * Drives the app's compose, inbox and product screens under Robolectric against StandInServer,
 * which is reset before each test so stock and credits start from seeded values. A message is
 * composed as 1001 and sent with `send`, which logs out so that `openReceived` can log in as 1002
 * and capture the Intent that the attachment screen starts. The purchase helpers `buy` and
 * `redeem` click an options-menu item, answer the dialog it raises and settle background work.
 * Toasts and later screen reads then show what the screen or the server accepted.
 */
package com.ixrino.cloudmessage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrino.cloudmessage.AppDriver;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.Utility;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Product and media-link attachments, product detail and purchase. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    @Before
    public void seed() {
        // Each test depends on the seeded server state: product stock, credits and messages.
        StandInServer.start().reset();
        // External storage is marked mounted so that code checking its state finds it available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void logout() {
        // Clears the session Utility keeps, so that the next test's login does not inherit this
        // one.
        Utility.getInstance().logoutUser(RuntimeEnvironment.getApplication());
    }

    /** 1002 opens the first attachment of the newest message and returns what AttachmentsView starts. */
    static Intent openReceived() {
        MyMessages inbox = InboxScreens.inbox("1002", "secret2");
        ListView list = inbox.findViewById(R.id.my_messages_list_view);
        // Passing getHeaderViewsCount() as the index skips any list headers and taps the first
        // data row, which is the newest message.
        Activity detail = InboxScreens.tapRow(inbox, list, list.getHeaderViewsCount());
        detail.findViewById(R.id.attachments_info).performClick();
        // Opens row 0 of the attachment list that the detail screen started, and expects the
        // attachment viewer.
        Activity view = AttachmentsTest.openRow(AppDriver.start(InboxScreens.nextStarted(detail)), 0);
        assertEquals(AttachmentsView.class, view.getClass());
        // Pending downloads are run before the started Intent is read.
        AttachmentsTest.runDownloads(view);
        return InboxScreens.nextStarted(view);
    }

    static void send(Activity compose, String subject) {
        ComposeSendTest.send(compose, subject);
        ComposeSendTest.runServices(compose);
        // Logging out here lets `openReceived` log in afterwards as the recipient.
        Utility.getInstance().logoutUser(compose);
    }

    @Test
    public void mediaLinkFoundBySearchIsAttachedAndSentWithTheMessage() {
        Activity compose = ComposeSendTest.pickFromGroup(ComposeSendTest.compose("1001", "secret1"), 3, 2);
        compose.findViewById(R.id.att_media_links).performClick(); // shown: the cloud config enables media links
        Activity links = ComposeSendTest.child(compose);
        assertEquals(MediaLinksActivity.class, links.getClass());
        assertTrue(AppDriver.visibleTexts(links).containsAll(Arrays.asList("Leadership Basics", "Product Tour", "Success Stories")));
        ((EditText) links.findViewById(R.id.search)).setText("tour");
        AppDriver.settle();
        assertEquals(Arrays.asList("Product Tour", "MED-1002"), InboxScreens.rowTexts(links.findViewById(R.id.product_list_view)));
        // Tapping row 0 attaches the link to the compose screen, whose label then counts one
        // attachment.
        AttachmentsTest.tapRowFor(compose, links, 0);
        assertEquals("1 " + compose.getString(R.string.label_attached), AttachmentsTest.attachedLabel(compose));
        send(compose, "Watch this");

        // On the receiving side, a media-link attachment is not shown in the app but handed off
        // with its id and type.
        Intent media = openReceived();
        assertEquals("vgmedia.messaging.links", media.getAction()); // handed to the media app
        assertEquals("MED-1002", media.getStringExtra("media_link_id"));
        assertEquals("video", media.getStringExtra("attachment_type"));
    }

    /**
     * Searches the view tree depth-first and returns the first EditText found, or null if there is
     * none. The instanceof test in the loop condition ends the loop at once for leaf views.
     */
    static EditText editIn(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editIn(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** Picks "Buy" in the menu, enters the quantity and proceeds. */
    static void buy(Activity product, String quantity) {
        Shadows.shadowOf(product).clickMenuItem(R.id.purchase_product);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        editIn(ask.getWindow().getDecorView()).setText(quantity);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /**
     * Redeeming takes no quantity: the helper only confirms the dialog and settles.
     */
    static void redeem(Activity product) {
        Shadows.shadowOf(product).clickMenuItem(R.id.purchase_product_via_credits);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /**
     * findViewById returns null for an id the dialog lacks, so this throws rather than returning
     * empty text.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void productSentWithAMessageIsBoughtAndRedeemedFromItsDetail() {
        Activity compose = ComposeSendTest.pickFromGroup(ComposeSendTest.compose("1001", "secret1"), 3, 2);
        assertEquals(View.GONE, compose.findViewById(R.id.att_sku).getVisibility()); // PRODUCTS_AVAILABLE is false
        ((ComposeMessage) compose).onOptionSku(); // the request the hidden product button makes
        Activity products = ComposeSendTest.child(compose);
        // Rows alternate between product name and SKU.
        assertEquals(Arrays.asList("Audio Training Series", "AUD-100", "Starter Book", "BK-200", "Video Masterclass", "VID-300"),
                InboxScreens.rowTexts(products.findViewById(R.id.product_list_view)));
        AttachmentsTest.tapRowFor(compose, products, 0);
        // The attachment recorded for a product is its SKU.
        assertEquals(Arrays.asList("AUD-100"), AttachmentsTest.paths(compose));
        send(compose, "New course");

        Intent open = openReceived();
        // A product attachment opens ProductDetail inside the app rather than another app.
        assertEquals(ProductDetail.class.getName(), open.getComponent().getClassName());
        Activity product = AppDriver.start(open);
        // Shows the seeded price, a stock of 50, the description and 3 credits.
        assertTrue(AppDriver.visibleTexts(product).containsAll(Arrays.asList("Audio Training Series", "$19.99", "50",
                "Twelve audio lessons on building a team.", "Credits", "3")));
        product.findViewById(R.id.product_image_btn).performClick();
        // The image URL is the server base plus /web/products/ and the SKU with .png.
        assertEquals(StandInServer.baseUrl() + "/web/products/AUD-100.png", InboxScreens.nextStarted(product).getStringExtra("url"));

        buy(product, "2");
        Dialog summary = ShadowDialog.getLatestDialog();
        // For quantity 2 at $19.99 the subtotal is $39.98. Adding $3.20 tax, $4.99 shipping and
        // $1.00 processing gives a grand total of $49.17.
        assertEquals(Arrays.asList("$39.98", "$3.20", "$4.99", "$1.00", "$49.17"), Arrays.asList(text(summary, R.id.pur_con_txt_subtotal),
                text(summary, R.id.pur_con_txt_tax), text(summary, R.id.pur_con_txt_shipping_fee),
                text(summary, R.id.pur_con_txt_processing_fee), text(summary, R.id.pur_con_txt_grand_total)));
        // Only this confirm button places the order; the summary dialog alone buys nothing.
        summary.findViewById(R.id.pur_con_btn_buy).performClick();
        AppDriver.settle();
        assertEquals(product.getString(R.string.msg_order_confirmed), ShadowToast.getTextOfLatestToast());

        // Redeeming spends one audio credit.
        redeem(product);
        assertEquals(product.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        // opened again, the server's stock and credits show what was bought and redeemed
        List<String> again = AppDriver.visibleTexts(AppDriver.start(open));
        // A fresh screen reads from the server: stock 50 − 2 = 48 and credits 3 − 1 = 2.
        assertTrue(again.toString(), again.containsAll(Arrays.asList("48", "2")));
    }

    @Test
    public void purchaseRulesAreKeptByTheScreenAndTheServer() {
        Activity landing = AppDriver.login("1002", "secret2");
        // the screen as AttachmentsView opens it for a received product
        Activity video = AppDriver.start(new Intent(landing, ProductDetail.class).putExtra("SKU", "VID-300"));
        // The menu is built by hand so that the test can read item visibility after
        // onPrepareOptionsMenu.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(video);
        video.onCreateOptionsMenu(menu);
        video.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.purchase_product_via_credits).isVisible()); // credits only for audio
        // The credit label is hidden along with the menu item for a non-audio product.
        assertEquals(View.GONE, video.findViewById(R.id.credit_text).getVisibility());
        buy(video, "1"); // out of stock
        assertEquals(video.getString(R.string.error_product_quantity_na), ShadowToast.getTextOfLatestToast());
        // A negative quantity is refused by the screen with its own string, before any request.
        buy(video, "-1");
        assertEquals(video.getString(R.string.error_product_quantity), ShadowToast.getTextOfLatestToast());
        // Zero passes the screen's check, and the server's refusal text becomes the toast.
        buy(video, "0");
        assertEquals("Invalid product or quantity", ShadowToast.getTextOfLatestToast()); // the server refuses it
        // The latest dialog has no buy button, so no order summary was opened for a refused
        // quantity.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.pur_con_btn_buy)); // no cart to confirm

        // two carts for most of the stock: only the first confirmed one is bought
        Intent audio = new Intent(landing, ProductDetail.class).putExtra("SKU", "AUD-100");
        // Two screens for the same audio SKU, each about to ask for 30 of the 50 in stock.
        Activity first = AppDriver.start(audio);
        Activity second = AppDriver.start(audio);
        buy(first, "30");
        Dialog firstCart = ShadowDialog.getLatestDialog();
        // Both carts exist before either is confirmed, and the second is confirmed first.
        buy(second, "30");
        ShadowDialog.getLatestDialog().findViewById(R.id.pur_con_btn_buy).performClick();
        AppDriver.settle();
        assertEquals(second.getString(R.string.msg_order_confirmed), ShadowToast.getTextOfLatestToast());
        // Only 50 − 30 = 20 remain, so the server refuses the earlier cart.
        firstCart.findViewById(R.id.pur_con_btn_buy).performClick();
        AppDriver.settle();
        assertEquals("The product is out of stock", ShadowToast.getTextOfLatestToast());

        // The three seeded audio credits are used up one by one.
        for (int i = 0; i < 3; i++) {
            redeem(second);
        }
        assertEquals("0", ((TextView) second.findViewById(R.id.label_credit_available)).getText().toString());
        // A fourth redemption reaches the server, whose error text is shown.
        redeem(second);
        assertEquals("Error: No audio credits left", ShadowToast.getTextOfLatestToast());
    }
}
