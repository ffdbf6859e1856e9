/*
 * Runs the five shopping-list requests through BaseRepository.handle, pairing each request with
 * its own LiveData. Results of one request are therefore kept apart from the others, and the
 * viewmodel exposes each LiveData to the screens.
 */
package com.app.veganbowls.shopping.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.api.BaseRepository
import com.app.veganbowls.api.NetworkStatus
import com.google.gson.JsonObject

class ShoppingRepository(application: Application) : BaseRepository(application) {
    val aisleData = MutableLiveData<NetworkStatus>()
    val shoppingRecipeData = MutableLiveData<NetworkStatus>()
    val addCustomItemData = MutableLiveData<NetworkStatus>()
    val removeItemData = MutableLiveData<NetworkStatus>()
    val selectIngredientData = MutableLiveData<NetworkStatus>()

    suspend fun getAisleList() = handle(aisleData) { it.getAisleList() }

    suspend fun getShoppingRecipeList() = handle(shoppingRecipeData) { it.getShoppingRecipeList() }

    /**
     * The JsonObject is passed on unchanged as the request body; the caller builds its fields.
     */
    suspend fun addCustomItem(map: JsonObject) = handle(addCustomItemData) { it.addCustomItem(map) }

    suspend fun removeItem(map: JsonObject) = handle(removeItemData) { it.removeShoppingItem(map) }

    suspend fun selectIngredient(map: JsonObject) = handle(selectIngredientData) { it.selectIngredient(map) }
}
