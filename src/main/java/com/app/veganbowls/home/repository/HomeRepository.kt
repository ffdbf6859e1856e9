/*
 * Loads the home screen content and the user's subscription details through BaseRepository's
 * handle. Each request reports into its own MutableLiveData, which HomeViewModel exposes
 * read-only.
 */
package com.app.veganbowls.home.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.api.BaseRepository
import com.app.veganbowls.api.NetworkStatus

class HomeRepository(application: Application) : BaseRepository(application) {
    val homeData = MutableLiveData<NetworkStatus>()
    val subscriptionData = MutableLiveData<NetworkStatus>()

    suspend fun getHomeDetail() = handle(homeData) { it.getHomeDetail() }

    suspend fun getUserSubscriptionDetail() = handle(subscriptionData) { it.getSubscriptionDetail() }
}
