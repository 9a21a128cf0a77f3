package com.bridalio.listener;

import com.bridalio.model.followings.FollowingDTO;

/**
 * Carries out muting or unmuting a followed user's notifications and reports back through the
 * response listener.
 */
public interface MuteUnMuteListener {

    void muteFollowingUser(FollowingDTO dto, MuteUnMuteResponseListener responseListener);

    void unMuteFollowingUser(FollowingDTO dto, MuteUnMuteResponseListener responseListener);
}
