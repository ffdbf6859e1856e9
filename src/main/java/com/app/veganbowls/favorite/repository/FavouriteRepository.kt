/*
 * Loads the user's favourite recipes and removes one through BaseRepository's handle. Each call
 * reports into its own MutableLiveData, so the list screen and the removal flow observe separate
 * streams.
 */
package com.app.veganbowls.favorite.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.api.BaseRepository
import com.app.veganbowls.api.NetworkStatus
import com.google.gson.JsonObject

class FavouriteRepository(application: Application) : BaseRepository(application) {
    val favouriteListData = MutableLiveData<NetworkStatus>()
    val removeItemData = MutableLiveData<NetworkStatus>()

    suspend fun getRecipeFavouriteData() = handle(favouriteListData) { it.getFavouriteList() }

    /**
     * map is passed unchanged to removeFavourite as the request body.
     */
    suspend fun removeItem(map: JsonObject) = handle(removeItemData) { it.removeFavourite(map) }
}
