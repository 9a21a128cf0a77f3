package com.bridalio.model.upstream

/**
 * Reply of the updateLiveUser and updateLiveFollowingOrCustom cloud functions. Nothing in it is
 * read: only the request's success or failure matters.
 */
class SetUPLiveResponseHolder
