package com.bridalio.database

import com.bridalio.model.database.LiveStreamFollowerUser
import com.bridalio.model.database.LiveStreamFollowingUser
import com.bridalio.model.database.LiveStreamStatus
import io.realm.annotations.RealmModule

/**
 * The live-stream realm's schema: pending thumbnail uploads and the followers and followings
 * caches. Realm finds its mediator, io.realm.LSRealmModuleMediator, by this class's name.
 */
@RealmModule(classes = [LiveStreamStatus::class, LiveStreamFollowerUser::class, LiveStreamFollowingUser::class])
class LSRealmModule
