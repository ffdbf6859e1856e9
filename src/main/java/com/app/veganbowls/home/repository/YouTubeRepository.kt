/*
 * Fetches the video feed and posts Running, then either SuccessRaw carrying the XML or Failed
 * carrying the error message, all on feedData. It calls ApiClient directly instead of going
 * through handle.
 */
package com.app.veganbowls.home.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.api.ApiClient
import com.app.veganbowls.api.BaseRepository
import com.app.veganbowls.api.NetworkStatus

class YouTubeRepository(application: Application) : BaseRepository(application) {
    val feedData = MutableLiveData<NetworkStatus>()

    /** The feed is raw XML, not the envelope: it is posted as SuccessRaw. */
    suspend fun getYoutubeFeedData() {
        try {
            // postValue is used because YouTubeViewModel runs this on Dispatchers.IO, off the main
            // thread.
            feedData.postValue(NetworkStatus.Running())
            val result = ApiClient.apiClient(application).getVideoFeed()
            val xml = result.body()
            // A 2xx reply with a null body also counts as a failure.
            if (result.isSuccessful && xml != null) {
                feedData.postValue(NetworkStatus.SuccessRaw(xml))
            } else {
                feedData.postValue(NetworkStatus.Failed(getErrorMessage(result.errorBody())))
            }
        } catch (e: Exception) {
            // Any exception thrown in the try, including one from getErrorMessage, is reported
            // here.
            checkConnectionError(e, feedData)
        }
    }
}
