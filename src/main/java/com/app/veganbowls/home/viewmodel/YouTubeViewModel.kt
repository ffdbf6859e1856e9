/*
 * Exposes the feed stream read-only and starts the fetch on Dispatchers.IO. Each fetch first posts
 * Running, and on success the raw XML arrives as SuccessRaw.
 */
package com.app.veganbowls.home.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.home.repository.YouTubeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YouTubeViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = YouTubeRepository(application)

    fun getYoutubeVideoData(): LiveData<NetworkStatus> = repository.feedData

    fun getYoutubeFeedData() {
        viewModelScope.launch(Dispatchers.IO) { repository.getYoutubeFeedData() }
    }
}
