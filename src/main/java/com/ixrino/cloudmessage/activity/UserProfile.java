/*
 * Runs the user settings and profile screen. onCreate finds the views, attaches listeners, then
 * fills checkboxes, fields and labels from AppPreference, Utility and SoundDataService. Each later
 * toggle, edit or spinner choice writes straight back to those stores. The signature update is a
 * Retrofit call that reports back through onPreExecute, onSuccess and onFailure under request code
 * 1000. Mute state arrives through the MuteStateChangeListener callbacks. A chat mute update
 * registers the reactions listener, and that listener drives the likes checkbox.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.async.FetchLOSTask;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.commands.NullCommand;
import com.ixrino.cloudmessage.commands.SyncCommand;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.factory.FunctionalityBuildNotes;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.operations.RetrofitCallback;
import com.ixrino.cloudmessage.operations.ServerConnectionListener;
import com.ixrino.cloudmessage.operations.ServerResponse;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.ImageLoadingUtility;
import com.ixrino.cloudmessage.utils.ScreenUtils;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.mobile.emojis.view.RichEditText;
import com.tallenia.activity.SoundSelectionActivity;
import com.tallenia.dataservice.SoundDataService;
import com.tallenia.enums.Sound;
import com.tallenia.listener.MuteStateChangeListener;
import com.tallenia.model.SoundData;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QCUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;

/**
 * Acts as the listener for clicks, spinner selection, checkbox changes, server callbacks and mute
 * state. Each handler tells its source apart by view id or request code.
 */
public class UserProfile extends RenleTroActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener,CompoundButton.OnCheckedChangeListener,ServerConnectionListener,MuteStateChangeListener {

	private TextView appVersionView;
	private TextView userNameView;
	private TextView memberIdView;
	private ImageView profileImageView;
	private TextView eulaTextView;
	private TextView termsTextView;
	private TextView privacyPolicyTextView;
	private TextView whatsNewView;
	private EditText attachmentsSizeLimitEdit;
	private CheckBox streamingOptionCheckBox;
	private CheckBox mediaPlayerOptionCheckBox;
	private CheckBox audioNotifyCheckBox;
	private CheckBox vibrateNotifyCheckBox;
	private RichEditText signatureEditText;
	private Button updateSignatureButton;
	/**
	 * Kept for the duration of the signature request. Its request code 1000 is what onSuccess and
	 * onFailure match on.
	 */
	private RetrofitCallback signatureCallback;
	private Call<Void> updateSignatureCall;
	private CheckBox attachmentsWifiSwitch;
	private CheckBox muteChatCheckBox;
	private LinearLayout soundLayout;
	private TextView soundLabel;
	private AppCompatSpinner videoResolutionSpinner;
	private RelativeLayout videoResolutionLayout;
	private LinearLayout quickChatSection;
	private Button syncLosButton;
	private CheckBox muteLikesCheckBox;
	/**
	 * Created again on each sync button click and handed to invokebackgroundTasks.
	 */
	private FetchLOSTask losTask;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes the settings menu resource to the base activity along with the saved state.
		super.onCreate(savedInstanceState,R.menu.menu_settings);
		setContentView(R.layout.ui_activity_user_profile);
		// initUIComponents must run before addListeners, because addListeners dereferences the
		// fields that it assigns.
		initUIComponents();
		addListeners();

		// Registers this activity for the current member's chat mute state, which arrives later in
		// onMuteStateChanged.
		SoundDataService.getSoundDataServiceInstance().listenMuteState(this, Utility.getInstance().getMemberId(), this);

		if (Utility.getInstance().getUserSignature() != null) {
			// unescapeJava turns Java-style escapes in the stored signature back into characters.
			// This pairs with the non-lossy ASCII encoding that is applied on upload.
			signatureEditText.setText(StringEscapeUtils.unescapeJava(Utility.getInstance().getUserSignature().trim()));
		}
		// Runs after the listeners are attached, so a setChecked that changes a box also fires
		// onCheckedChanged and writes the same value back.
		loadOptionStates();

		SpannableString content = new SpannableString(whatsNewView.getText().toString());
		// Underlines the whole text from 0 to length so it reads as a link. The click is handled
		// in onClick.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		whatsNewView.setText(content);
		whatsNewView.setOnClickListener(this);
		userNameView.setText(Utility.getInstance().getUserName());
		memberIdView.setText(Utility.getInstance().getMemberId());
		// Appends the version and then the environment to whatever text the label already has.
		appVersionView
				.setText(appVersionView.getText() + MessageApplication.getAppVersion() + MessageApplication.getEnvironment());
		// Fills the size field before the watcher is added, so this first setText does not save
		// anything.
		loadAttachmentSettings();
		attachmentsSizeLimitEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Saves on every edit, so typing "25" stores 2 and then 25.
				saveAttachmentSizeLimit(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

	}

