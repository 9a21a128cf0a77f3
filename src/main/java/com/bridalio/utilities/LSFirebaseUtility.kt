/*
 * Wraps one lazily built FirebaseClient for a live-streaming realtime database, signing in
 * anonymously and saving an ID token, then offering writes, one-shot reads and value observers on
 * paths built from stream, member and channel IDs. Public methods assemble a path and hand it to a
 * few private helpers, each of which dereferences firebaseClient with !!, so
 * initFirebaseClientWithAuth or callCloudFunction must run first or those calls throw
 * NullPointerException. Each observeNodeExclusively call first drops the LiveUsers observer. Two
 * LiveData fields publish whether a member's LiveCustom or LiveFollowing node has any children.
 */
package com.bridalio.utilities

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.bridalio.config.LiveStreamFBConfigs
import com.bridalio.misc.LSAppPreference
import firebase.mobile.client.FirebaseClient
import firebase.mobile.client.listener.DataListener
import firebase.mobile.client.model.Snapshot

object LSFirebaseUtility {

    /**
     * Posted by observeUserOnLiveCustomNode: true while LiveCustom/<memberId> has at least one
     * child; postValue lets the listener callback set it from any thread.
     */
    @JvmField
    val isLiveOnCustomGroupStream = MutableLiveData<Boolean>()
    /**
     * Posted by observeUserOnLiveFollowersNode, true while LiveFollowing/<memberId> has at least
     * one child.
     */
    @JvmField
    val isLiveOnFollowingStream = MutableLiveData<Boolean>()

    /**
     * Shared by every method; stays null until initFirebaseClient builds it and is then kept for
     * the life of this object.
     */
    private var firebaseClient: FirebaseClient? = null

    private fun initFirebaseClient(context: Context) {
        // The null check makes later calls no-ops, so the config values are read once and later
        // contexts reuse the first client.
        if (firebaseClient == null) {
            firebaseClient = FirebaseClient(context, LiveStreamFBConfigs.liveStreamFbAppName)
                .withApiKey(LiveStreamFBConfigs.liveStreamFbApiKey)
                .withApplicationId(LiveStreamFBConfigs.liveStreamFbAppId)
                .withDatabaseUrl(LiveStreamFBConfigs.liveStreamFbDatabaseUrl)
                .withProjectId(LiveStreamFBConfigs.liveStreamFbProjectId)
            // initFirebaseClientWithAuth looks up the FirebaseApp by this same name right after
            // this call; FirebaseApp.getInstance throws IllegalStateException if no app has that
            // name.
            firebaseClient!!.initialize(LiveStreamFBConfigs.liveStreamFbAppName)
        }

    }

    /**
     * Even when the client already exists, each call signs in anonymously again and the
     * continuation saves a freshly fetched token; a null liveStreamFbAppName makes the !! throw.
     */
    fun initFirebaseClientWithAuth(context: Context) {
        initFirebaseClient(context)
        FirebaseAuth.getInstance(
            FirebaseApp.getInstance(
                LiveStreamFBConfigs.liveStreamFbAppName!!
            )
        ).signInAnonymously().continueWith(AuthTokenContinuation(context))
    }

    /**
     * Goes through addValueObserver, so unlike the subscribe methods it leaves any LiveUsers
     * observer in place.
     */
    fun readDataFromChannelNode(channelID: String, listener: DataListener) {
        addValueObserver("Channels/$channelID", listener)
    }

    fun addStreamInformationOnFirebase(
        data: HashMap<String, out Any?>,
        memberID: String
    ): String {
        // Returns the key writeDataByAutoId reports for the new child under
        // LiveStreams/<memberID>; the streamID parameters of the other LiveStreams methods address
        // children at that level.
        return firebaseClient!!.writeDataByAutoId(
            "LiveStreams/$memberID",
            data
        )
    }

    fun updateDataOnLiveStreamsNode(memberID: String, streamID: String, node: String, data: Any) {
        writeData(
            "LiveStreams/$memberID/$streamID/$node",
            data
        )
    }

    fun updateRecentStreamsStatus(memberID: String, recentStreamID: String, status: Int) {
        writeRecentStreamField(memberID, recentStreamID, "stream_status", status)
    }

    fun updateEndedAtTimeOnRecentStreamNode(
        memberID: String,
        recentStreamID: String
    ) {
        writeRecentStreamField(
            memberID, recentStreamID, "ended_at",
            firebaseClient!!.serverTimestamp
        )
    }

