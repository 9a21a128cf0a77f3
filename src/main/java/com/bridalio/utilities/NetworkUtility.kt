/*
 * Reports internet connectivity in two ways. One is a stream of changes delivered on the main
 * thread to an LSNetworkStateListener; the other is a one-time check through ConnectivityManager.
 * The stream's subscription is kept in networkDisposable, which each call to
 * createAndSubscribeToNetworkObserver overwrites. safelyDisposeNetworkObserver acts only on the
 * stored subscription.
 */
package com.bridalio.utilities

import android.content.Context
import android.net.ConnectivityManager
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.bridalio.listener.LSNetworkStateListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object NetworkUtility {

    private var networkDisposable: Disposable? = null

    fun createAndSubscribeToNetworkObserver(networkStateListener: LSNetworkStateListener?) {
        networkDisposable = ReactiveNetwork
                .observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isConnected: Boolean? ->
                    networkStateListener?.let {
                        if (isConnected!!) {
                            it.onNetworkConnected()
                        } else {
                            it.onNetworkDisconnected()
                        }
                    }
                }
    }

     fun safelyDisposeNetworkObserver() {
        // Does nothing when no subscription was ever made or it is already disposed.
        if (networkDisposable != null && !networkDisposable!!.isDisposed) {
            networkDisposable!!.dispose()
        }
    }

    fun isNetworkAvailable(appContext: Context): Boolean {
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // With no active network, this returns false.
        return activeNetworkInfo?.isConnected ?: false
    }
}
