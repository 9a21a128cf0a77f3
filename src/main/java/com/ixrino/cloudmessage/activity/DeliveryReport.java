package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterDelivery;
import com.ixrino.cloudmessage.async.FetchDeliveriesTask;
import com.ixrino.cloudmessage.async.FetchUserSubscStatusTask;
import com.ixrino.cloudmessage.base.PaginatedActivity;
import com.ixrino.cloudmessage.interfaces.ISubscriptionStatus;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Delivery;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows delivery recipients for one message, one page at a time; inbox mode only lists recipients
 * and takes no item clicks.
 */
public class DeliveryReport extends PaginatedActivity implements
		AdapterView.OnItemClickListener, IResponse {
	

	private List<BaseModel> deliveryList;
	private String messageId;
	private AdapterDelivery deliveryAdapter;
	private ListView deliveryListView;
	private boolean broadcasted;
	private boolean inbox;
	private boolean hasIndividualRecipients;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.ui_activity_delivery_report);
		initUIComponents();
		addListeners();
		// Must run before setAdapterIfAny, since the adapter is built with broadcasted and inbox.
		// The intent must carry extras, or getExtras returns null here.
		handleBundle(getIntent().getExtras());
		setAdapterIfAny();

        if (!inbox) {
            deliveryListView.setOnItemClickListener(this);
        } else {
            setTitle("Recipients");
        }

        sendRequest();
	}

	protected void handleBundle(Bundle mappings) {
        // Missing booleans read as false.
        broadcasted = mappings.getBoolean("is_broadcasted");
		messageId = mappings.getString("messageID");
		inbox = mappings.getBoolean("isInbox", false);
	}

	@Override
	public void initUIComponents() {
		super.initUIComponents();
		deliveryListView = (ListView) findViewById(R.id.delivery_list_view);
	}

	@Override
	public void addBackgroundTasks() {
		// no implementation
	}

	@Override
	public void setAdapterIfAny() {
		super.setAdapterIfAny();
		deliveryList = new ArrayList<BaseModel>();
		deliveryAdapter = new AdapterDelivery(this, R.layout.ui_delivery_report_row, deliveryList, broadcasted, inbox);
		deliveryListView.setAdapter(deliveryAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MessageApplication) getApplicationContext()).checkForUpdates(this, false);
	}

	@Override
	public void onFinished(boolean success, Object result, String reason) {
        // Reset on every response, so a failed request hides the subscription status menu.
        hasIndividualRecipients = false;
		if (success) {
			if (result != null) {
				// Pages are appended, so the list grows across requests.
				deliveryList.addAll((List<BaseModel>) result);
				deliveryAdapter.notifyDataSetChanged();
                updateIfRecipientStatus();
			}
		} else {
			Utility.getInstance().showToast(this,
					getString(R.string.error_request));
		}

		// Rebuilds the menu so onCreateOptionsMenu sees the new hasIndividualRecipients.
		supportInvalidateOptionsMenu();
	}

    /**
     * True when at least one delivery is not a group.
     */
    protected void updateIfRecipientStatus() {

        if (deliveryList == null) return;

        for (final BaseModel model : deliveryList) {
            if (!((Delivery) model).isGroup()) {
                hasIndividualRecipients = true;
                break;
            }
        }

    }

    protected void sendRequest() {
		invokebackgroundTasks(new FetchDeliveriesTask(this, inbox, this,
				messageId, getPageNumber()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        // The status menu needs both the feature flag and at least one individual recipient.
        if (FunctionalityReader.getInstance().getConstantBooleanValue(
                "SUBSCRIPTION_STATUS_ENABLED") && hasIndividualRecipients) {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_reports, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.reports_status_btn) {
			fetchSubscriptionStatus();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Requests subscription status for all non-group members. Members with an empty id get no
	 * status; ids missing from the reply get null.
	 */
	private void fetchSubscriptionStatus() {

		final ArrayList<String> ids = new ArrayList<>();
		for (final BaseModel model : deliveryList) {
			final Delivery delivery = (Delivery) model;
			if (!delivery.isGroup())
				ids.add(delivery.getMemberId());
		}
		final String usersRequested = Utility.getInstance().arrayListToIntegerString(ids, ",");
		final FetchUserSubscStatusTask task =
                new FetchUserSubscStatusTask(this, usersRequested, new ISubscriptionStatus() {
			@Override
			public void updateUserStatus(Map<String, Integer> updatedStatusResult) {
				for (final BaseModel model : deliveryList) {
					final Delivery delivery = (Delivery) model;
					if (!delivery.isGroup()) {
						final String memberID = delivery.getMemberId();
						if (memberID != null && memberID.length() > 0) {
							delivery.setUserSubStatus(updatedStatusResult.get(memberID));
						}
					}
				}
				deliveryAdapter.setStatusUpdated(true);
				deliveryAdapter.notifyDataSetChanged();
			}
        });

		task.execute();
	}

	public String getMessageID() {
		return messageId;
	}

	public boolean isInbox() {
		return inbox;
	}

	public ListView getDeliveryListView() {
		return deliveryListView;
	}

	public void setHasRecipient(boolean hasRecipient) {
		this.hasIndividualRecipients = hasRecipient;
	}

	public List<BaseModel> getDeliveryList() {
		return deliveryList;
	}

	public AdapterDelivery getDeliveryAdapter() {
		return deliveryAdapter;
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, final int position, final long id) {
        // Clickable rows open the group's recipient list, but only when online. Non-clickable
        // groups show the recipient-limit toast. Other rows do nothing.
        final Delivery delivery = (Delivery) deliveryList.get(position);
        if (delivery.isClickable()) {
            if (Utility.getInstance().isNetworkAvailable(this)) {
                final Intent deliveryDetailedIntent = new Intent();
                deliveryDetailedIntent.setClass(this, DeliveryReportDeepRecipients.class);
                final Bundle bundle = new Bundle();
                bundle.putString("messageID", messageId);
                bundle.putBoolean("isInbox", inbox);
                bundle.putString("groupName", delivery.getRecpName());
                deliveryDetailedIntent.putExtras(bundle);
                startActivity(deliveryDetailedIntent);
            } else {
                Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));
            }
        } else if (!delivery.isClickable() && delivery.isGroup()) {
            Utility.getInstance().showToast(this, getString(R.string.error_exceed_recipient_limit));
        }
    }
}
