/*
 * Keeps a local Realm copy of followers, followings with suggestions, and queued live stream
 * thumbnail uploads, converting between network DTOs and Realm rows. initializeDatabase must run
 * first. Every other method then opens the default instance, runs one of the transaction classes
 * through executeTransaction, and closes the instance before returning. Saving replaces a stored
 * list by deleting the old rows and then inserting the new ones. Reads return DTOs or detached
 * copies, so callers never hold managed objects after the instance closes.
 */
package com.bridalio.database

import android.content.Context
import com.bridalio.model.database.LiveStreamFollowerUser
import com.bridalio.model.database.LiveStreamFollowingUser
import com.bridalio.model.database.LiveStreamStatus
import com.bridalio.model.followers.FollowerDTO
import com.bridalio.model.followings.FollowingDTO
import com.bridalio.model.followings.FollowingsListData
import com.bridalio.model.followings.SuggestionDTO
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.ArrayList

object LSDatabaseHelper {

    /**
     * Makes livestream.realm, schema version 0 and the LSRealmModule classes the default
     * configuration, which every later getDefaultInstance call opens.
     */
    fun initializeDatabase(context: Context) {

        Realm.init(context)

        val config = RealmConfiguration.Builder()
            .name("livestream.realm")
            .schemaVersion(0)
            .modules(LSRealmModule())
            .build()
        Realm.setDefaultConfiguration(config)

        Realm.getDefaultInstance()
    }

    /**
     * Replaces all stored followers. A null list leaves the table untouched, while an empty list
     * clears it.
     */
    fun saveFollowersIntoDatabase(followersList: ArrayList<FollowerDTO>?) {

        val databaseInstance = Realm.getDefaultInstance()

        if (followersList != null) {

            val databaseList = ArrayList<LiveStreamFollowerUser>()

            for (user in followersList) {
                databaseList.add(
                    LiveStreamFollowerUser(
                        user.userId,
                        user.firstName,
                        user.lastName,
                        user.followingSince,
                        user.thumbnailURL
                    )
                )
            }

            // Old rows are deleted in their own committed transaction before the insert, so old
            // and new followers are never mixed.
            clearFollowersFromDB()
            databaseInstance?.executeTransaction(InsertFollowersTransaction(databaseList))
        }

        databaseInstance.close()
    }

    private fun clearFollowersFromDB() {

        val databaseInstance = Realm.getDefaultInstance()
        val oldData =
            databaseInstance?.where(LiveStreamFollowerUser::class.java)?.findAll()

        databaseInstance?.executeTransaction(DeleteFollowersTransaction(oldData))
        databaseInstance.close()
    }

    /**
     * Copies each stored row into a new FollowerDTO, so the list stays usable after close. An
     * empty table gives an empty list.
     */
    fun getFollowersFromDB(): ArrayList<FollowerDTO> {

        val databaseInstance = Realm.getDefaultInstance()

        val followersList = ArrayList<FollowerDTO>()
        val oldData =
            databaseInstance?.where(LiveStreamFollowerUser::class.java)?.findAll()

        for (index in 0 until oldData?.size as Int) {

            val user = oldData?.get(index) as LiveStreamFollowerUser
            followersList.add(
                FollowerDTO(
                    user.userId,
                    user.firstName,
                    user.lastName,
                    user.followingSince,
                    user.thumbnailURL,
                    false
                )
            )
        }

        databaseInstance.close()
        return followersList
    }

    /**
     * Followings and suggestions share one table. For example, 2 followings and 3 suggestions
     * become 5 rows, and only the first 2 are flagged true, which the reader later checks as
     * isFollowing. A null argument changes nothing.
     */
    fun saveFollowingsAndSuggestionsIntoDatabase(serverData: FollowingsListData?) {

        val databaseInstance = Realm.getDefaultInstance()

        if (serverData != null) {
            val databaseList = ArrayList<LiveStreamFollowingUser>()

            // Both casts require serverData to carry non-null lists of these types.
            val followings = serverData.followings as ArrayList<FollowingDTO>
            val suggestions = serverData.suggestions as ArrayList<SuggestionDTO>

            for (user in followings) {
                databaseList.add(
                    LiveStreamFollowingUser(
                        user.userId,
                        user.firstName,
                        user.lastName,
                        user.followingSince,
                        user.thumbnailURL,
                        user.notificationStatus,
                        true
                    )
                )
            }

            // Suggestions are stored with followingSince blank and notifications off.
            for (user in suggestions) {
                databaseList.add(
                    LiveStreamFollowingUser(
                        user.userId,
                        user.firstName,
                        user.lastName,
                        "",
                        user.thumbnailURL,
                        false,
                        false
                    )
                )
            }

            // All previous rows of both kinds are removed first, so the table holds only this
            // response.
            clearFollowingsFromDB()
            databaseInstance?.executeTransaction(InsertFollowingsTransaction(databaseList))
        }

        databaseInstance.close()
    }

