/*
 * Pairs an allow flag with an optional live user, both serializable.
 */
package com.bridalio.model.followings

import com.bridalio.model.upstream.LiveUserDTO

import java.io.Serializable

data class AllowedLiveUser(val isAllowed: Boolean, val liveUserDTO: LiveUserDTO?) : Serializable
