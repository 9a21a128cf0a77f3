/*
 * Gson model holding system groups, user groups and connections, read from their snake_case JSON
 * keys.
 */
package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

/**
 * systemGroups is private, so outside code can read only userGroups and connections.
 */
data class GroupResponseData(
        @SerializedName("system_groups")
        private val systemGroups: List<UserGroup>,
        @SerializedName("user_groups")
        val userGroups: List<UserGroup>,
        @SerializedName("connections")
        val connections: List<Any>
)
