package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

/**
 * Only response is renamed. The other property names are the JSON keys themselves, so renaming one
 * changes the payload. calvofen defaults to the string "true".
 */
data class SetUPLiveStreamData(@SerializedName("message") var response : String? = null,
                               var member_id : String? = null,
                               var followers : String? = null,
                               var action : String? = null,
                               var signature : String? = null,
                               var time_stamp : String? = null,
                               var platform : String? = null,
                               var stream_type : String? = null,
                               var group_id : String? = null,
                               var calvofen : String? = "true")
