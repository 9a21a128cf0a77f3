package com.bridalio.repository

import androidx.lifecycle.LiveData
import com.bridalio.model.upstream.StreamDTO

interface IDownstreamRepository {
    /**
     * The channel ID may be null. The LiveData and its value may both be null.
     */
    fun getStream(channelID: String?): LiveData<StreamDTO?>?
}