    private fun clearFollowingsFromDB() {
        val databaseInstance = Realm.getDefaultInstance()
        val oldData =
            databaseInstance?.where(LiveStreamFollowingUser::class.java)?.findAll()

        databaseInstance?.executeTransaction(DeleteFollowingsTransaction(oldData))
        databaseInstance.close()
    }

    /**
     * Splits the shared table back into two lists by isFollowing. Suggestions are rebuilt from id,
     * names and thumbnail only, and the third FollowingsListData value is null.
     */
    fun getFollowingsAndSuggestionsFromDB(): FollowingsListData {
        val databaseInstance = Realm.getDefaultInstance()

        val followings = ArrayList<FollowingDTO>()
        val suggestions = ArrayList<SuggestionDTO>()
        val oldData =
            databaseInstance?.where(LiveStreamFollowingUser::class.java)?.findAll()

        for (index in 0 until oldData?.size as Int) {
            val user = oldData?.get(index) as LiveStreamFollowingUser
            if (user.isFollowing) {
                followings.add(
                    FollowingDTO(
                        user.userId,
                        user.firstName,
                        user.lastName,
                        user.followingSince,
                        user.thumbnailURL,
                        user.notificationStatus
                    )
                )
            } else {
                suggestions.add(
                    SuggestionDTO(
                        user.userId,
                        user.firstName,
                        user.lastName,
                        user.thumbnailURL
                    )
                )
            }
        }

        databaseInstance.close()
        return FollowingsListData(followings, suggestions, null)
    }

    /**
     * Sets the following and notification flags together on every row for memberId. An unknown
     * member changes nothing and no row is added.
     */
    fun updateFollowingStatusInDatabase(memberId: String, status: Boolean) {

        val databaseInstance = Realm.getDefaultInstance()

        databaseInstance?.executeTransaction(UpdateFollowingStatusTransaction(memberId, status))
        databaseInstance.close()
    }

    /**
     * Changes only notificationStatus. The query does not check isFollowing, so suggestion rows
     * are updated as well.
     */
    fun updateNotificationStatusInDatabase(memberId: String, status: Boolean) {

        val databaseInstance = Realm.getDefaultInstance()

        databaseInstance?.executeTransaction(UpdateNotificationStatusTransaction(memberId, status))
        databaseInstance.close()
    }

    /**
     * Queues one upload record. getLiveStreamsThumbnailToUpload returns queued records, and
     * deleteUploadedThumbnailsStatusFromDB removes them by streamID.
     */
    fun insertUploadedThumbnailsStatusInDatabase(
        streamID: String,
        memberID: String,
        localFilePath: String,
        fileName: String
    ) {

        val databaseInstance = Realm.getDefaultInstance()

        val status = LiveStreamStatus(streamID, memberID, fileName = fileName, localFilePath = localFilePath)
        databaseInstance?.executeTransaction(InsertUploadStatusTransaction(status))

        databaseInstance.close()
    }

    /**
     * Only the first record with this streamID is removed. When none matches, the transaction gets
     * null and does nothing.
     */
    fun deleteUploadedThumbnailsStatusFromDB(streamID: String) {

        val databaseInstance = Realm.getDefaultInstance()
        val oldData =
            databaseInstance?.where(LiveStreamStatus::class.java)
                ?.equalTo("streamID", streamID)?.findFirst()

        databaseInstance?.executeTransaction(DeleteUploadStatusTransaction(oldData))
        databaseInstance.close()
    }

    /**
     * Returns one queued upload record, or null when the queue is empty.
     */
    fun getLiveStreamsThumbnailToUpload(): LiveStreamStatus? {

        val databaseInstance = Realm.getDefaultInstance()
        // Refreshing moves the instance to the latest committed version, so records written on
        // other threads are seen.
        databaseInstance.refresh()
        val pendingStatus =
            databaseInstance?.where(LiveStreamStatus::class.java)?.findFirst()
        val result = if (pendingStatus != null) {
            // An unmanaged copy is returned because managed objects become unusable once the
            // instance closes below.
            databaseInstance.copyFromRealm(pendingStatus)
        } else null
        databaseInstance.close()
        return result
    }

    fun updateStreamStatusTitle(streamID: String, title: String) {

        val databaseInstance = Realm.getDefaultInstance()

        databaseInstance?.executeTransaction(UpdateStreamTitleTransaction(streamID, title))
        databaseInstance.close()
    }

    /**
     * Deletes every object of every class in the configured schema.
     */
    fun clearLiveStreamDatabase() {

        val databaseInstance = Realm.getDefaultInstance()

        databaseInstance?.executeTransaction(ClearAllTransaction)
        databaseInstance.close()
    }
}
