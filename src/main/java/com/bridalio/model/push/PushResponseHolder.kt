/*
 * Models a push service response: Gson maps the JSON keys success, application, message and data
 * onto these fields, and the setters are module-internal, so other modules can only read them.
 */
package com.bridalio.model.push

import com.google.gson.annotations.SerializedName

class PushResponseHolder {

    @SerializedName("success")
    var success: Boolean
        internal set
    @SerializedName("application")
    var application: String
        internal set
    @SerializedName("message")
    var message: String
        internal set
    @SerializedName("data")
    var data: String
        internal set

    constructor(success: Boolean, application: String, message: String, data: String) {
        this.success = success
        this.application = application
        this.message = message
        this.data = data
    }
}
