/*
 * Lets recipe screens start requests and observe their results. Each request method launches the
 * repository call on the IO dispatcher in viewModelScope and returns at once, while the matching
 * getter exposes the repository's LiveData. Screens observe the getter first, then call the method
 * that takes a JsonObject; the outcome arrives through the LiveData.
 */
package com.app.veganbowls.recipe.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.recipe.repository.RecipeRepository
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecipeViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * There is one repository per view model, so its LiveData live as long as the view model does,
     * across configuration changes.
     */
    private val repository = RecipeRepository(application)

    /**
     * Typed as LiveData so screens can observe values but not post them.
     */
    val recipeCategoryData: LiveData<NetworkStatus> = repository.categoryData
    val recipeListV1Data: LiveData<NetworkStatus> = repository.recipeListData

    fun getLikeRecipeData(): LiveData<NetworkStatus> = repository.likeData

    fun getRecipeFavouriteData(): LiveData<NetworkStatus> = repository.favouriteData

    fun getRecipeDetailData(): LiveData<NetworkStatus> = repository.detailData

    /**
     * Observation side of addShoppingListData; the names differ, but both use addShoppingData.
     */
    fun addShoppingList(): LiveData<NetworkStatus> = repository.addShoppingData

    fun selectMethodData(): LiveData<NetworkStatus> = repository.selectMethodData

    fun getRecipeCategoryData(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.getRecipeCategoryData(json) }
    }

    fun getRecipeListV1() {
        viewModelScope.launch(Dispatchers.IO) { repository.getRecipeListV1() }
    }

    fun getRecipeLikeData(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.likeRecipe(json) }
    }

    fun getRecipeFavouriteData(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.favouriteRecipe(json) }
    }

    fun getRecipeDetailData(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.getRecipeDetail(json) }
    }

    fun addShoppingListData(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.addShoppingList(json) }
    }

    fun selectMethod(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.selectMethod(json) }
    }
}
