/*
 * Gives the subscription screen read-only LiveData for purchase and restore results and starts
 * each request in viewModelScope on Dispatchers.IO. Results arrive only through the LiveData.
 */
package com.app.veganbowls.subscription.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.subscription.repository.SubscriptionRepository
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubscriptionViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = SubscriptionRepository(application)

    /**
     * The no-argument overloads return the LiveData; the JsonObject overloads send the request.
     */
    fun purchaseSubscription(): LiveData<NetworkStatus> = repository.purchaseData

    fun restoreSubscription(): LiveData<NetworkStatus> = repository.restoreData

    fun purchaseSubscription(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.purchaseSubscription(json) }
    }

    fun restoreSubscription(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.restoreSubscription(json) }
    }
}
