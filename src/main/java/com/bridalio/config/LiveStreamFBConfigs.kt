/*
 * Keeps one process-wide set of live-stream connection settings and an SDK license string. Every
 * value starts null and is written only through its matching setter, which stores the argument and
 * returns the same object so calls chain, as in
 * setLiveStreamFbAppId(a).setLiveStreamFbProjectId(b). Nothing makes the setters run before the
 * getters are read, so readers must handle null.
 */
package com.bridalio.config

object LiveStreamFBConfigs {

    /**
     * Reads are public, writes are private: code outside the object cannot assign these directly
     * and must go through the setters below.
     */
    var liveStreamFbAppName: String? = null
        private set
    var liveStreamFbApiKey: String? = null
        private set
    var liveStreamFbAppId: String? = null
        private set
    var liveStreamFbDatabaseUrl: String? = null
        private set
    var liveStreamFbProjectId: String? = null
        private set
    var goCoderSdkLicense: String? = null
        private set

    fun setLiveStreamFbAppName(liveStreamFbAppName: String): LiveStreamFBConfigs {
        this.liveStreamFbAppName = liveStreamFbAppName
        return this
    }

    fun setLiveStreamFbApiKey(liveStreamFbApiKey: String): LiveStreamFBConfigs {
        this.liveStreamFbApiKey = liveStreamFbApiKey
        return this
    }

    fun setLiveStreamFbAppId(liveStreamFbAppId: String): LiveStreamFBConfigs {
        this.liveStreamFbAppId = liveStreamFbAppId
        return this
    }

    fun setLiveStreamFbDatabaseUrl(liveStreamFbDatabaseUrl: String): LiveStreamFBConfigs {
        this.liveStreamFbDatabaseUrl = liveStreamFbDatabaseUrl
        return this
    }

    fun setLiveStreamFbProjectId(liveStreamFbProjectId: String): LiveStreamFBConfigs {
        this.liveStreamFbProjectId = liveStreamFbProjectId
        return this
    }

    fun setGoCoderSdkLicense(goCoderSdkLicense: String): LiveStreamFBConfigs {
        this.goCoderSdkLicense = goCoderSdkLicense
        return this
    }
}
