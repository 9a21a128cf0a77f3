/*
 * Shows one page of a group's contacts, lets the user tick contacts into a shared selection list,
 * and returns that selection to the calling screen on back press. Each page is loaded by a
 * FunctionalityContactsTask that reports to onFinished, which swaps in the new list and a fresh
 * adapter; the prev/next buttons move currentPage and start another load. A search intent narrows
 * the shown list in place and keeps the full page in allContacts, which back press restores. Once
 * a page has loaded, and only when the subscription-status constant is on, an options item fetches
 * subscription status for the contacts on that page.
 */
package com.ixrino.cloudmessage.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterContacts;
import com.ixrino.cloudmessage.async.FetchUserSubscStatusTask;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.factory.FunctionalityContactsTask;
import com.ixrino.cloudmessage.interfaces.IResponseGroupMembers;
import com.ixrino.cloudmessage.interfaces.ISubscriptionStatus;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Contact;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class GroupContacts extends RenleTroActivity implements View.OnClickListener, AdapterView.OnItemClickListener,IResponseGroupMembers{
	private ProgressBar progressBar;
	private ListView contactsListView;
	private TextView pagesInfo;
	private ImageView prevButton,nextButton;
	/**
	 * contacts is the list the adapter shows, and search removes items from it in place;
	 * allContacts holds the unfiltered page once a search starts and is cleared when a new page
	 * arrives.
	 */
	private List<BaseModel> contacts,allContacts;
	private AdapterContacts adapter;
	
	private String groupId;
	/**
	 * currentPage counts from 1. pageCount starts from the intent and is recomputed for dynamic
	 * groups. selectedCount is handed back to the caller on exit.
	 */
	private int currentPage=1,pageCount,selectedCount;
	private boolean isCustomGroup,isSearching,isDynamicGroup,isReadOnly;
	
	private String groupName="";
	/**
	 * Shared with every adapter built here, so ticks shown in the list and the list returned to
	 * the caller are the same object.
	 */
	private List<Group> selectedContacts;
	/**
	 * Gates the reports menu so status can only be requested for a page that has finished loading.
	 */
	private boolean dataLoaded;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateProgressive(savedInstanceState);
		// requireNonNull throws if there is no action bar; initUIComponents looks up the progress
		// bar inside this custom view, so the view must be set first.
		Objects.requireNonNull(getSupportActionBar()).setCustomView(R.layout.ui_actionbar_progress);
		setContentView(R.layout.ui_activity_group_contacts);
		selectedContacts=new ArrayList<Group>();
		contacts=new ArrayList<BaseModel>();
		allContacts=new ArrayList<BaseModel>();
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			groupName=extras.getString("groupName");
			groupId=extras.getString("groupId");
			selectedCount=extras.getInt("groupSelectedCount");
			pageCount=extras.getInt("groupPages");
			isCustomGroup=extras.getBoolean("isCustomGroup", false);
			isReadOnly=extras.getBoolean("isReadOnly", false);
			isDynamicGroup=extras.getBoolean("isDynamicGroup", false);
			// A selection passed in from the caller replaces the empty list, so ticks made here
			// add to the earlier selection.
			if(ExtendedDataHolder.getInstance().hasExtra("selectedContacts"))
			{
				if(ExtendedDataHolder.getInstance().getExtra("selectedContacts")!=null)
					selectedContacts=(List<Group>)ExtendedDataHolder.getInstance().getExtra("selectedContacts");
			}
			
		}
		// Views and an adapter over the empty list are set up before the first page request
		// because the request's callbacks write into them.
		initUIComponents();
		addListeners();
		setAdapterIfAny();
		new FunctionalityContactsTask(groupName, groupId, isCustomGroup,isDynamicGroup, this, currentPage,this).getRequiredTask().execute();
		// Read-only groups get no item listener, so rows cannot be ticked.
		if(!isReadOnly)
			contactsListView.setOnItemClickListener(this);
	}
	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
		handleSearchIntent(intent);
	}
	private void handleSearchIntent(Intent intent){
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
        	String query = intent.getStringExtra(SearchManager.QUERY);
        	isSearching=true;
        	Utility.getInstance().showToast(this, "Search Query: "+query);
        	filterContacts(query);
        }
	}
	@Override
	public void onBackPressed() {
		// During a search, back only restores the full page; a second back leaves the screen.
		if(isSearching){
			contacts.clear();
			contacts.addAll(allContacts);
			adapter.notifyDataSetChanged();
			isSearching=false;
		}
		else{
			Intent i=new Intent(this,MyContacts.class);
			// The selection travels through ExtendedDataHolder rather than the result intent, and
			// MyContacts reads it under this key.
			ExtendedDataHolder.getInstance().putExtra("selectedContactsList", (ArrayList<Group>)selectedContacts );
			i.putExtra("selectedContactsCount", selectedCount);
			i.putExtra("groupName", groupName);
			setResult(RESULT_OK, i);
			finish();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.next_btn:
			if(currentPage<pageCount){
				// Clearing the status flag and dataLoaded, then rebuilding the menu, hides the
				// reports item until the next page arrives.
				adapter.setStatusUpdated(false);
				dataLoaded=false;
				supportInvalidateOptionsMenu();
				// currentPage is advanced before the request, so the page label already shows the
				// new number when the result comes back.
				new FunctionalityContactsTask(groupName, groupId, isCustomGroup,isDynamicGroup, this, ++currentPage,this).getRequiredTask().execute();
			}

			break;
		case R.id.prev_btn:
			if(currentPage>1){
				adapter.setStatusUpdated(false);
				dataLoaded=false;
				supportInvalidateOptionsMenu();
				new FunctionalityContactsTask(groupName, groupId, isCustomGroup,isDynamicGroup, this, --currentPage,this).getRequiredTask().execute();
			}
			break;

		}
	}
	private void filterContacts(String query) {
		// Only the first search of a page saves it; later searches narrow the already filtered
		// list further.
		if(!allContacts.containsAll(contacts))
			allContacts.addAll(contacts);
		int size=contacts.size();
		int i=0;
		// removing shifts the list, so the index only advances past a kept contact
		while(i<size&&i<contacts.size()){
			String name=((Contact)contacts.get(i)).getName();
			if(!name.toLowerCase().contains(query.toLowerCase())){
				contacts.remove(i);
				continue;
			}
			i++;
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onFinished(boolean isSuccess, Object result, String taskName) {
		showResults(isSuccess, result);
	}

	@Override
	public void onFinished(boolean isSuccess, int count, Object result,
			String taskName) {
		if(isDynamicGroup)
			pageCount=Utility.getInstance().getPageCount(count);
		showResults(isSuccess, result);
	}

	private void showResults(boolean isSuccess, Object result) {
		progressBar.setVisibility(View.INVISIBLE);
		pagesInfo.setText(currentPage+ getString(R.string.label_of)+pageCount);
		if(isSuccess){
			if(result!=null){
				// The old adapter is bound to the previous list object, so a new adapter is built
				// over the new one and any search state is dropped.
				contacts = (List<BaseModel>)result;
				allContacts.clear();
				isSearching=false;
				adapter=new AdapterContacts(this, R.layout.ui_contact_row, contacts, selectedContacts);
				contactsListView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged(); 
		}else{
			Utility.getInstance().showToast(this, getString(R.string.error_contacts));
		}
		// This is set even when the load fails, so the reports menu can still appear after an
		// error.
		dataLoaded=true;
		supportInvalidateOptionsMenu();
		// The page label is hidden when the adapter shows no rows.
		pagesInfo.setVisibility(adapter.isEmpty()?View.INVISIBLE:View.VISIBLE);
	}

	@Override
	public void addBackgroundTasks() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void initUIComponents() {
		View actionBarView=Objects.requireNonNull(getSupportActionBar()).getCustomView();
		nextButton=(ImageView)findViewById(R.id.next_btn);
		prevButton=(ImageView)findViewById(R.id.prev_btn);
		pagesInfo=(TextView)findViewById(R.id.pages_info);
		progressBar=(ProgressBar)actionBarView.findViewById(R.id.progress_bar);
		contactsListView=(ListView)findViewById(R.id.contacts_list_view);
		setTitle(groupName);
	}

	@Override
	public void addListeners() {
		nextButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
	}

	@Override
	public void setAdapterIfAny() {
		adapter=new AdapterContacts(this, R.layout.ui_contact_row, contacts, selectedContacts);
		contactsListView.setAdapter(adapter);
	}
	private void fetchSubscriptionStatus(){
		ArrayList<String> memberIdList=new ArrayList<String>();
		if(contacts!=null){
			for(BaseModel model:contacts){
				Contact contact=(Contact)model;
				memberIdList.add(contact.getMemberID());
			}
			String memberIds=Utility.getInstance().arrayListToIntegerString(memberIdList, ",");
			// The copy fixes which contacts get a status, even if the shown list changes before
			// the reply.
			final List<BaseModel> requestedContacts=new ArrayList<BaseModel>(contacts);
			final List<BaseModel> pageContacts=contacts;
			new FetchUserSubscStatusTask(this, memberIds, new ISubscriptionStatus() {
				
				@Override
				public void updateUserStatus(Map<String, Integer> statusMap) {
					for(BaseModel model:requestedContacts){
						Contact contact=(Contact)model;
						String memberId=contact.getMemberID();
						if(memberId!=null&&memberId.length()>0){
							int status=statusMap.get(memberId);
							contact.setStatus(status);
						}
					}
					// When a new page has replaced contacts, the statuses are stored on the old
					// contacts but the current adapter is left alone.
					if(pageContacts!=contacts)
						return;
					adapter.setStatusUpdated(true);
					adapter.notifyDataSetChanged();
				}
			}).execute();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		boolean subscReportsEnabled=FunctionalityReader.getInstance().getConstantBooleanValue("SUBSCRIPTION_STATUS_ENABLED");
		if(subscReportsEnabled&&dataLoaded){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_reports, menu);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId=item.getItemId();
		if(itemId==R.id.reports_status_btn){
			fetchSubscriptionStatus();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView imageView=(ImageView)view.findViewById(R.id.contact_tick);
		// The tick icon's visibility in the row view is the selection state that this toggle
		// reads.
		if(imageView.getVisibility()==View.GONE){
			imageView.setVisibility(View.VISIBLE);
			view.setTag(((Contact)contacts.get(position)).getMemberID());
			Contact c=((Contact)contacts.get(position));
			selectedContacts.add(new Group(c.getName(), c.getMemberID(), true));
			selectedCount++;
		}
		else{
			view.setTag(null);
			imageView.setVisibility(View.GONE);
			Contact c=((Contact)contacts.get(position));
			// List.remove(Object) matches by Group.equals, so this removes an entry only if equals
			// matches on these values.
			selectedContacts.remove(new Group(c.getName(), c.getMemberID(), true));
			if(selectedCount>0)selectedCount--;
		}
	}

}
