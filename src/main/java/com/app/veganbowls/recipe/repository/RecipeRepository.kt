/*
 * Wraps each recipe endpoint in a suspend function that hands BaseRepository.handle the LiveData
 * for that endpoint and a lambda that makes the call. Each endpoint has its own MutableLiveData,
 * so observers read each call's status from its own field.
 */
package com.app.veganbowls.recipe.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.api.BaseRepository
import com.app.veganbowls.api.NetworkStatus
import com.google.gson.JsonObject

class RecipeRepository(application: Application) : BaseRepository(application) {
    val categoryData = MutableLiveData<NetworkStatus>()
    val recipeListData = MutableLiveData<NetworkStatus>()
    val likeData = MutableLiveData<NetworkStatus>()
    val favouriteData = MutableLiveData<NetworkStatus>()
    val detailData = MutableLiveData<NetworkStatus>()
    val addShoppingData = MutableLiveData<NetworkStatus>()
    val selectMethodData = MutableLiveData<NetworkStatus>()

    /**
     * Every call except getRecipeListV1 forwards its JsonObject body unchanged.
     */
    suspend fun getRecipeCategoryData(map: JsonObject) = handle(categoryData) { it.getRecipeCategories(map) }

    /**
     * Takes no body, so the list request carries no arguments from here.
     */
    suspend fun getRecipeListV1() = handle(recipeListData) { it.getRecipeList() }

    suspend fun likeRecipe(map: JsonObject) = handle(likeData) { it.likeRecipe(map) }

    suspend fun favouriteRecipe(map: JsonObject) = handle(favouriteData) { it.favouriteRecipe(map) }

    suspend fun getRecipeDetail(map: JsonObject) = handle(detailData) { it.getRecipeDetail(map) }

    suspend fun addShoppingList(map: JsonObject) = handle(addShoppingData) { it.addShoppingList(map) }

    suspend fun selectMethod(map: JsonObject) = handle(selectMethodData) { it.selectMethod(map) }
}