    // Writes a field of a recent stream and refreshes its updated_at timestamp
    private fun writeRecentStreamField(
        memberID: String,
        recentStreamID: String,
        field: String,
        data: Any?
    ) {
        // Two separate writes in this order: the field first, then updated_at.
        val path = "LiveUsers/$memberID/recent_streams/$recentStreamID"
        writeData("$path/$field", data)
        writeServerTimestamp("$path/updated_at")
    }

    fun subscribeToLiveStreamsNode(memberID: String, listener: DataListener) {
        // observeNodeExclusively removes the LiveUsers observer before adding this one.
        observeNodeExclusively("LiveStreams/$memberID", listener)
    }

    fun unSubscribeFromLiveStreamsNode(memberID: String) {
        // Removal is keyed by the exact path string, so it must match the one used to subscribe.
        removeValueObserver("LiveStreams/$memberID")
    }

    fun updateDataOnChannelsNode(channelID: String, node: String, data: Any) {
        writeData(
            "Channels/$channelID/$node",
            data
        )
    }

    fun updateTimeStampOnChannelsNode(channelID: String, node: String) {
        writeServerTimestamp("Channels/$channelID/$node")
    }

    /**
     * A "recent_streams" entry becomes an auto-ID child whose key is returned, and every other
     * entry is set as its own child. Example: {name="A", recent_streams={...}} for m1 writes
     * LiveUsers/m1/name = "A" and LiveUsers/m1/recent_streams/<key>, then returns <key>. With no
     * recent_streams entry it returns "". HashMap iteration order is unspecified.
     */
    fun addLiveUserOnFirebase(data: HashMap<String, out Any?>, memberID: String): String {
        var recentStreamID: String = ""
        val path = "LiveUsers/$memberID"
        for (item in data) {
            if (item.key == "recent_streams") {
                recentStreamID =
                    firebaseClient!!.writeDataByAutoId("$path/${item.key}", item.value)
            } else {
                writeChildValue(path, item.key, item.value)
            }
        }
        return recentStreamID
    }

    fun addConferenceDataOnFirebase(data: HashMap<String, out Any?>, memberID: String) {
        for (item in data) {
            // The !! throws on the first null value, after the entries iterated before it have
            // already been written.
            writeChildValue("Conference/$memberID", item.key, item.value!!)
        }
    }

    fun updateDataOnLiveUsersNode(memberID: String, node: String, data: Any) {
        // A blank or whitespace-only memberID skips the write silently; the same guard appears in
        // the following LiveUsers, error-log and Viewers methods.
        if (memberID.trim().isNotEmpty()) {
            writeData("LiveUsers/$memberID/$node", data)
        }
    }

    fun logStreamSetupErrorInfoOnFirebase(memberID: String, streamID: String, message: String) {
        if (memberID.trim().isNotEmpty()) {
            writeData("UsersWithErrorPopUp/$streamID/$memberID", message)
        }
    }

    /**
     * Writes the same serverTimestamp value to the same path as updateTimeStampLiveUsersNode
     * below.
     */
    fun updateThresholdTimeStampOnLiveUsersNode(memberID: String, node: String) {
        if (memberID.trim().isNotEmpty()) {
            writeData("LiveUsers/$memberID/$node", firebaseClient!!.serverTimestamp)
        }
    }

    fun updateTimeStampLiveUsersNode(memberID: String, node: String) {
        if (memberID.trim().isNotEmpty()) {
            writeServerTimestamp("LiveUsers/$memberID/$node")
        }
    }

    fun subscribeToLiveUsersNode(listener: DataListener) {
        // observeNodeExclusively removes the LiveUsers observer first and then adds this one, so
        // repeated calls replace it rather than stack observers.
        observeNodeExclusively("LiveUsers", listener)
    }

    fun readDataFromLiveUsersNode(listener: DataListener) {
        readNode("LiveUsers", listener)
    }

    fun unSubscribeFromLiveUsersNode() {
        removeValueObserver("LiveUsers")
    }

    fun addDataOnViewersNode(streamID: String, memberID: String, data: Any) {
        if (memberID.trim().isNotEmpty()) {
            writeData("Viewers/$streamID/$memberID", data)
        }
    }

    fun readStreamDataFromFirebase(streamID: String, memberID: String, listener: DataListener) {
        if (memberID.trim().isNotEmpty()) {
            readNode("LiveStreams/$memberID/$streamID", listener)
        }
    }

    fun subscribeToLiveStreamNode(streamID: String, memberID: String, listener: DataListener) {
        observeNodeExclusively("LiveStreams/$memberID/$streamID", listener)
    }

