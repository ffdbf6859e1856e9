/*
 * Gives the shopping screens read-only views of the repository's LiveData and starts each request
 * in viewModelScope on Dispatchers.IO. Requests return nothing; results arrive only through the
 * matching LiveData, so a screen observes the getter and then calls the request. Pending requests
 * are cancelled when the viewmodel is cleared.
 */
package com.app.veganbowls.shopping.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.shopping.repository.ShoppingRepository
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShoppingViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ShoppingRepository(application)

    fun getAisleData(): LiveData<NetworkStatus> = repository.aisleData

    fun getShoppingRecipeData(): LiveData<NetworkStatus> = repository.shoppingRecipeData

    /**
     * The names run both ways: addCustomItem() is the result LiveData, while
     * addCustomItemData(json) starts the request.
     */
    fun addCustomItem(): LiveData<NetworkStatus> = repository.addCustomItemData

    /**
     * The no-argument overload returns the LiveData; removeItem(json) sends the request.
     */
    fun removeItem(): LiveData<NetworkStatus> = repository.removeItemData

    fun selectIngredient(): LiveData<NetworkStatus> = repository.selectIngredientData

    fun getAisleList() {
        viewModelScope.launch(Dispatchers.IO) { repository.getAisleList() }
    }

    fun getShoppingRecipeList() {
        viewModelScope.launch(Dispatchers.IO) { repository.getShoppingRecipeList() }
    }

    fun addCustomItemData(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.addCustomItem(json) }
    }

    fun removeItem(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.removeItem(json) }
    }

    fun selectIngredient(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.selectIngredient(json) }
    }
}
