/*
 * Lets the user pick a sound from a fixed two-entry list, preview it and save the choice. onCreate
 * builds the views, reads the member id from preferences and the current sound from the launching
 * intent, fills the list and attaches a SoundAdapter whose row clicks come back to
 * onClickListener. A click moves the selected flag to the clicked entry, redraws the list and
 * plays that sound. Playback goes through one MediaPlayer field, which stopSound releases before
 * every new preview, on save and in onDestroy. Save writes the sound to preferences and through
 * SoundDataService, then closes the screen.
 */
package com.tallenia.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallenia.R;
import com.tallenia.adapter.BaseAdapter;
import com.tallenia.adapter.SoundAdapter;
import com.tallenia.dataservice.SoundDataService;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.Sound;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.SoundData;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SoundSelectionActivity extends BaseActivity implements RecyclerOnClickListener {

    private RecyclerView recyclerView;
    private SoundData selectedSound ;
    /**
     * At most one player is held at a time; it is null when nothing is loaded and again after
     * stopSound.
     */
    private MediaPlayer mediaPlayer;
    private ArrayList<BaseObject> soundList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BaseAdapter adapter;
    private String memberId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        // Views must exist before initAdapterIfAny attaches the adapter to recyclerView.
        initUIComponents();
        memberId = QCAppPreference.getInstance().getString(SoundSelectionActivity.this, IntentKeys.MEMBER_ID.value);
        // The intent must carry a "sound" extra; Sound.toEnum turns its string into a Sound.
        selectedSound = new SoundData(this, Sound.toEnum(getIntent().getExtras().getString("sound")));
        selectedSound.setSelected(true);
        initSounds();
        initAdapterIfAny();
    }

    private void initSounds() {
        soundList = new ArrayList<>();
        SoundData fromGallery = new SoundData(this, Sound.Default);
        SoundData fromCamera = new SoundData(this, Sound.ShowUp);
        soundList.add(fromGallery);
        soundList.add(fromCamera);

        // Marks the entry equal to the sound passed in, so the current choice already shows as
        // selected when the list first appears.
        for(BaseObject obj : soundList) {
            if(obj.equals(selectedSound)) {
                ((SoundData)obj).setSelected(true);
            }
        }
    }

    @Override
    public void addListeners() {

    }

    public void initAdapterIfAny() {
        adapter = getAdapter(soundList);
        recyclerView.setAdapter(adapter);
    }

    protected BaseAdapter getAdapter(List<BaseObject> soundList) {
        return new SoundAdapter(SoundSelectionActivity.this, soundList, R.layout.layout_row_sound, SoundSelectionActivity.this);
    }

    @Override
    public void onClickListener(View view, Object obj) {
        selectedSound = (SoundData) obj;
        // Every entry is rewritten: only entries equal to the clicked one keep the flag, so the
        // earlier selection is cleared.
        for (int i = 0; i < soundList.size(); i++) {
            SoundData soundData = (SoundData)soundList.get(i);
            soundData.setSelected(soundList.get(i).equals(selectedSound));
        }
        adapter.notifyDataSetChanged();
        playSelectedSound();
    }

    private void playSelectedSound() {
        // Stops and releases the previous player before the field is pointed at a new player, so
        // two previews do not overlap.
        stopSound();
        // MediaPlayer.create returns null when the sound cannot be prepared, which takes the toast
        // branch instead of start.
        mediaPlayer = MediaPlayer.create(SoundSelectionActivity.this, selectedSound.getUri());
        if(mediaPlayer != null) {
            mediaPlayer.start();
        } else {
            ToastUtils.showToast(SoundSelectionActivity.this, R.string.error_sound);
        }
    }

    private void stopSound() {
        // Only a playing player is stopped, but any player is released, and the field is cleared
        // so repeated calls do nothing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stopSound();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // The preview is stopped first so it does not keep playing after the screen finishes.
            stopSound();
            // The chosen sound is stored in local preferences and also passed to SoundDataService
            // for this member before the activity closes.
            QCAppPreference.getInstance().putSoundEnum(SoundSelectionActivity.this, selectedSound.getSound());
            SoundDataService.getSoundDataServiceInstance().setSound(this, memberId, selectedSound);
            finish();
        } else {
            super.onOptionsItemSelected(item);
        }
        // True is returned for every item, including those passed on to the superclass.
        return true;
    }

    @Override
    public void initUIComponents() {
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.layout_swipe_refresh);
        // Pull-to-refresh on the shared list layout is turned off.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SoundSelectionActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }
}