    /**
     * A null memberID is turned into the text "null" by the string template, giving
     * LiveStreams/null/<streamID>.
     */
    fun unSubscribeFromLiveStreamNode(streamID: String, memberID: String?) {
        removeValueObserver("LiveStreams/$memberID/$streamID")
    }

    fun addDataOnLiveViewersNode(streamID: String, memberID: String, data: Any) {
        writeData("LiveViewers/$streamID/$memberID", data)
    }

    fun removeUserFromLiveViewersNode(streamID: String, memberID: String) {
        // Clears only this viewer's entry; removeStreamFromLiveViewersNode clears the whole
        // stream.
        clearNode("LiveViewers/$streamID/$memberID")
    }

    fun subscribeToLiveViewersNode(streamID: String, listener: DataListener) {
        observeNodeExclusively("LiveViewers/$streamID", listener)
    }

    fun unSubscribeFromLiveViewersNode(streamID: String) {
        removeValueObserver("LiveViewers/$streamID")
    }

    fun subscribeToLiveUserNode(memberID: String, listener: DataListener) {
        observeNodeExclusively("LiveUsers/$memberID", listener)
    }

    fun unSubscribeToLiveUserNode(memberID: String) {
        removeValueObserver("LiveUsers/$memberID")
    }

    fun removeStreamFromLiveViewersNode(streamID: String) {
        clearNode("LiveViewers/$streamID")
    }

    fun subscribeToViewersNode(streamID: String, listener: DataListener) {
        observeNodeExclusively("Viewers/$streamID", listener)
    }

    fun unSubscribeFromViewersNode(streamID: String) {
        removeValueObserver("Viewers/$streamID")
    }

    fun subscribeToCloudFunctionProgressNode(streamID: String, listener: DataListener) {
        observeNodeExclusively("StreamAllowedViewers/$streamID/progress", listener)
    }

    fun unSubscribeFromCloudFunctionProgressNode(streamID: String) {
        removeValueObserver("StreamAllowedViewers/$streamID/progress")
    }

    fun readDataFromViewersNode(streamID: String, listener: DataListener) {
        readNode("Viewers/$streamID", listener)
    }

    fun readDataFromSpecificLiveUsersNode(userID: String, listener: DataListener) {
        readNode("LiveUsers/$userID", listener)
    }

    fun addDataOnCommentsNode(streamID: String?, data: HashMap<String, Any?>) {
        // Puts added_time into the caller's own map, so the caller's map keeps that entry after
        // the write; the key returned by writeDataByAutoId is discarded.
        data.put("added_time", firebaseClient!!.serverTimestamp)
        firebaseClient?.writeDataByAutoId("Comments/$streamID", data)
    }

    fun observeUserOnLiveFollowersNode(context: Context, memberId : String) {
        // Calls initFirebaseClientWithAuth on every call, which signs in again, then replaces any
        // observer on this path so only the newly added listener remains.
        initFirebaseClientWithAuth(context)
        firebaseClient?.removeValueObserver("LiveFollowing/$memberId")
        firebaseClient?.addValueObserver("LiveFollowing/$memberId", object : DataListener {
            override fun onDataRetrieved(dataSnapshot: Snapshot) {
                // Any child counts; an empty or missing node gives false.
                isLiveOnFollowingStream.postValue(dataSnapshot.childrenCount > 0L)
            }

            // Errors are ignored, so the LiveData keeps its last posted value.
            override fun onError(errorMessage: String) {
            }

        })
    }

    fun observeUserOnLiveCustomNode(context: Context, memberId : String) {
        // Same flow as observeUserOnLiveFollowersNode, for the LiveCustom node and the
        // custom-group LiveData.
        initFirebaseClientWithAuth(context)
        firebaseClient?.removeValueObserver("LiveCustom/$memberId")
        firebaseClient?.addValueObserver("LiveCustom/$memberId", object : DataListener {
            override fun onDataRetrieved(dataSnapshot: Snapshot) {
                isLiveOnCustomGroupStream.postValue(dataSnapshot.childrenCount > 0L)
            }

            override fun onError(errorMessage: String) {
            }

        })
    }

    fun subscribeToCommentsNode(streamID: String, listener: DataListener) {
        observeNodeExclusively("Comments/$streamID", listener)
    }

    fun unSubscribeFromCommentsNode(streamID: String) {
        removeValueObserver("Comments/$streamID")
    }

