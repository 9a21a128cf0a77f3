/*
 * Forwards subscribe and unsubscribe requests for a member's live-streams node to
 * LSFirebaseUtility, passing the caller's DataListener through unchanged.
 */
package com.bridalio.repository

import android.content.Context
import com.bridalio.utilities.LSFirebaseUtility
import firebase.mobile.client.listener.DataListener

internal class FollowingStreamRepository private constructor(context: Context) {

    private var context: Context? = null

    init {
        this.context = context
    }

    fun observeLiveUserStreamsNodeOnFirebase(memberID: String, listener: DataListener) {
        LSFirebaseUtility.subscribeToLiveStreamsNode(memberID, listener)
    }

    fun stopObservingLiveStreamsNodeOnFirebase(memberID: String) {
        LSFirebaseUtility.unSubscribeFromLiveStreamsNode(memberID)
    }

    companion object {

        private var instance: FollowingStreamRepository? = null


        /**
         * Only the first call stores an instance and initializes the Firebase client with auth;
         * later calls return that instance and ignore their context.
         */
        @Synchronized
        fun getInstance(context: Context): FollowingStreamRepository? {
            if (getInstance() == null) {
                setInstance(FollowingStreamRepository(context))
                LSFirebaseUtility.initFirebaseClientWithAuth(context)

            }
            return getInstance()
        }

        fun getInstance(): FollowingStreamRepository? {
            return instance
        }

        /**
         * Setting null makes the next getInstance(context) build a new instance and initialize
         * Firebase again.
         */
        fun setInstance(instance: FollowingStreamRepository?) {
            FollowingStreamRepository.instance = instance
        }
    }
}
