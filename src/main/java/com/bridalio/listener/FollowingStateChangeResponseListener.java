package com.bridalio.listener;

/**
 * Outcome of a following status change sent to the server. updatedStatus is 1 for following and 0
 * for not following.
 */
public interface FollowingStateChangeResponseListener {

    void onOperationSuccess(String targetMemberId, int updatedStatus);

    void onOperationFailure();
}
