/*
 * Lets the user search the LOS for members by name, member ID or pin level, then include a member,
 * include their LOS or exclude them, and hands those choices back to the calling screen. The radio
 * buttons set searchMode (0 name, 1 member ID, 2 pin level) and switch between the result list and
 * the pin level list. The two search buttons start AsyncTaskSearchLOS with this activity as its
 * IResponse listener, and onFinished refills searchResults for the adapter. Tapping a result
 * stores selectedMember and opens the action sheet, whose buttons update StrongGroup and record
 * the member in includedMembers or excludedMembers, which are published when the screen closes.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterPinLevel;
import com.ixrino.cloudmessage.adapter.AdapterSearchMembers;
import com.ixrino.cloudmessage.async.AsyncTaskSearchLOS;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.PinLevel;
import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.model.StrongGroupMetaInfo;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchMember extends RenleTroActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, IResponse
{
	/**
	 * Entries come from createListingObject. Whether a new entry replaces an old one depends on
	 * StrongGroupListingObject.equals, because updates remove the matching entry and then add.
	 */
	private List<StrongGroupListingObject> includedMembers = new ArrayList<StrongGroupListingObject>();
	private List<StrongGroupListingObject> excludedMembers = new ArrayList<StrongGroupListingObject>();
	private EditText searchInput;
	private ListView resultList;
	private AdapterSearchMembers searchMembersAdapter;
	/**
	 * Set only in onItemClick. The three action sheet handlers read it, so they rely on a result
	 * row having been tapped first.
	 */
	private StrongGroupMember selectedMember;

	private AdapterPinLevel pinLevelAdapter;
	private ListView pinLevelList;
	private View actionSheet;
	private View searchItems;

	/**
	 * 0 = search by name, 1 = by member ID, 2 = by pin level. The radio handlers set it, and both
	 * search methods read it to pick their input checks.
	 */
	private int searchMode;
	/**
	 * Holds pin levels ticked as single rows. The two lists below hold the levels added by the
	 * "and above" group rows, so unticking a group removes only that group's entries.
	 */
	private List<PinLevel> selectedPinLevels;
	private List<PinLevel> platinumAndAbovePinLevels;
	private List<PinLevel> emeraldAndAbovePinLevels;
	private List<BaseModel> searchResults;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.ui_activity_custom_group_search);

		initUIComponents();
		addListeners();
		
		// These lists must exist before onPinLevelChecked, setPinSearchMode or a search reads
		// them.
		selectedPinLevels = new ArrayList<PinLevel>();
		platinumAndAbovePinLevels = new ArrayList<PinLevel>();
		emeraldAndAbovePinLevels = new ArrayList<PinLevel>();

		setAdapterIfAny();
		
		includedMembers.clear();
		// If the LOS fetch status reads 0, a dialog blocks the screen, and its only button closes
		// the activity.
		if (Utility.getInstance().getFetchLOSDataStatus() == 0)
			createWaitDialog().show();
	}

	@Override
	public void initUIComponents()
	{
		searchMode = 0; // Search by name Mode that performs search using characters entered
		searchInput = (EditText) findViewById(R.id.search);

		resultList = (ListView) findViewById(R.id.resultList);

		pinLevelList = (ListView) findViewById(R.id.pinLevelList);

		actionSheet = findViewById(R.id.actionSheet);

		searchItems = findViewById(R.id.searchItems);
	}

	@Override
	public void addListeners()
	{
		((RadioButton) findViewById(R.id.searchByName)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.searchByMemberID)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.searchByPIN)).setOnCheckedChangeListener(this);

		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.searchInPrimeries).setOnClickListener(this);
		findViewById(R.id.searchInSecondaries).setOnClickListener(this);
		findViewById(R.id.actionCancel).setOnClickListener(this);

		findViewById(R.id.addMember).setOnClickListener(this);
		findViewById(R.id.includeLOS).setOnClickListener(this);
		findViewById(R.id.excludeMember).setOnClickListener(this);

		resultList.setOnItemClickListener(this);
	}

	@Override
	public void setAdapterIfAny()
	{
		// The pin level adapter gets this activity as a listener. onCheckedChanged treats buttons
		// with id includeUser as pin level rows whose tag is the row position.
		pinLevelAdapter = new AdapterPinLevel(this, R.layout.ui_add_downline_element, createPinLevelItems(), this);
		pinLevelList.setAdapter(pinLevelAdapter);

		// onFinished clears and refills this same list and then notifies the adapter built over
		// it, so the field should not be reassigned.
		searchResults = new ArrayList<BaseModel>();
		searchMembersAdapter = new AdapterSearchMembers(this, R.layout.ui_add_downline_element, searchResults);
		resultList.setAdapter(searchMembersAdapter);
	}

	@Override
	public void addBackgroundTasks()
	{
	}
	
	/**
	 * Adds the member to the included list, replacing any earlier entry for it.
	 */
	private void updateIncludedMembers(StrongGroupMember selectedMember, boolean includedLOS)
	{
		StrongGroupListingObject keyObj = createListingObject(selectedMember, includedLOS);
		
		// Removing before adding stops repeat taps from piling up entries wherever equals matches
		// the earlier one.
		includedMembers.remove(keyObj);
		includedMembers.add(keyObj);
	}

	/**
	 * Works like updateIncludedMembers on the excluded list. The only caller passes false for the
	 * LOS flag.
	 */
	private void updateExcludedMembers(StrongGroupMember selectedMember, boolean excludedLOS)
	{

		StrongGroupListingObject keyObj = createListingObject(selectedMember, excludedLOS);
		
		excludedMembers.remove(keyObj);
		excludedMembers.add(keyObj);
	}

	/**
	 * The member ID doubles as the group ID, and the downline count gives both the size and the
	 * frontline flag. For example, 0 downlines gives size 0 and hasFrontline false. The entry is
	 * marked secondary when the group name equals "My LOS - Secondary", the same label
	 * searchSecondaryLos sends.
	 */
	private StrongGroupListingObject createListingObject(StrongGroupMember selectedMember, boolean hasLOS)
	{
		StrongGroupListingObject keyObj = new StrongGroupListingObject();
		keyObj.setMemberName(selectedMember.getFirstName() + " " + selectedMember.getLastName());
		keyObj.setConnection(false);
		keyObj.setGroupId(selectedMember.getMemberId());
		keyObj.setGroupSize(selectedMember.getNoOfDownlines());
		keyObj.setHasLosIncluded(hasLOS);
		keyObj.setHasFrontline(selectedMember.getNoOfDownlines() > 0);
		keyObj.setGroupName(selectedMember.getGroupName());
		keyObj.setSecondary(selectedMember.getGroupName().equals("My LOS - Secondary"));
		return keyObj;
	}

	/**
	 * The dialog cannot be cancelled, so its OK button, which finishes the activity, is the only
	 * way to dismiss it.
	 */
	private AlertDialog createWaitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.wait_title));
		builder.setMessage(getString(R.string.search_wait_message));
		builder.setCancelable(false);

		builder.setPositiveButton(getString(R.string.label_dialog_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				SearchMember.this.finish();
			}
		});
		return builder.create();
	}

	/**
	 * Five rows. The two "and above" rows are group rows that onPinLevelChecked expands into
	 * several levels instead of storing them.
	 */
	private List<BaseModel> createPinLevelItems()
	{
		List<BaseModel> pinLevels = new ArrayList<BaseModel>();
		pinLevels.add(new PinLevel(getResources().getString(R.string.platinum)));
		pinLevels.add(new PinLevel(getResources().getString(R.string.platinum_and_above)));
		pinLevels.add(new PinLevel(getResources().getString(R.string.emeraid)));
		pinLevels.add(new PinLevel(getResources().getString(R.string.emeraid_and_above)));
		pinLevels.add(new PinLevel(getResources().getString(R.string.diamond)));
		return pinLevels;
	}

	/**
	 * Merges the single picks with both group lists, and contains() skips levels already present.
	 * For example, with only platinum and above ticked, the result is its ten levels. Adding
	 * emerald and above adds none of its six, wherever PinLevel.equals matches the shared levels.
	 */
	private List<PinLevel> getSelectedPinLevels()
	{
		List<PinLevel> selectedLevels = new ArrayList<PinLevel>(selectedPinLevels);

		for (PinLevel pinLevel : platinumAndAbovePinLevels)
			if (!selectedLevels.contains(pinLevel))
				selectedLevels.add(pinLevel);

		for (PinLevel pinLevel : emeraldAndAbovePinLevels)
			if (!selectedLevels.contains(pinLevel))
				selectedLevels.add(pinLevel);

		return selectedLevels;
	}

	/**
	 * Adds or removes the ten levels from platinum up to crown. Removal matches these new PinLevel
	 * objects against the stored ones through PinLevel.equals.
	 */
	private void updatePlatinumAndAbove(boolean isSelected)
	{
		updatePlatinumAndAboveLevel(new PinLevel(getResources().getString(R.string.platinum)), isSelected);
		updatePlatinumAndAboveLevel(new PinLevel(getResources().getString(R.string.founder_platinum)), isSelected);
		updatePlatinumAndAboveLevel(new PinLevel(getResources().getString(R.string.ruby)), isSelected);
		updatePlatinumAndAboveLevel(new PinLevel(getResources().getString(R.string.saphire)), isSelected);
		updatePlatinumAndAboveLevel(new PinLevel(getResources().getString(R.string.emeraid)), isSelected);
		updatePlatinumAndAboveLevel(new PinLevel(getResources().getString(R.string.diamond)), isSelected);
		updatePlatinumAndAboveLevel(new PinLevel(getResources().getString(R.string.double_diamond)), isSelected);
		updatePlatinumAndAboveLevel(new PinLevel(getResources().getString(R.string.executive_diamond)), isSelected);
		updatePlatinumAndAboveLevel(new PinLevel(getResources().getString(R.string.triple_diamond)), isSelected);
		updatePlatinumAndAboveLevel(new PinLevel(getResources().getString(R.string.crown)), isSelected);
	}

	/**
	 * Adds or removes the six levels from emerald up to crown, in the same way as
	 * updatePlatinumAndAbove.
	 */
	private void updateEmeraldAndAbove(boolean isSelected)
	{
		updateEmeraldAndAboveLevel(new PinLevel(getResources().getString(R.string.emeraid)), isSelected);
		updateEmeraldAndAboveLevel(new PinLevel(getResources().getString(R.string.diamond)), isSelected);
		updateEmeraldAndAboveLevel(new PinLevel(getResources().getString(R.string.double_diamond)), isSelected);
		updateEmeraldAndAboveLevel(new PinLevel(getResources().getString(R.string.executive_diamond)), isSelected);
		updateEmeraldAndAboveLevel(new PinLevel(getResources().getString(R.string.triple_diamond)), isSelected);
		updateEmeraldAndAboveLevel(new PinLevel(getResources().getString(R.string.crown)), isSelected);
	}

	/**
	 * Selecting adds the level, and deselecting removes one matching entry.
	 */
	private void updatePlatinumAndAboveLevel(PinLevel level, boolean isSelected)
	{
		if (isSelected)
			platinumAndAbovePinLevels.add(level);
		else
			platinumAndAbovePinLevels.remove(level);
	}

	private void updateEmeraldAndAboveLevel(PinLevel level, boolean isSelected)
	{
		if (isSelected)
			emeraldAndAbovePinLevels.add(level);
		else
			emeraldAndAbovePinLevels.remove(level);
	}

	private void hideActionSheet()
	{
		// The action sheet and the search controls are shown alternately. The action handlers and
		// the mode setters repeat this same pair of calls.
		actionSheet.setVisibility(View.GONE);
		searchItems.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view)
	{
		int viewId = view.getId();
		// Cancel returns the selections with RESULT_OK, the same as the back key.
		if (viewId == R.id.cancel)
			finishWithResult();
		else if (viewId == R.id.actionCancel)
			hideActionSheet();
		else if (viewId == R.id.addMember)
			includeSearchedMember();
		else if (viewId == R.id.includeLOS)
			includeSearchedLos();
		else if (viewId == R.id.excludeMember)
			excludeSearchedMember();
		else if (viewId == R.id.searchInPrimeries)
			searchPrimaryLos();
		else if (viewId == R.id.searchInSecondaries)
			searchSecondaryLos();
	}

	/**
	 * Searches the secondary LOS under the rules shared with searchPrimaryLos. Name mode needs at
	 * least 3 characters, so "Jo" only shows a toast. Pin mode needs at least one level in any of
	 * the three lists and sends the merged list. Member ID mode sends the term with no length
	 * check.
	 */
	private void searchSecondaryLos()
	{
		String searchTerm = searchInput.getText().toString();
		if (searchMode == 0)
		{
			if(searchTerm != null && searchTerm.length() >= 3)
			{
				new AsyncTaskSearchLOS(this, this, selectedPinLevels, searchMode, searchTerm, "My LOS - Secondary").execute();
			}
			else
			{
				Toast.makeText(this, getString(R.string.error_search_text_required), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			if (searchMode == 2)
			{
				if (!selectedPinLevels.isEmpty() || !platinumAndAbovePinLevels.isEmpty() || !emeraldAndAbovePinLevels.isEmpty())
				{
					// Only pin mode sends the merged list from getSelectedPinLevels. The other
					// modes pass selectedPinLevels as it stands.
					new AsyncTaskSearchLOS(this, this, getSelectedPinLevels(), searchMode, searchTerm, "My LOS - Secondary").execute();
				}
				else
					Toast.makeText(this, getString(R.string.error_select_pin_level), Toast.LENGTH_SHORT).show();
			}
			else
			{
				new AsyncTaskSearchLOS(this, this, selectedPinLevels, searchMode, searchTerm, "My LOS - Secondary").execute();
			}
		}
	}
	
	/**
	 * Works like searchSecondaryLos, but sends the group label "My LOS".
	 */
	private void searchPrimaryLos()
	{
		String searchTerm = searchInput.getText().toString();
		if (searchMode == 0)
		{
			if(searchTerm != null && searchTerm.length() >= 3)
				new AsyncTaskSearchLOS(this, this, selectedPinLevels, searchMode, searchTerm, "My LOS").execute();
			else
			{
				Toast.makeText(this, getString(R.string.error_search_text_required), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			if (searchMode == 2)
			{
				if (!selectedPinLevels.isEmpty() || !platinumAndAbovePinLevels.isEmpty() || !emeraldAndAbovePinLevels.isEmpty())
					new AsyncTaskSearchLOS(this, this, getSelectedPinLevels(), searchMode, searchTerm, "My LOS").execute();
				else
					Toast.makeText(this, getString(R.string.error_select_pin_level), Toast.LENGTH_SHORT).show();
			}
			else
			{
				new AsyncTaskSearchLOS(this, this, selectedPinLevels, searchMode, searchTerm, "My LOS").execute();
			}
		}
	}

	private void excludeSearchedMember()
	{
		// The member ID is passed as both arguments of StrongGroupMetaInfo.
		boolean isLosExcluded = StrongGroup.getInstance().excludeSearchedUser(new StrongGroupMetaInfo(selectedMember.getMemberId(), selectedMember.getMemberId()));
		// The toast shows whatever StrongGroup returned. Only a true result is recorded in
		// excludedMembers.
		Toast.makeText(this, selectedMember.getFirstName() + " " + selectedMember.getLastName() + getString(R.string.label_their_los_excluded), Toast.LENGTH_LONG).show();
		actionSheet.setVisibility(View.GONE);
		searchItems.setVisibility(View.VISIBLE);

		if (isLosExcluded)
			updateExcludedMembers(selectedMember, false);
	}

	private void includeSearchedLos()
	{
		// A true result records the member with the LOS flag set.
		boolean isLosIncluded = StrongGroup.getInstance().includeSearchedLos(new StrongGroupMetaInfo(selectedMember.getMemberId(), selectedMember.getMemberId()));
		Toast.makeText(this, selectedMember.getFirstName() + " " + selectedMember.getLastName() + getString(R.string.label_their_los_included), Toast.LENGTH_LONG).show();
		actionSheet.setVisibility(View.GONE);
		searchItems.setVisibility(View.VISIBLE);

		if(isLosIncluded)
			updateIncludedMembers(selectedMember, true);
	}

	private void includeSearchedMember()
	{
		// A true result records the member without the LOS flag, unlike includeSearchedLos.
		boolean isUserIncluded = StrongGroup.getInstance().includeSearchedUser(new StrongGroupMetaInfo(selectedMember.getMemberId(), selectedMember.getMemberId()));
		Toast.makeText(this, selectedMember.getFirstName() + " " + selectedMember.getLastName() + getString(R.string.label_included), Toast.LENGTH_LONG).show();
		actionSheet.setVisibility(View.GONE);
		searchItems.setVisibility(View.VISIBLE);

		if (isUserIncluded)
			updateIncludedMembers(selectedMember, false);
	}

	@Override
	public void onBackPressed()
	{
		// Sets the result before the default back handling closes the screen, so the caller gets
		// RESULT_OK here too.
		finishWithResult();
		super.onBackPressed();
	}

	private void finishWithResult()
	{
		Intent data = new Intent();
		// The lists go through the ExtendedDataHolder singleton under these two keys, not through
		// the intent, which carries no extras. The casts hold because both fields start as
		// ArrayList and are never reassigned.
		ExtendedDataHolder.getInstance().putExtra("IncludedMembers", (ArrayList<StrongGroupListingObject>) includedMembers);
		ExtendedDataHolder.getInstance().putExtra("ExcludedMembers", (ArrayList<StrongGroupListingObject>) excludedMembers);

		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id)
	{
		// Assumes every row in the result adapter is a StrongGroupMember, or the cast throws.
		selectedMember = (StrongGroupMember) searchMembersAdapter.getItem(position);
		actionSheet.setVisibility(View.VISIBLE);
		searchItems.setVisibility(View.GONE);
	}

	private void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null)
			inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	private void showKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null)
			inputManager.showSoftInput(searchInput, 0);
	}

	private void onPinLevelChecked(CompoundButton buttonView, boolean isChecked)
	{
		// The tag is the row position in pinLevelAdapter. Group rows are recognised by a
		// case-insensitive match against their string resources and expand into the group lists,
		// while other rows toggle in selectedPinLevels.
		Integer tag = (Integer) buttonView.getTag();
		PinLevel pinLevel = (PinLevel) pinLevelAdapter.getItem(tag);
		if (isChecked)
		{
			if (getResources().getString(R.string.platinum_and_above).equalsIgnoreCase(pinLevel.getPinLevel()))
				updatePlatinumAndAbove(true);
			else if (getResources().getString(R.string.emeraid_and_above).equalsIgnoreCase(pinLevel.getPinLevel()))
				updateEmeraldAndAbove(true);
			else
				selectedPinLevels.add(pinLevel);
		}
		else
		{
			if (getResources().getString(R.string.platinum_and_above).equalsIgnoreCase(pinLevel.getPinLevel()))
				updatePlatinumAndAbove(false);
			else if (getResources().getString(R.string.emeraid_and_above).equalsIgnoreCase(pinLevel.getPinLevel()))
				updateEmeraldAndAbove(false);
			else
				selectedPinLevels.remove(pinLevel);
		}
	}

	private void setNameSearchMode(boolean isChecked)
	{
		// Only the checked event acts. The uncheck event from the previously chosen button is
		// ignored, so each mode switch runs once.
		if (isChecked)
		{
			showKeyboard();
			searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
			searchInput.setText("");
			searchMembersAdapter.clear();
			searchMembersAdapter.notifyDataSetChanged();
			resultList.setVisibility(View.VISIBLE);
			pinLevelList.setVisibility(View.GONE);
			searchMode = 0;
			actionSheet.setVisibility(View.GONE);
			searchItems.setVisibility(View.VISIBLE);
		}
	}

	private void setMemberIdSearchMode(boolean isChecked)
	{
		if (isChecked)
		{
			showKeyboard();
			// A config flag decides whether member IDs may contain letters, which chooses between
			// a text and a number keyboard.
			boolean supportAplhanumericIds = FunctionalityReader.getInstance().getConstantBooleanValue("SUPPORT_ALPHANUMERIC_IDS");
			if(supportAplhanumericIds)
				searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
			else
				searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			searchInput.setText("");
			searchMembersAdapter.clear();
			searchMembersAdapter.notifyDataSetChanged();
			resultList.setVisibility(View.VISIBLE);
			pinLevelList.setVisibility(View.GONE);
			searchMode = 1;
			actionSheet.setVisibility(View.GONE);
			searchItems.setVisibility(View.VISIBLE);
		}
	}

	private void setPinSearchMode(boolean isChecked)
	{
		if (isChecked)
		{
			// No typing is needed in pin mode, so the keyboard is hidden. All three pin lists are
			// reset so that earlier picks do not leak into the next search.
			hideKeyboard();
			searchInput.setText("");
			selectedPinLevels.clear();
			platinumAndAbovePinLevels.clear();
			emeraldAndAbovePinLevels.clear();
			resultList.setVisibility(View.GONE);
			pinLevelList.setVisibility(View.VISIBLE);
			searchMode = 2;
			pinLevelAdapter.notifyDataSetChanged();
			actionSheet.setVisibility(View.GONE);
			searchItems.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int buttonId = buttonView.getId();
		// includeUser buttons come from the pin level rows, and the other three ids are the mode
		// radio buttons.
		if (buttonId == R.id.includeUser)
			onPinLevelChecked(buttonView, isChecked);
		else if (buttonId == R.id.searchByName)
			setNameSearchMode(isChecked);
		else if (buttonId == R.id.searchByMemberID)
			setMemberIdSearchMode(isChecked);
		else if (buttonId == R.id.searchByPIN)
			setPinSearchMode(isChecked);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onFinished(boolean success, Object output, String methodName)
	{
		
		searchResults.clear();
		// The success flag and the method name are not checked, so the output must always be a
		// list of BaseModel.
		searchResults.addAll((List<BaseModel>) output);

		searchMembersAdapter.notifyDataSetChanged();

		// After a pin level search, the screen switches back to the result list to show the
		// matches.
		resultList.setVisibility(View.VISIBLE);
		pinLevelList.setVisibility(View.GONE);

		hideKeyboard();
	}

	@Override
	public void onError(String methodName, String errorMessage)
	{
		// onCancelled does nothing here. The previous results stay in the list, and the toast
		// appears only when there is a message.
		onCancelled();
		if (errorMessage != null)
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		resultList.setVisibility(View.VISIBLE);
		pinLevelList.setVisibility(View.GONE);
		hideKeyboard();
	}

	@Override
	public void onStarted(String methodName)
	{
			
	}

	@Override
	public void onCancelled()
	{
			
	}
}
