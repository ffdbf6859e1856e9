/*
 * Gives the UI read-only access to the repository's two streams and starts each request on
 * Dispatchers.IO inside viewModelScope. Clearing the ViewModel cancels any request still running.
 * Results arrive only through the LiveData, not as return values.
 */
package com.app.veganbowls.favorite.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.favorite.repository.FavouriteRepository
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FavouriteViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = FavouriteRepository(application)

    val recipeFavouriteListData: LiveData<NetworkStatus> = repository.favouriteListData

    /**
     * This no-argument overload shares its name with the request method below, but it only returns
     * the stream and starts nothing.
     */
    fun removeItem(): LiveData<NetworkStatus> = repository.removeItemData

    fun getRecipeFavouriteData() {
        viewModelScope.launch(Dispatchers.IO) { repository.getRecipeFavouriteData() }
    }

    fun removeItem(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.removeItem(json) }
    }
}
