package com.bridalio.network

import retrofit2.Call

/**
 * Network error data
 *
 * @property errorMessage Received errors
 */
class NetworkError(val call: Call<*>, val errorMessage: String?)
