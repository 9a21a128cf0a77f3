/*
 * Declares access to a member's channel and a stream as LiveData that may hold null.
 */
package com.bridalio.repository

import androidx.lifecycle.LiveData
import com.bridalio.model.upstream.ChannelDTO
import com.bridalio.model.upstream.StreamDTO

interface IUpstreamRepository {
    fun getChannel(memberID: String?): LiveData<ChannelDTO?>?
    fun getStream(): LiveData<StreamDTO?>?
}
