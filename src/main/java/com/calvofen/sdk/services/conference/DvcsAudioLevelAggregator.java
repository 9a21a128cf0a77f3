/*
 * Keeps per-conference audio levels and active speaker lists for callers to query. A single shared
 * instance subscribes its inner Events object to an EventBus, and active speaker events fill a map
 * keyed by conference id. A JOINED status event starts a main-thread poll that refills the level
 * map from the media engine every 100 ms. audioLevel and the isActiveSpeaker methods read these
 * maps, and levels are only answered for the conference last joined.
 */
package com.calvofen.sdk.services.conference;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaEngine;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.events.v3.ActiveSpeakerChangeEvent;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DvcsAudioLevelAggregator {
    private static final String TAG = DvcsAudioLevelAggregator.class.getSimpleName();
    /**
     * Shared instance whose constructor binds the handler to the main looper, so polling runs on
     * the main thread.
     */
    public static DvcsAudioLevelAggregator instance = new DvcsAudioLevelAggregator();
    private String currentConference;

    private DvcsAudioLevelAggregator() {
        events = new Events();

        activeSpeakers = new HashMap<>();
        levelSpeakers = new HashMap<>();
        currentConference = null;

        handler = new Handler(Looper.getMainLooper());
    }

    private Events events;

    /**
     * Conference id to the latest list of speaker ids from an ActiveSpeakerChangeEvent.
     */
    private HashMap<String, List<String>> activeSpeakers;
    /**
     * Filled by the poll; keys are either participantId@conferenceId or a bare participant id, and
     * values are talking levels.
     */
    private HashMap<String, Float> levelSpeakers;

    /**
     * The poll currently allowed to run; replacing it makes any earlier poll stop at its next
     * tick.
     */
    private Runnable runnable;
    private Handler handler;

    public void register(EventBus bus) {
        if (!bus.isRegistered(events))
            bus.register(events);
    }

    public void unregister(EventBus bus) {
        if (bus.isRegistered(events))
            bus.unregister(events);
    }

    @SuppressWarnings("unused")
    public class Events {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ActiveSpeakerChangeEvent event) {
            // A null conference id is stored under the empty string and a null list as an empty
            // list, so readers never get null for a key that was set.
            activeSpeakers.put(Opt.of(event.conferenceId).or(""), Opt.of(event.activeSpeakers).or(new ArrayList<>()));
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ConferenceStatusUpdatedEvent event) {
            try {
                if (ConferenceStatus.JOINED.equals(event.state)) {
                    String conference = Opt.of(event.conference).then(Conference::getId).orNull();
                    // Levels are cleared here only when switching to a different conference;
                    // rejoining the same one keeps them until the next poll tick.
                    if (null != conference && !conference.equals(currentConference)) {
                        // flushing
                        levelSpeakers.clear();
                    }
                    currentConference = conference;

                    // Each JOINED event builds a new poll and stores it in runnable; an older poll
                    // compares itself with runnable, finds it replaced and stops rescheduling, so
                    // only the newest loop keeps running.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (runnable == this) {
                                // Once the conference is no longer live, the poll does not
                                // reschedule itself and the loop ends until the next JOINED event.
                                if (CalvofenSDK.conference().isLive()) {
                                    MediaEngine mediaEngine = CalvofenSDK.mediaDevice().getMedia();
                                    levelSpeakers.clear();
                                    if (mediaEngine != null) {
                                        try {
                                            mediaEngine.fetchTalkingLevels(levelSpeakers);
                                        } catch (Exception e) {
                                            Log.e(TAG, "caught exception", e);
                                        }

                                        // The local participant's own level goes under the
                                        // session's participant id, and only when non-zero, so
                                        // silence leaves no entry and audioLevel then returns 0.
                                        float talkingLevel = (float) mediaEngine.fetchTalkingLevel();
                                        if (talkingLevel != 0)
                                            levelSpeakers.put(CalvofenSDK.session().getParticipantId(), talkingLevel);
                                    }

                                    if (runnable == this)
                                        handler.postDelayed(this, 100);
                                }
                            }
                        }
                    };
                    handler.postDelayed(runnable, 100);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * For example, for participant p1 in conference c9 it first tries key p1@c9, then p1, and
     * returns the stored level as its absolute value; any other case gives 0, including a null
     * participant or a conference other than the current one.
     */
    public double audioLevel(Conference conference, String participantId) {
        try {
            String mapKey;

            String conferenceId = Opt.of(conference).then(Conference::getId).or("");
            if (null == participantId || !conferenceId.equals(currentConference)) {
                return 0;
            }

            mapKey = participantId + "@" + conferenceId;
            if (levelSpeakers.containsKey(mapKey)) {
                return Math.abs(levelSpeakers.get(mapKey));
            } else if (levelSpeakers.containsKey(participantId)) {
                return Math.abs(levelSpeakers.get(participantId));
            } else {
                return 0;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return 0;
    }

    public List<String> activeSpeakers(Conference conference) {
        String conferenceId = Opt.of(conference).then(Conference::getId).orNull();
        if (null != conferenceId && activeSpeakers.containsKey(conferenceId)) {
            List<String> conferenceActiveSpeakers = activeSpeakers.get(conferenceId);
            return null == conferenceActiveSpeakers ? new ArrayList<>() : conferenceActiveSpeakers;
        } else {
            return new ArrayList<>();
        }
    }

    public boolean isActiveSpeaker(Conference conference, String participantId) {
        String conferenceId = Opt.of(conference).then(Conference::getId).orNull();
        if (null == participantId || null == conferenceId || !activeSpeakers.containsKey(conferenceId)) {
            return false;
        } else {
            List<String> conferenceActiveSpeakers = activeSpeakers.get(conferenceId);
            return null != conferenceActiveSpeakers && conferenceActiveSpeakers.size() != 0 && conferenceActiveSpeakers.contains(participantId);
        }
    }

    /**
     * Determine if the given participant is talking or not.
     *
     * @param conference  the conference where this participant was added
     * @param participant the talking participant
     * @return true if the participant is talking, false otherwise
     */
    public boolean isActiveSpeaker(Conference conference, Participant participant) {
        return isActiveSpeaker(conference, participant.getId());
    }
}
