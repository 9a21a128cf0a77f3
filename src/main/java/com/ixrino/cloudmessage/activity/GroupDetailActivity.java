/*
 * Edits one custom group whose state lives in the StrongGroup singleton. It loads the group's rows
 * with AsyncTaskFetchCustomGroupsDetail, shows them through AdapterGroupsDetails, and turns check,
 * toggle and row taps into include and exclude calls on StrongGroup. An edit mode, held by the
 * adapter, swaps the bottom panels. Save in edit mode sends the group with
 * AsyncTaskCreateStrongCustomGroup, while cancel or back offers a discard dialog that reloads the
 * group. Rename and delete both go through AsyncTaskModifyGroupExtended, and onFinished tells the
 * tasks' results apart by task name.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterGroupsDetails;
import com.ixrino.cloudmessage.async.AsyncTaskCreateStrongCustomGroup;
import com.ixrino.cloudmessage.async.AsyncTaskFetchCustomGroupsDetail;
import com.ixrino.cloudmessage.async.AsyncTaskModifyGroupExtended;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.dialog.ConfirmationDialog;
import com.ixrino.cloudmessage.dialog.CreateRenameDialog;
import com.ixrino.cloudmessage.dialog.DeleteGroupDialog;
import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.model.StrongGroupMetaInfo;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailActivity extends RenleTroActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,IResponse{
	
	private CreateRenameDialog renameDialog;
	private AlertDialog deleteDialog,discardDialog;
	
	private ListView groupsList;
	
	private AdapterGroupsDetails adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		setContentView(R.layout.ui_activity_group_detail);
		initUIComponents();
		addListeners();
		setupRenameDialog();		
		// The fetch replaces this placeholder adapter when its result arrives; until then the list
		// is bound to an empty adapter.
		fetchCustomGroupDetails();
		setAdapterIfAny();
		
	}
	@Override
	public void setupActionBar() {
		super.setupActionBar();
		// The title comes from the singleton, so it shows whatever group was loaded into
		// StrongGroup before this screen opened.
		setTitle(StrongGroup.getInstance().getGroupName());
	}
	@Override
	public void initUIComponents() {
		groupsList=(ListView)findViewById(R.id.groupsList);
	}
	@Override
	public void addListeners() {
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.save_group).setOnClickListener(this);
		findViewById(R.id.add_group).setOnClickListener(this);
		findViewById(R.id.rename).setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
	}
	@Override
	public void setAdapterIfAny() {
		adapter=new AdapterGroupsDetails(this, R.layout.ui_add_downline_element, new ArrayList(), this, this);
		groupsList.setAdapter(adapter);
	}
	private void fetchCustomGroupDetails() {
		AsyncTaskFetchCustomGroupsDetail asyncTask=new AsyncTaskFetchCustomGroupsDetail(this,""+StrongGroup.getInstance().getGroupId(),false, this);
		asyncTask.execute();
	}
	/**
	 * The layout is chosen from the current orientation, which is why the dialog is rebuilt on
	 * rotation and on each rename.
	 */
	private void setupRenameDialog(){
		int layoutId=R.layout.ui_dialog_edit_group;
		int orientation=getResources().getConfiguration().orientation;
		if(orientation==Configuration.ORIENTATION_LANDSCAPE)
			layoutId=R.layout.ui_dialog_edit_group_land;
		renameDialog=new CreateRenameDialog(this, layoutId, R.string.group_rename_hint, this, R.id.memberName,R.id.renameCancel,R.id.procedeRename);
	}
	/**
	 * The dialog is cached with the group name it was built with, so a rename clears deleteDialog
	 * to have it rebuilt with the new name.
	 */
	private AlertDialog getDeleteDialog() {
		if(deleteDialog==null){
			deleteDialog=new DeleteGroupDialog(
					this, R.string.label_confirm, StrongGroup.getInstance().getGroupName(), R.string.confirm_delete_custom_group,
					R.string.label_delete, R.string.label_dialog_cancel,
					new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Delete uses mode 1 with an empty name, while confirmRename uses mode 0
						// with the new name; onFinished separates the two by the boolean result.
						AsyncTaskModifyGroupExtended asyncTask=new AsyncTaskModifyGroupExtended(GroupDetailActivity.this, 1, "", StrongGroup.getInstance().getGroupId(), GroupDetailActivity.this);
						asyncTask.execute();
					}
				}
			).create();
		}
		return deleteDialog;
	}
	private void setEditMode(boolean isEditMode){
		adapter.setEditMode(isEditMode);
		// Resetting the slided position to -1 clears any row's slid state whenever the mode
		// changes.
		adapter.setSlidedPosition(-1);
		adapter.notifyDataSetChanged();
		if(isEditMode){
			findViewById(R.id.editPanel).setVisibility(View.GONE);
			findViewById(R.id.searchPanel).setVisibility(View.VISIBLE);
			findViewById(R.id.editActionsPanel).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.editPanel).setVisibility(View.VISIBLE);
			findViewById(R.id.searchPanel).setVisibility(View.GONE);
			findViewById(R.id.editActionsPanel).setVisibility(View.GONE);
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		// The button's tag holds its row position in the adapter.
		StrongGroupListingObject sGroup=(StrongGroupListingObject) adapter.getItem((Integer)buttonView.getTag());
		// A row with a non-zero key is included or excluded as a whole group, with the key string
		// used for both ids, and the method returns early.
		if(sGroup!=null&&sGroup.getKey()!=0){
			if(isChecked)
				StrongGroup.getInstance().includeGroup(new StrongGroupMetaInfo(sGroup.getKey()+"", sGroup.getKey()+""));
			else
				StrongGroup.getInstance().excludeGroup(new StrongGroupMetaInfo(sGroup.getKey()+"", sGroup.getKey()+""));
			adapter.setSlidedPosition(-1);
			adapter.notifyDataSetChanged();
			return;
		}
		if(isChecked){
			// The stored id joins parentTop and groupId with a dash when a parent exists; for
			// example, parentTop "12" and groupId "34" give "12-34", and with no parent it is just
			// "34".
			if(sGroup!=null)
			StrongGroup.getInstance().includeUser(new StrongGroupMetaInfo(sGroup.getParentTop()==null?sGroup.getGroupId():sGroup.getParentTop()+"-"+sGroup.getGroupId(), sGroup.getGroupId()));
		}
		else{
			if(sGroup!=null)
				excludeItem(sGroup);
		}
		adapter.notifyDataSetChanged();
	
	}
	private void excludeItem(StrongGroupListingObject sGroup) {
		String groupId=sGroup.getParentTop()==null?sGroup.getGroupId():sGroup.getParentTop()+"-"+sGroup.getGroupId();
		// A row whose LOS is included is removed through excludeLos rather than excludeUser.
		if(sGroup.isHasLosIncluded())
		{
			// isTop is false for a row without a parent; otherwise it reports whether StrongGroup
			// has LOS included for this parent and group pair.
			boolean isTop=false;
			if(sGroup.getParentTop()==null)
				isTop= false;
			else
				isTop=StrongGroup.getInstance().isLosIncluded(new StrongGroupMetaInfo(sGroup.getParentTop(), sGroup.getGroupId()));
			StrongGroup.getInstance().excludeLos(new StrongGroupMetaInfo(groupId, sGroup.getGroupId()),isTop);
		}
		else
			StrongGroup.getInstance().excludeUser(new StrongGroupMetaInfo(groupId, sGroup.getGroupId()));
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a dialog that is showing is rebuilt, so it reappears with the layout for the new
		// orientation.
		if(renameDialog!=null  && renameDialog.isShowing()){
			renameDialog.dismiss();
			setupRenameDialog();
			renameDialog.show();
		}
	}
	private void openSearchMember() {
		Intent intent=new Intent(this,SearchMember.class);
		// Request codes 2001 and 2002 tie these launches to the branches in onActivityResult.
		startActivityForResult(intent,2001);
	}
	private void openGroupsList() {
		Intent intent=new Intent(this,GroupsListActivity.class);
		intent.putExtra("isUpdate", adapter.isEditMode());
		startActivityForResult(intent, 2002);
	}
	private void dismissRenameDialog() {
		renameDialog.dismiss();
	}
	private void confirmRename() {
		String enteredValue=renameDialog.getEnteredInputValue();
		if(enteredValue!=null){
			if(Utility.getInstance().verifyCustomGroupName(this, enteredValue)){
				AsyncTaskModifyGroupExtended asyncTask=new AsyncTaskModifyGroupExtended(this, 0, enteredValue, StrongGroup.getInstance().getGroupId(), this);
				asyncTask.execute();
			}
		}
		
	}
	@Override
	public void onClick(View view) {
		int id=view.getId();
		if(id==R.id.search){
			openSearchMember();
		}else if(id==R.id.addRemoveAllLos){
			toggleLosIncluded(view);
		}else if(id==R.id.infoLayer){
			openMembersList(view);
		}else if(id==R.id.add_group){
			openGroupsList();
		}else if(id==R.id.edit){
			setEditMode(true);
		}else if(id==R.id.save_group){
			saveGroup();
		}else if(id==R.id.delete){
			getDeleteDialog().show();
		}else if(id==R.id.rename){
			showRenameDialog();
		}else if(id==R.id.renameCancel){
			dismissRenameDialog();
		}else if(id==R.id.procedeRename){
			confirmRename();
		} else if(id==R.id.cancel||id==R.id.backToAddGroup){
			handleCancel();
		}
	}
	private void showRenameDialog() {
		setupRenameDialog();
		renameDialog.show();
	}
	private void saveGroup() {
		// In edit mode save sends the group; outside it, save only returns to ManageCustomGroups.
		if(adapter.isEditMode()){
			AsyncTaskCreateStrongCustomGroup asyncTask=new AsyncTaskCreateStrongCustomGroup(this, this, true);
			asyncTask.execute();
		}
		else{
			Intent intent=new Intent(this,ManageCustomGroups.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	private void openMembersList(View view) {
		StrongGroupListingObject sGroup=(StrongGroupListingObject) adapter.getItem((Integer) view.getTag());
		Intent intent= new Intent(this,MembersListActivity.class);
		// Rows with neither a frontline nor a key open nothing.
		if(sGroup.isHasFrontline()||sGroup.getKey()!=0){
			intent.putExtra("isReadOnly", true);
			intent.putExtra("isUpdate", adapter.isEditMode());
			intent.putExtra("topLevelGroup", sGroup);
			intent.putExtra("IS_IN_GROUP_CREATION", false);
			startActivity(intent);
		}
		      
	}
	private void toggleLosIncluded(View buttonView) {
		StrongGroupListingObject sGroup=(StrongGroupListingObject) adapter.getItem((Integer) buttonView.getTag());
		// The flag is flipped first, so the branch below follows the new state.
		sGroup.setHasLosIncluded(!sGroup.isHasLosIncluded());
		if(sGroup.isHasLosIncluded())
		{
			// top is set to the same dash-joined id that onCheckedChanged builds, and it goes back
			// to parentTop when LOS is removed.
			sGroup.setTop(sGroup.getParentTop()==null?sGroup.getGroupId():sGroup.getParentTop()+"-"+sGroup.getGroupId());
			StrongGroup.getInstance().includeLos(new StrongGroupMetaInfo(sGroup.getTop(), sGroup.getGroupId()));
		}
		else
		{
				String groupId= sGroup.getParentTop()==null?sGroup.getGroupId():sGroup.getParentTop()+"-"+sGroup.getGroupId();
				boolean isTop=false;
				if(sGroup.getParentTop()==null)
					isTop= false;
				else
					isTop=StrongGroup.getInstance().isLosIncluded(new StrongGroupMetaInfo(sGroup.getParentTop(), sGroup.getGroupId()));
				StrongGroup.getInstance().excludeLos(new StrongGroupMetaInfo(groupId, sGroup.getGroupId()),isTop);
				sGroup.setTop(sGroup.getParentTop());
		}
		adapter.setSlidedPosition(-1);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SearchMember's picks come through ExtendedDataHolder, and the returned intent only has
		// to be non-null.
		if(requestCode==2001&&data!=null){
			List includedMembers,excludedMembers;
			includedMembers=excludedMembers=null;
			if(ExtendedDataHolder.getInstance().hasExtra("IncludedMembers"))
				includedMembers=(List) ExtendedDataHolder.getInstance().getExtra("IncludedMembers");
			if(ExtendedDataHolder.getInstance().hasExtra("ExcludedMembers"))		
					excludedMembers=(List) ExtendedDataHolder.getInstance().getExtra("ExcludedMembers");
			if(includedMembers!=null)
				adapter.addMemberInIcludeCell(includedMembers);
			if(excludedMembers!=null)
				adapter.addMemberInExcludeCell(excludedMembers);
			
		}else if(requestCode==2002&&data!=null){
			boolean toDiscard=data.getBooleanExtra("discardChanges", false);
			// A discard from GroupsListActivity reloads the group from the server, and the reload
			// also turns edit mode off.
			if(toDiscard)fetchCustomGroupDetails();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		handleCancel();
	}
	private void handleCancel() {
		if(adapter.isEditMode()){
			discardDialog=getDiscardDialog();
			discardDialog.show();
		}
		else{
			Intent intent=new Intent(this,ManageCustomGroups.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// super is called directly because this class's onBackPressed calls handleCancel, and
			// calling it here would loop.
			super.onBackPressed();
		}
	}
	private AlertDialog getDiscardDialog() {
		if(discardDialog==null){
			discardDialog=new ConfirmationDialog(this, R.string.distcard_changes, R.string.confirm_discard_changes_message, R.string.label_discard, R.string.label_keep_editing, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case AlertDialog.BUTTON_POSITIVE:
						// Discard reloads the group, and the fetch result resets edit mode to off.
						fetchCustomGroupDetails();
						break;
					case AlertDialog.BUTTON_NEGATIVE:
						// Keep editing reapplies the current mode, which leaves changes in place
						// and only clears the slided row.
						setEditMode(adapter.isEditMode());
						break;
					}
				}
			}).create();
		}
		return discardDialog;
	}
	@Override
	public void onStarted(String taskName) {
		// Every task started here reports through this callback, so the same fetching message
		// appears for rename, delete and save as well.
		initializeAndShowDialog(getString(R.string.wait_title),getString(R.string.label_fetching_groups) , false);
	}
	@Override
	public void onFinished(boolean isSuccess, Object result, String taskName) {
		hideProgressDialog();
		// Task names are checked against each task's TAG; a null name falls through every branch
		// and only the progress dialog is hidden.
		if(taskName!=null&&taskName.equals(AsyncTaskFetchCustomGroupsDetail.TAG)){
			// A null result keeps the current adapter and edit mode unchanged.
			if(result!=null){
				adapter=new AdapterGroupsDetails(this, R.layout.ui_add_downline_element, (List)result, this, this);
				groupsList.setAdapter(adapter);
				setEditMode(false);
			}
		}else if(taskName!=null&&taskName.equals(AsyncTaskModifyGroupExtended.TAG)){
			if(isSuccess){
				// true means the group was renamed, false means it was deleted
				boolean isRenamed=(Boolean)result;
				if(isRenamed){
					// The new name is read back from the dialog's field, so the dialog must not be
					// cleared before this point.
					String enteredValue=renameDialog.getEnteredInputValue(); 
					StrongGroup.getInstance().setGroupName(enteredValue);
			        setTitle(StrongGroup.getInstance().getGroupName());
			        deleteDialog=null;
			        renameDialog.dismiss();
				}else{
					// After a delete, the group list is brought back to the top of the stack and
					// this screen is closed.
					Intent intent=new Intent(this,ManageCustomGroups.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			hideProgressDialog();
			}
		}else if(taskName!=null&&taskName.equals(AsyncTaskCreateStrongCustomGroup.TAG)){
			if(isSuccess){
				String msg=(String)result;
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				// After a successful save, the group is fetched again, so the list is rebuilt and
				// edit mode is switched off.
				AsyncTaskFetchCustomGroupsDetail asyncTask=new AsyncTaskFetchCustomGroupsDetail(this,StrongGroup.getInstance().getGroupId(),false, this);
				asyncTask.execute();
			}
		}
		
	}
	@Override
	public void onCancelled() {
		hideProgressDialog();
	}
	@Override
	public void onError(String taskName, String message) {
		// Errors hide the progress dialog the same way a cancel does, then show the message if
		// there is one.
		onCancelled();
		if(message!=null)
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void addBackgroundTasks() {
	}
	
	
}
