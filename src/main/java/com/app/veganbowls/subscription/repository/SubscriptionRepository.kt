/*
 * Runs the purchase and restore requests through BaseRepository.handle, each with its own
 * LiveData, so a purchase result and a restore result never share an observer.
 */
package com.app.veganbowls.subscription.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.api.BaseRepository
import com.app.veganbowls.api.NetworkStatus
import com.google.gson.JsonObject

class SubscriptionRepository(application: Application) : BaseRepository(application) {
    val purchaseData = MutableLiveData<NetworkStatus>()
    val restoreData = MutableLiveData<NetworkStatus>()

    suspend fun purchaseSubscription(map: JsonObject) = handle(purchaseData) { it.purchaseSubscription(map) }

    suspend fun restoreSubscription(map: JsonObject) = handle(restoreData) { it.restoreSubscription(map) }
}
