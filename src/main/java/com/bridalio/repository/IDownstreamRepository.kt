package com.bridalio.repository

import androidx.lifecycle.LiveData
import com.bridalio.model.upstream.StreamDTO

interface IDownstreamRepository {
    /**
     * The LiveData's value is null when the channel node is missing or cannot be read.
     */
    fun getStream(channelID: String): LiveData<StreamDTO>
}