	public void fetchPicturePreListener() {
		setProgressBarIndeterminateVisibility(true);
	}

	/**
	 * A null Uri shows the no_content placeholder. Otherwise the file at the Uri's path is loaded.
	 * Both paths turn the progress indicator off.
	 */
	public void fetchPicturePostListener(Uri profilePicUri) {

		if (null != profilePicUri) {

			File file = new File(profilePicUri.getPath());
			ImageLoadingUtility.INSTANCE.showImage(profileImageView, file);

		} else {
			profileImageView.setImageResource(R.drawable.no_content);
		}

		setProgressBarIndeterminateVisibility(false);

	}


	private void loadAttachmentSettings() {
		boolean useWifi = Utility.getInstance().getAttUseWifi();
		attachmentsWifiSwitch.setChecked(useWifi);
		// The empty string concatenation converts the long to text for the field.
		attachmentsSizeLimitEdit.setText(Utility.getInstance().getAttSizeLimit(false) + "");
		// The size limit can only be edited while the Wi-Fi-only switch is off. If the switch is
		// on, the field is disabled.
		attachmentsSizeLimitEdit.setEnabled(!useWifi);
	}

	private void saveDownloadOptions(boolean bstate) {

		AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(),"downloadOptions", bstate);
	}

	private void saveExternalPlayerOption(boolean bstate) {

		AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(),"isExternalPlayer", bstate);
	}

	private void loadOptionStates() {

		// The media player and download options default to false when never saved. The two
		// notification options default to true.
		boolean option = AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(),"isExternalPlayer", false);
		mediaPlayerOptionCheckBox.setChecked(option);

		option = AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(),"downloadOptions", false);
		streamingOptionCheckBox.setChecked(option);

		boolean notifyAudio = AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(),"notifyAudioOption", true);
		boolean notifyVibr = AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(),"notifyVibrOption", true);

		audioNotifyCheckBox.setChecked(notifyAudio);
		vibrateNotifyCheckBox.setChecked(notifyVibr);
	}

	private void saveNotifyOption(boolean notifyAudio, boolean enabled) {

		// One method serves both notification keys. true picks the audio key and false picks the
		// vibrate key.
		String key = notifyAudio ? "notifyAudioOption" : "notifyVibrOption";
		AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(), key, enabled);
	}

	private void saveAttachmentSizeLimit(String aLimitStr) {

		// An empty field is skipped, so clearing the box keeps the last saved limit.
		if (aLimitStr.length() > 0) {
			AppPreference.getInstance().putLong(MessageApplication.getMessageApplicationContext(),"attachmentsSizeLimit", Long.parseLong(aLimitStr));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so a picture changed in ProfilePicture shows when the user
		// comes back.
		ImageLoadingUtility.INSTANCE.showProfileImage(profileImageView, Uri.parse(Utility.getProfileUrl()));
		((MessageApplication) getApplicationContext()).checkForUpdates(this,false);
		// Refreshes the sound label on each resume so it matches the choice saved through
		// SoundSelectionActivity.
		Sound selectedSound = QCAppPreference.getInstance().getSoundEnum(this);
		SoundData soundData = new SoundData(this, selectedSound);
		soundLabel.setText(soundData.getDisplayText());
	}

	@Override
	public void onClick(View v) {

		if(v.getId()==R.id.syncLosData){
			// Clears the stored search data before the fetch task is started.
			DBAdapter.getInstance(this).deleteSearchData();
			// The duration argument 1 is Toast.LENGTH_LONG.
			Toast.makeText(this, R.string.confirm_los_sync_process_started, 1).show();
			losTask = new FetchLOSTask(this);
			invokebackgroundTasks(losTask);
		}else if (v.getId() == R.id.btn_update_signature) {
			if (Utility.getInstance().isNetworkAvailable(this)) {
				// Request code 1000 links this callback to the 1000 cases in onSuccess and
				// onFailure. The member id is passed for both of the first two parameters.
				signatureCallback = new RetrofitCallback(this, 1000);
				updateSignatureCall = ((MessageApplication) getApplicationContext()).getRetrofitAuthenticatedMessagingClient().getMessagingService().updateUserSignature(Utility.getInstance().getMemberId(),
						Utility.getInstance().getMemberId(), QCUtility.encodeToNonLossyAscii(signatureEditText.getText().toString()));
				updateSignatureCall.enqueue(signatureCallback);
			} else {
				// Without a network no request is made and only a toast is shown.
				Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));
			}
		} else if (v.getId() == R.id.tv_eula) {

			Utility.getInstance().openLink(this, BuildConfigrations.getInstance().getEula());
		} else if (v.getId() == R.id.tv_privacy_policy) {

			Utility.getInstance().openLink(this, BuildConfigrations.getInstance().getPrivacyPolicy());
		} else if (v.getId() == R.id.tv_terms_and_conditions) {

			Utility.getInstance().openLink(this, BuildConfigrations.getInstance().getTermsAndCondition());
		} else if (v.getId() == R.id.whats_new) {

			String url = FunctionalityBuildNotes.getBuildNotesUrl();

				Utility.getInstance().openLink(this, url);

		} else if (v.getId() == R.id.layout_sound) {
			Intent intent = new Intent(this, SoundSelectionActivity.class);
			// Passes the current sound to the selection screen as its enum name under the key
			// "sound".
			intent.putExtra("sound", QCAppPreference.getInstance().getSoundEnum(this).name());
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled, and only when the result is RESULT_OK. Other codes and
		// cancelled results do nothing here.
		switch (requestCode) {
			case 0:

				if (resultCode == RESULT_OK) {
					@SuppressWarnings("unchecked")
					ArrayList<Group> selectedGroupsList = (ArrayList<Group>) ExtendedDataHolder.getInstance().getExtra(
							"selectedGroupsList");
					FileOutputStream fos = null;
					try {
						// MODE_PRIVATE replaces the existing SelectedGroups file, so it holds only
						// the latest comma-separated list.
						fos = openFileOutput("SelectedGroups", Context.MODE_PRIVATE);
						fos.write(Group.groupsToCommaSeperatedStr(selectedGroupsList).getBytes());
					} catch (IOException e) {
						DebugHelper.trackException(e);
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (IOException io) {
							DebugHelper.trackException(io);
						}
					}
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		if (itemId == R.id.btn_download_all) {
			String message = getString(R.string.confirm_do_you_want_to_download_all_your_messages);
			// A device already marked as synced gets a different confirmation text.
			if (Utility.getInstance().isDeviceSynced()) {
				message = getString(R.string.confirm_your_messages_are_already_synced_do_you_want_to_proceed);
			}
			// executeCommandAlert reads these by position: an empty first entry, the message, the
			// yes label and the no label.
			String[] options = {
					"",
					message,
					getString(R.string.label_dialog_yes),
					getString(R.string.label_dialog_no)

			};
			// The two commands are passed in the same order as the yes and no labels.
			ScreenUtils.executeCommandAlert(this, options, new SyncCommand(this, Constants.ScreenVisibility.HIDE),
					new NullCommand());
			return true;
		} else if (itemId == R.id.btn_clear_cache) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(false) means the dialog closes only through its two buttons, not the
			// back key or an outside tap.
			builder.setMessage(R.string.confirm_are_you_sure_you_want_to_clear_the_cache).setCancelable(false)

					.setPositiveButton(R.string.label_dialog_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							Utility.getInstance().deleteDownloadedFiles(UserProfile.this);
						}
					})
					.setNegativeButton(R.string.label_dialog_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			// The message view is looked up after show(), when the dialog's views exist. This is
			// done to enlarge its text.
			TextView messageTV = (TextView) alert.findViewById(android.R.id.message);
			messageTV.setTextSize(18);
			return true;
		} else if (itemId == R.id.btn_upload_pic) {
			Intent it = new Intent(this, ProfilePicture.class);
			startActivity(it);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void initUIComponents() {
		TextView build_date = (TextView) findViewById(R.id.build_date);
		build_date.setText(QCUtility.getBuildDate(this).toUpperCase());
		profileImageView = (ImageView) findViewById(R.id.user_profile_image);
		userNameView = (TextView) findViewById(R.id.user_profile_name);
		appVersionView = (TextView) findViewById(R.id.app_version);
		memberIdView = (TextView) findViewById(R.id.user_profile_memberID);
		attachmentsWifiSwitch = (CheckBox) findViewById(R.id.attachments_wifi_switch);
		attachmentsSizeLimitEdit = (EditText) findViewById(R.id.attachments_size_limit);
		streamingOptionCheckBox = (CheckBox) findViewById(R.id.streaming_option_chkbox);
		mediaPlayerOptionCheckBox = (CheckBox) findViewById(R.id.mediaplayer_option_chkbox);
		muteChatCheckBox = (CheckBox) findViewById(R.id.mute_chat);
		muteLikesCheckBox = (CheckBox) findViewById(R.id.mute_likes);
		soundLayout = (LinearLayout) findViewById(R.id.layout_sound);
		soundLabel = (TextView) findViewById(R.id.sound_label);
		quickChatSection = (LinearLayout) findViewById(R.id.quickchat_section);

		eulaTextView = (TextView) findViewById(R.id.tv_eula);
		termsTextView = (TextView) findViewById(R.id.tv_terms_and_conditions);
		privacyPolicyTextView = (TextView) findViewById(R.id.tv_privacy_policy);
		audioNotifyCheckBox = (CheckBox) findViewById(R.id.audio_notify_chkbox);
		vibrateNotifyCheckBox = (CheckBox) findViewById(R.id.vibr_notify_chkbox);
		whatsNewView = (TextView) findViewById(R.id.whats_new);
		signatureEditText = (RichEditText) findViewById(R.id.edt_messag_signature);
		syncLosButton = (Button) findViewById(R.id.syncLosData);
		// The sync button is shown if either CUSTOM_GROUPS or ENABLE_QUICK_SEARCH is on, and is
		// gone otherwise.
		syncLosButton.setVisibility(FunctionalityReader.getInstance().getConstantBooleanValue("CUSTOM_GROUPS")
				|| FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_QUICK_SEARCH") ? View.VISIBLE : View.GONE);
		updateSignatureButton = (Button) findViewById(R.id.btn_update_signature);
		signatureEditText.customEmojiEnabled(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_CUSTOM_EMOJI"));
		signatureEditText.textSizeChangeable(false, null);
		signatureEditText.setControlBar(findViewById(R.id.controlbar));

		quickChatSection.setVisibility(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_QUICKCHAT") ? View.VISIBLE : View.GONE);

		videoResolutionSpinner = (AppCompatSpinner) findViewById(R.id.video_resolution_setting_spinner);
		videoResolutionLayout = (RelativeLayout) findViewById(R.id.video_resolution_settings_layout);
		// The stored value is the spinner position. When nothing is saved, it falls back to the
		// local DEFAULT_VIDEO_COMPRESSION constant.
		int setResolution = AppPreference.getInstance().getInt(this, "video_resolution",FunctionalityReader.getInstance().getConstantIntValueFromLocal("DEFAULT_VIDEO_COMPRESSION"));
		videoResolutionSpinner.setSelection(setResolution);
		videoResolutionSpinner.setOnItemSelectedListener(this);
		// The layout is only ever switched to visible here. When the flag is off, the visibility
		// from the layout file stays.
		if (FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_VIDEO_COMPRESSION")) {
			videoResolutionLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setAdapterIfAny() {
	}

	@Override
	public void addListeners() {
		// These routes feed onClick and onCheckedChanged. The what's-new link gets its listener in
		// onCreate instead.
		eulaTextView.setOnClickListener(this);
		termsTextView.setOnClickListener(this);
		privacyPolicyTextView.setOnClickListener(this);
		syncLosButton.setOnClickListener(this);
		updateSignatureButton.setOnClickListener(this);
		muteChatCheckBox.setOnCheckedChangeListener(this);
		muteLikesCheckBox.setOnCheckedChangeListener(this);
		mediaPlayerOptionCheckBox.setOnCheckedChangeListener(this);
		streamingOptionCheckBox.setOnCheckedChangeListener(this);
		audioNotifyCheckBox.setOnCheckedChangeListener(this);
		vibrateNotifyCheckBox.setOnCheckedChangeListener(this);
		attachmentsWifiSwitch.setOnCheckedChangeListener(this);
		soundLayout.setOnClickListener(this);
	}

	@Override
	public void addBackgroundTasks() {
	}

	private void onSignatureUpdated() {
		hideProgressDialog();
		// The local signature is stored only after the server confirms, and it is stored in its
		// unencoded form.
		Utility.getInstance().updateUserSignature(signatureEditText.getText().toString());
		Utility.getInstance().showToast(this, getString(R.string.message_user_signature_updated));
	}

	private void onSignatureUpdationFailed() {
		hideProgressDialog();
		Utility.getInstance().showToast(this, getString(R.string.error_user_signature_updated));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox is told apart by id. An unknown id falls through and does nothing.
		if (buttonView.getId() == R.id.streaming_option_chkbox) {
			persistDownloadOption();
		} else if (buttonView.getId() == R.id.mediaplayer_option_chkbox) {
			persistExternalPlayerOption();
		} else if(buttonView.getId() == R.id.audio_notify_chkbox) {
			saveNotifyOption(true, isChecked);
		} else if(buttonView.getId() == R.id.vibr_notify_chkbox) {
			saveNotifyOption(false, isChecked);
		} else if (buttonView.getId() == R.id.attachments_wifi_switch) {
			saveAttachmentsWifi(isChecked);
		} else if (buttonView.getId() == R.id.mute_chat) {
			setChatMuted(isChecked);
		}else if(buttonView.getId()==R.id.mute_likes){
			setLikeMuted(isChecked);
		}

	}

	private void saveAttachmentsWifi(boolean isChecked) {
		Utility.getInstance().setAttUseWifi(isChecked);
		// Reloading keeps the size field's enabled state in step with the switch. Its setText also
		// fires the watcher, which saves the shown limit again.
		loadAttachmentSettings();
	}

	private void setLikeMuted(boolean isChecked) {
		if (isChecked) {
			SoundDataService.getSoundDataServiceInstance().muteLikeNotification(this, Utility.getInstance().getMemberId());
		} else {
			SoundDataService.getSoundDataServiceInstance().unMuteLikeNotification(this, Utility.getInstance().getMemberId());
		}
	}

	private void setChatMuted(boolean chatMuted) {
		if (chatMuted) {
			SoundDataService.getSoundDataServiceInstance().muteNotification(this, Utility.getInstance().getMemberId());
		} else {
			SoundDataService.getSoundDataServiceInstance().unMuteNotification(this, Utility.getInstance().getMemberId());
		}
	}

	private void persistExternalPlayerOption() {

		// Reads the checkbox itself rather than the isChecked argument, which gives the same
		// value.
		if (mediaPlayerOptionCheckBox.isChecked()) {
			saveExternalPlayerOption(true);
		} else {
			saveExternalPlayerOption(false);
		}

	}

	private void persistDownloadOption() {

		if (streamingOptionCheckBox.isChecked()) {
			saveDownloadOptions(true);
		} else {
			saveDownloadOptions(false);
		}
	}

	@Override
	public void onMuteStateChanged(boolean muted) {
		muteChatCheckBox.setChecked(muted);
		// The reactions listener is registered after each chat mute update. The likes box
		// therefore always sees the current chat state.
		SoundDataService.getSoundDataServiceInstance().listenReactionsMuteState(this, Utility.getInstance().getMemberId(), this);
	}

	@Override
	public void onMuteLikesStateChanged(boolean muted) {
		if (muteChatCheckBox.isChecked()){
			// The listener is detached before the forced setChecked. Without this, forcing the box
			// on would call setLikeMuted and mute likes in the service.
			muteLikesCheckBox.setOnCheckedChangeListener(null);
			muteLikesCheckBox.setChecked(true);
			muteLikesCheckBox.setEnabled(false);
		} else {
			// The listener is reattached only after setChecked. A state that came from the service
			// is therefore not sent back to it.
			muteLikesCheckBox.setChecked(muted);
			muteLikesCheckBox.setEnabled(true);
			muteLikesCheckBox.setOnCheckedChangeListener(this);
		}
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner position is written to both preference stores under the same
		// "video_resolution" key.
		AppPreference.getInstance().putInt(this,"video_resolution",position);
		QCAppPreference.getInstance().putInt(this,"video_resolution",position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onPreExecute() {
		// Shows the waiting dialog while the signature request runs. onSignatureUpdated and
		// onSignatureUpdationFailed hide it again.
		initializeAndShowDialog(getString(R.string.wait_title), getString(R.string.msg_updating_signature), false);
	}

	@Override
	public void onSuccess(ServerResponse onResult) {
		// A null response is ignored, which leaves the progress dialog showing.
		if (onResult != null) {
			switch (onResult.getRequestCode()) {
				case 1000:
					onSignatureUpdated();
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onFailure(int requestCode) {
		// Only code 1000, the signature update, has a failure action. Other codes are ignored.
		switch (requestCode) {
			case 1000:
				onSignatureUpdationFailed();
				break;

			default:
				break;
		}
	}
}
