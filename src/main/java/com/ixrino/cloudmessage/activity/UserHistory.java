/*
 * Lists the members kept in the saved user history and lets the user pick one, handing that
 * member's ID back to the calling activity as a result. On creation it reads the stored map into a
 * list of User objects, binds that list through an inner adapter that renders each row, and
 * finishes with RESULT_OK when a row is tapped. A menu action wipes the stored history and empties
 * the shown list.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.ActionbarBaseActivity;
import com.ixrino.cloudmessage.model.User;
import com.ixrino.cloudmessage.utils.NameKeys;
import com.ixrino.cloudmessage.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserHistory extends ActionbarBaseActivity {
	private ListView historyListView;
	private List<User> users;
	private ArrayAdapter<User> userAdapter;

	@Override
	public void addBackgroundTasks() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.menu.menu_history);

		setContentView(R.layout.ui_activity_user_history);

		historyListView = (ListView) findViewById(R.id.user_history_list_view);
		historyListView.setItemsCanFocus(true);

		// The list must exist before loadUserHistory fills it, and the adapter below wraps this
		// same list object, so the later clear() is reflected by the adapter.
		users = new ArrayList<User>();

		loadUserHistory();

		userAdapter = new UserHistoryAdapter(this, R.layout.ui_user_history_list_row, users);
		historyListView.setAdapter(userAdapter);
		userAdapter.notifyDataSetChanged();

		historyListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent returnIntent = new Intent();
				// Only the member ID goes back to the caller, under the MEMBER_ID key; the name is
				// not returned.
				returnIntent.putExtra(NameKeys.Prefs.MEMBER_ID, users.get(position).getMemberID());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.clear_user_history:
			Utility.getInstance().clearUserHistory();
			// The shown list is cleared separately from the stored history, and the adapter is
			// notified so the rows disappear at once.
			users.clear();
			userAdapter.notifyDataSetChanged();
		}
		// The base class handling runs for every item, including after the clear action, and its
		// return value is the result.
		return super.onOptionsItemSelected(item);
	}

	private void loadUserHistory() {
		Map<String, ?> members = Utility.getInstance().getUserHistory();
		// Keys equal to MARKET_CODE in any letter case are skipped, and only entries whose value
		// is a String become users, so values of other types are ignored; list order follows the
		// map's iteration order.
		for (String memberID : members.keySet()) {
			if (!"MARKET_CODE".equalsIgnoreCase(memberID)) {
				if (members.get(memberID) instanceof String) {
					String memberName = (String) members.get(memberID);
					users.add(new User(memberID, memberName));
				}
			}
		}
	}

	class UserHistoryAdapter extends ArrayAdapter<User> {
		private List<User> users;

		public UserHistoryAdapter(Context context, int textViewResourceId, List<User> objects) {
			super(context, textViewResourceId, objects);
			users = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view passed back by the list is reused; a new row is inflated only when none
			// is given.
			if (convertView == null) {
				LayoutInflater vi = LayoutInflater.from(UserHistory.this);
				convertView = vi.inflate(R.layout.ui_user_history_list_row, null);
			}

			User currentUser = users.get(position);
			if (currentUser != null) {
				TextView userName = (TextView) convertView.findViewById(R.id.history_user_name);
				TextView memberID = (TextView) convertView.findViewById(R.id.history_user_MemberID);
				userName.setText(currentUser.getName());
				memberID.setText(currentUser.getMemberID());

				// Rows alternate semi-transparent backgrounds by position, e.g. rows 0 and 2 get
				// 0x50F2F2F2 and row 1 gets 0x50FFFFFF; setting it on every bound row also
				// overwrites the color left on a reused view.
				if (position % 2 == 0) {
					convertView.setBackgroundColor(0x50F2F2F2);
				} else {
					convertView.setBackgroundColor(0x50FFFFFF);
				}
			}
			return convertView;
		}
	}
}
