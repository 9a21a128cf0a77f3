/*
 * Reads and writes a user's sound settings under their info node: the chosen sound name, a chat
 * mute flag and a reaction mute flag, with the flags stored as 1 or 0. The public mute and unmute
 * methods wrap two private writers. The two listen methods attach live observers that turn the
 * stored numbers into booleans for a MuteStateChangeListener. One lazily created instance serves
 * all callers and keeps no state.
 */
package com.tallenia.dataservice;

import android.content.Context;

import com.tallenia.config.Config;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.listener.MuteStateChangeListener;
import com.tallenia.model.SoundData;

import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

public class SoundDataService {

    private static SoundDataService instance;

    private SoundDataService() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static SoundDataService getSoundDataServiceInstance() {
        if (instance == null) {
            instance = new SoundDataService();
        }
        return instance;
    }

    /**
     * A null or empty user id returns without writing anything. Only the sound's name is stored.
     */
    public void setSound(Context context, String currentUserId, SoundData soundData) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }
        final String path = "users/" + currentUserId + "/info/sound_name";
        Config.writeData(context, path, soundData.getName());
    }

    /**
     * Writes 1 for muted or 0 for unmuted, with the same id guard.
     */
    private void setMuteState(Context context, String currentUserId, int muteState) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }
        final String path = "users/" + currentUserId + "/info/" + FirebaseKeys.APP_MUTED.value;
        Config.writeData(context, path, muteState);
    }

    private void setLikeMuteState(Context context, String currentUserId, int muteState) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }
        final String path = "users/" + currentUserId + "/info/" + FirebaseKeys.APP_REACTIONS_MUTED.value;
        Config.writeData(context, path, muteState);
    }

    /**
     * Mutes chat notifications by writing 1 to the app-muted flag under the given user's info.
     */
    public void muteNotification(Context context, String senderIboId) {
        setMuteState(context, senderIboId, 1);
    }

    public void unMuteNotification(Context context, String senderIboId) {
        setMuteState(context, senderIboId, 0);
    }

    public void muteLikeNotification(Context context, String senderIboId) {
        setLikeMuteState(context, senderIboId, 1);
    }

    public void unMuteLikeNotification(Context context, String senderIboId) {
        setLikeMuteState(context, senderIboId, 0);
    }

    /**
     * The live observer reports on every change. A stored 1 reports muted. A 0 or any other
     * number, a missing value, a null snapshot or an error all report not muted. A present value
     * must be numeric, since it is cast to long.
     */
    public void listenMuteState(Context context, final String senderIboId, final MuteStateChangeListener listener) {
        String path = "users/" + senderIboId + "/info/" + FirebaseKeys.APP_MUTED.value;
        Config.getFirebaseClient(context).addValueObserver(path, new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot snapshot) {
                if (snapshot != null) {
                    if (snapshot.getValue() != null) {
                        long value = (long) snapshot.getValue();
                        listener.onMuteStateChanged(value == 1);
                    } else {
                        listener.onMuteStateChanged(false);
                    }
                } else {
                    listener.onMuteStateChanged(false);
                }
            }

            @Override
            public void onError(String exception) {
                listener.onMuteStateChanged(false);
            }
        });
    }

    /**
     * Same rules for the reaction flag, reported through onMuteLikesStateChanged.
     */
    public void listenReactionsMuteState(Context context, final String senderIboId, final MuteStateChangeListener listener) {
        final String path = "users/" + senderIboId + "/info/" + FirebaseKeys.APP_REACTIONS_MUTED.value;
        Config.getFirebaseClient(context).addValueObserver(path, new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot snapshot) {
                if (snapshot != null) {
                    if (snapshot.getValue() != null) {
                        long value = (long) snapshot.getValue();
                        listener.onMuteLikesStateChanged(value == 1);
                    } else {
                        listener.onMuteLikesStateChanged(false);
                    }
                } else {
                    listener.onMuteLikesStateChanged(false);
                }
            }

            @Override
            public void onError(String exception) {
                listener.onMuteLikesStateChanged(false);
            }
        });
    }
}