    fun removeCommentFromCommentsNode(streamID: String, commentID: String) {
        clearNode("Comments/$streamID/$commentID")
    }

    fun addDataOnReactionsNode(
        streamID: String?,
        userID: String?,
        data: HashMap<String, Any?>
    ) {
        data.put("added_time", firebaseClient!!.serverTimestamp)
        // Overwrites the whole Reactions/<streamID>/<userID> node, so each user holds one reaction
        // entry per stream; the caller's map also gains added_time.
        writeData("Reactions/$streamID/$userID", data)
    }

    fun removeDataFromReactionsNode(streamID: String?, userID: String?) {
        clearNode("Reactions/$streamID/$userID")
    }

    fun subscribeToReactionsNode(streamID: String, listener: DataListener) {
        observeNodeExclusively("Reactions/$streamID", listener)
    }

    fun unSubscribeFromReactionsNode(streamID: String) {
        removeValueObserver("Reactions/$streamID")
    }

    fun readDataFromReactionsNode(streamID: String, listener: DataListener) {
        readNode("Reactions/$streamID", listener)
    }

    fun readReactionStateForSpecificUser(
        streamID: String,
        memberID: String,
        listener: DataListener
    ) {
        readNode("Reactions/$streamID/$memberID", listener)
    }

    fun callCloudFunction(
        context: Context,
        functionName: String,
        params: Map<String, Any>,
        successListener: OnSuccessListener<Any>,
        failureListener: OnFailureListener
    ) {
        // Initializes only when no client exists yet; with an existing client no new sign-in or
        // token refresh happens.
        if (firebaseClient == null) {
            initFirebaseClientWithAuth(context)
        }
        firebaseClient!!.triggerFirebaseCloudFunction(functionName, params, successListener, failureListener)
    }

    fun readDataFromAllowedStreams(streamID: String, memberID: String, listener: DataListener) {
        // Reads a single member's entry under the stream's allowed-viewers list.
        readNode("StreamAllowedViewers/$streamID/members/$memberID", listener)
    }

    private fun writeData(path: String, data: Any?) {
        firebaseClient!!.writeData(path, data)
    }

    private fun writeChildValue(path: String, childPath: String, data: Any?) {
        firebaseClient!!.getDatabaseReference(path).child(childPath).setValue(data)
    }

    private fun writeServerTimestamp(path: String) {
        firebaseClient!!.writeData(path, firebaseClient!!.serverTimestamp)
    }

    // Drops the LiveUsers observer before observing the given path
    private fun observeNodeExclusively(path: String, listener: DataListener) {
        // Removing before adding matters when the path is "LiveUsers" itself: the new observer is
        // added after the removal and survives.
        unSubscribeFromLiveUsersNode()
        firebaseClient!!.addValueObserver(path, listener)
    }

    private fun addValueObserver(path: String, listener: DataListener) {
        firebaseClient!!.addValueObserver(path, listener)
    }

    private fun removeValueObserver(path: String) {
        firebaseClient!!.removeValueObserver(path)
    }

    private fun readNode(path: String, listener: DataListener) {
        firebaseClient!!.readData(path, listener)
    }

    // Overwrites the node with an empty map, removing its contents
    private fun clearNode(path: String) {
        firebaseClient!!.writeData(path, HashMap<String, Any>())
    }

    fun updateStreamInformationOnFirebase(
        data: HashMap<String, out Any?>,
        memberID: String,
        streamID: String
    ) {
        // Replaces the entire stream node with data, whereas updateDataOnLiveStreamsNode writes
        // one child of it.
        firebaseClient!!.writeData("LiveStreams/$memberID/$streamID", data)
    }

    // Stores the signed-in user's ID token in the app preferences
    private class AuthTokenContinuation(private val context: Context) :
        Continuation<AuthResult?, Void?> {

        /**
         * Runs after the anonymous sign-in completes; task.result throws if sign-in failed, and
         * continueWith turns that exception into a failed result task instead of letting it
         * escape.
         */
        override fun then(task: Task<AuthResult?>): Void? {
            // getIdToken(true) forces a token refresh rather than returning a cached token.
            task.result!!.user!!.getIdToken(true).continueWith(object :
                Continuation<GetTokenResult?, Void?> {
                override fun then(task: Task<GetTokenResult?>): Void? {
                    // The token is stored under the "firebase_auth_token" preference key,
                    // replacing any earlier value.
                    LSAppPreference.putString(
                        context,
                        "firebase_auth_token",
                        task.result!!.token
                    )
                    return null
                }
            })
            return null
        }
    }
}
