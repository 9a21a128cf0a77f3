package com.bridalio.network

import com.bridalio.listener.NetworkResponseListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Generally handles network response and provides response to callback object
 */
class RestCallback<T>
/**
 * Instantiates a new Rest callback.
 *
 * @param responseListener the response listener
 * @param requestCode      the request code
 */
(private val responseListener: NetworkResponseListener, private val requestCode: Int) : Callback<T> {

    private var clonedCall: Call<*>? = null
    private var isCancelled: Boolean = false

    /**
     * Any 2xx status counts as success. A null body, as with 204, makes the non-null assertion
     * throw.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) {
        clonedCall = call.clone()
        // Cancellation silences only this path. onFailure still notifies the listener.
        if (isCancelled) {
            return
        }
        if (response.code() >= 200 && response.code() < 300) {
            responseListener.onSuccess(response.body()!!, requestCode)
        } else {
            val error = NetworkError(call, response.message())
            responseListener.onFailure(error, requestCode)
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        val error = NetworkError(call, t.message)
        responseListener.onFailure(error, requestCode)
    }

    fun setCancelled(cancelled: Boolean) {
        isCancelled = cancelled
    }
}
