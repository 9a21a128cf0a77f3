/*
 * Serializable group record whose Gson keys are snake_case names such as group_name and is_broken;
 * only groupName can be reassigned.
 */
package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UserGroup(@SerializedName("group_name")
                     var groupName: String, @SerializedName("group_id")
                     val groupId: Int,
                     @SerializedName("group_order")
                     val groupOrder: Int,
                     @SerializedName("group_size")
                     val groupSize: Int,
                     @SerializedName("is_broken")
                     val isBroken: Boolean) : Serializable
