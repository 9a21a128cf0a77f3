/*
 * Fetches the user's groups from the server once, when the model is created, and publishes them
 * through customGroups. The network callback posts the response data into groupResponse.
 * customGroups listens to groupResponse as a MediatorLiveData source and turns the data into its
 * list of groups. A missing body, a failed request or null data all end as an empty list rather
 * than null.
 */
package com.bridalio.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.upstream.CompleteResponse
import com.bridalio.model.upstream.GroupResponseData
import com.bridalio.model.upstream.UserGroup
import com.bridalio.network.LSNetworkService
import com.bridalio.network.RestClient
import com.bridalio.utilities.LSGeneralUtility
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CustomGroupsViewModel(application: Application) : AndroidViewModel(application) {
    val customGroups: MediatorLiveData<List<UserGroup>?>
    private val groupResponse: MutableLiveData<GroupResponseData?>

    init {
        customGroups = MediatorLiveData()
        groupResponse = MutableLiveData()
        customGroups.addSource(groupResponse) { groupResponseData: GroupResponseData? ->
            if (groupResponseData != null) {
                customGroups.postValue(groupResponseData.userGroups)
            } else {
                customGroups.postValue(emptyList())
            }
        }
        loadCustomGroups()
    }

    private fun loadCustomGroups() {
        // The !! throws if the configuration or its server client is null.
        val cmlmServerClient: RestClient = LiveStreamConfigurations.getInstance(getApplication())?.getCmlmServerClient()!!

        val apiService: LSNetworkService = cmlmServerClient.apiService
        // The request runs asynchronously via enqueue, and the three flags and the id from
        // getUserIboId are passed straight to getAllGroups.
        apiService.getAllGroups(false, true, false, LSGeneralUtility.getUserIboId(getApplication())).enqueue(object : Callback<CompleteResponse<GroupResponseData>> {
            override fun onResponse(call: Call<CompleteResponse<GroupResponseData>>, response: Response<CompleteResponse<GroupResponseData>>) {
                // Retrofit gives a null body for non-2xx responses, so server errors post null and
                // end as an empty list.
                if (response.body() != null) {
                    groupResponse.postValue(response.body()!!.response.data)
                } else {
                    groupResponse.postValue(null)
                }
            }

            override fun onFailure(call: Call<CompleteResponse<GroupResponseData>>, t: Throwable) {
                groupResponse.postValue(null)
            }
        })
    }
}
