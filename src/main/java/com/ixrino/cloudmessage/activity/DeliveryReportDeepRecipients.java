/*
 * Shows the delivery records for the recipients of one named group, one page at a time. The group
 * name comes from the launching bundle. Each request passes it to a FetchDeliveriesGroupTask
 * together with the message ID, the inbox flag and the current page number, and the task's result
 * comes back through onFinished. Each page is merged into the inherited delivery list, and the
 * footer stays attached while full pages of 100 keep arriving.
 */
package com.ixrino.cloudmessage.activity;

import android.os.Bundle;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.async.FetchDeliveriesGroupTask;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.utils.Utility;

import java.util.List;

/**
 * Delivery report for the recipients of a group
 * 
 */
public class DeliveryReportDeepRecipients extends DeliveryReport {
	private String groupName;
	
	/**
	 * @see com.ixrino.cloudmessage.activity.DeliveryReport#initUIComponents()
	 */
	@Override
	public void initUIComponents() {
		super.initUIComponents();	
		// The footer is attached here at setup so that updateDeliveryList can later show it or
		// detach it, depending on how many rows a page returns.
		getDeliveryListView().addFooterView(getFooterView());
	}
	
	/**
	 * @see com.ixrino.cloudmessage.activity.DeliveryReport#handleBundle(Bundle)
	 */
	@Override
	protected void handleBundle(Bundle bundle) {
		super.handleBundle(bundle);
		// Read after the parent has handled the bundle; Bundle.getString gives null when the key
		// is absent, and the value is sent with every page request.
		groupName = bundle.getString("groupName");		
	}
	
	@Override
	public void onFinished(boolean success, Object result, String message) {
		// The recipient flag is reset on every result, success or failure, before the list is
		// touched.
		setHasRecipient(false);
		if (success) {
			if (result != null) {
				updateDeliveryList((List<BaseModel>) result);
				updateIfRecipientStatus();
			}
		} else {
			Utility.getInstance().showToast(this, getString(R.string.error_request));
		}
		// The menu is rebuilt after every outcome so it reflects the state left by this result.
		supportInvalidateOptionsMenu();
	}

	/**
	 * @see com.ixrino.cloudmessage.activity.DeliveryReport#sendRequestForNext()
	 */
	@Override
	public void sendRequestForNext() {
		super.sendRequestForNext();
		// The parent step runs first, so the request below uses whatever page state it leaves.
		sendRequest();
	}
	
	/**
	 * Method used to invoke task required to get delivery records
	 */
	@Override
	protected void sendRequest() {
		invokebackgroundTasks(new FetchDeliveriesGroupTask(this, getMessageID(), isInbox(), groupName, this, getPageNumber()));
	}
	
	/**
	 * Method used to update delivery list
	 * 
	 * @param deliveryList
	 */
	private void updateDeliveryList(List<BaseModel> deliveryList) {
		if (deliveryList != null) {
			// A page of 100 or more rows means more may follow, so the footer is shown; a page of
			// 37 rows ends the list and the footer is detached.
			if (deliveryList.size() >= 100) {
				showHideFooterView(true);
			} else {
				detachFooter(getDeliveryListView());
			}
			
			// Page 1 replaces the current rows, and later pages are appended to them.
			if (getPageNumber() == 1) {
				getDeliveryList().clear();
			}
			getDeliveryList().addAll(deliveryList);
			getDeliveryAdapter().notifyDataSetChanged();				
		} else {
			detachFooter(getDeliveryListView());
		}
	}
	
	
}
