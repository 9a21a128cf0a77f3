package com.bridalio.listener;

import com.bridalio.model.followings.FollowingDTO;
import com.bridalio.model.followings.SuggestionDTO;

/**
 * Follow and unfollow requests raised from the suggestion and following rows.
 */
public interface FollowStateListener {

    void onStartFollowing(SuggestionDTO dto);

    void onUnfollow(FollowingDTO dto);
}
