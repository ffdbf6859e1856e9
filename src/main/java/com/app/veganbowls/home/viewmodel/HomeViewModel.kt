/*
 * Gives the UI read-only views of the home and subscription streams and launches each request on
 * Dispatchers.IO in viewModelScope. Outcomes come back only through those streams, and the
 * coroutines are cancelled when the ViewModel is cleared.
 */
package com.app.veganbowls.home.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.home.repository.HomeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = HomeRepository(application)

    fun getHomeDetailData(): LiveData<NetworkStatus> = repository.homeData

    fun getUserSubscriptionData(): LiveData<NetworkStatus> = repository.subscriptionData

    fun getHomeDetail() {
        viewModelScope.launch(Dispatchers.IO) { repository.getHomeDetail() }
    }

    fun getUserSubscriptionDetail() {
        viewModelScope.launch(Dispatchers.IO) { repository.getUserSubscriptionDetail() }
    }
}
