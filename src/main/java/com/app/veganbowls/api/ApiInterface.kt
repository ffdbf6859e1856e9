/*
 * Declares the Retrofit routes that ApiClient turns into a service; the repositories call them
 * inside coroutines through BaseRepository.handle. Each method is a suspend call returning the
 * whole Response, so a non-2xx status comes back as a value for handle to branch on, while
 * transport failures still throw. Every reply except the video feed is the BaseResponse envelope
 * with a typed payload. Any is used where only the message and status are read. Because the feed
 * alone is a String, ApiClient must register the scalars converter before Gson.
 */
package com.app.veganbowls.api

import com.app.veganbowls.model.AisleModel
import com.app.veganbowls.model.BaseResponse
import com.app.veganbowls.model.FaqModel
import com.app.veganbowls.model.FavouriteListModel
import com.app.veganbowls.model.GuideData
import com.app.veganbowls.model.HomeModel
import com.app.veganbowls.model.RecipeCategoryListModel
import com.app.veganbowls.model.RecipeDetailModel
import com.app.veganbowls.model.RecipeListModel
import com.app.veganbowls.model.ShoppingRecipeModel
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.model.SubscriptionModel
import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The app's server endpoints, relative to the base URL. POST bodies are built by HTTPMethods. */
interface ApiInterface {
    /**
     * Body comes from HTTPMethods.getRegistrationJSON; the reply carries the same SignUpDataModel
     * payload as the login, guest and social-login routes below.
     */
    @POST("user/register")
    suspend fun registerUser(@Body map: JsonObject): Response<BaseResponse<SignUpDataModel>>

    @POST("user/login")
    suspend fun loginUser(@Body map: JsonObject): Response<BaseResponse<SignUpDataModel>>

    @POST("user/guest")
    suspend fun guestUser(@Body map: JsonObject): Response<BaseResponse<SignUpDataModel>>

    @POST("user/social-login")
    suspend fun socialLogin(@Body map: JsonObject): Response<BaseResponse<SignUpDataModel>>

    /**
     * One route for both mail kinds; the type field from sendmailJSON tells the server which code
     * to send.
     */
    @POST("user/send-mail")
    suspend fun sendMail(@Body map: JsonObject): Response<BaseResponse<Any>>

    @POST("user/verify-otp")
    suspend fun verifyOtp(@Body map: JsonObject): Response<BaseResponse<Any>>

    /**
     * SignInRepository.changePassword posts here, not to change-password, with only the email and
     * the new password.
     */
    @POST("user/new-password")
    suspend fun newPassword(@Body map: JsonObject): Response<BaseResponse<Any>>

    @POST("user/change-email")
    suspend fun changeEmail(@Body map: JsonObject): Response<BaseResponse<Any>>

    @POST("user/change-password")
    suspend fun changePassword(@Body map: JsonObject): Response<BaseResponse<Any>>

    @POST("user/delete")
    suspend fun deleteUser(@Body map: JsonObject): Response<BaseResponse<Any>>

    @POST("user/unit-preference")
    suspend fun setUnitPreference(@Body map: JsonObject): Response<BaseResponse<Any>>

    @POST("user/notification-preference")
    suspend fun setNotificationPreference(@Body map: JsonObject): Response<BaseResponse<Any>>

    @POST("user/logout")
    suspend fun logout(@Body map: JsonObject): Response<BaseResponse<Any>>

    @GET("faq/list")
    suspend fun getFaqList(): Response<BaseResponse<FaqModel>>

    /**
     * The id is placed in the URL path and escaped by Retrofit, unlike recipe detail, which sends
     * its id in a POST body.
     */
    @GET("guide/{id}")
    suspend fun getGuideDetail(@Path("id") id: String): Response<BaseResponse<GuideData>>

    /**
     * Sends no parameters, so the request is tied to a user only through the bearer header that
     * ApiClient's interceptor adds while a token is stored.
     */
    @GET("home")
    suspend fun getHomeDetail(): Response<BaseResponse<HomeModel>>

    @GET("subscription/detail")
    suspend fun getSubscriptionDetail(): Response<BaseResponse<SubscriptionModel>>

    @POST("subscription/purchase")
    suspend fun purchaseSubscription(@Body map: JsonObject): Response<BaseResponse<SubscriptionModel>>

    @POST("subscription/restore")
    suspend fun restoreSubscription(@Body map: JsonObject): Response<BaseResponse<SubscriptionModel>>

    /** Raw Atom XML, not the envelope. */
    @GET("videos/feed")
    suspend fun getVideoFeed(): Response<String>

    /**
     * This paged listing is a POST whose limit, page and sort fields come from
     * getRecipeCategoryJSON, while recipe/list below is a plain GET.
     */
    @POST("recipe/categories")
    suspend fun getRecipeCategories(@Body map: JsonObject): Response<BaseResponse<RecipeCategoryListModel>>

    @GET("recipe/list")
    suspend fun getRecipeList(): Response<BaseResponse<RecipeListModel>>

    @POST("recipe/detail")
    suspend fun getRecipeDetail(@Body map: JsonObject): Response<BaseResponse<RecipeDetailModel>>

    @POST("recipe/like")
    suspend fun likeRecipe(@Body map: JsonObject): Response<BaseResponse<Any>>

    @POST("recipe/favourite")
    suspend fun favouriteRecipe(@Body map: JsonObject): Response<BaseResponse<Any>>

    @POST("recipe/select-method")
    suspend fun selectMethod(@Body map: JsonObject): Response<BaseResponse<Any>>

    /**
     * Adds or removes recipe ingredients depending on the action value in addShoppingListV1JSON.
     */
    @POST("shopping/add")
    suspend fun addShoppingList(@Body map: JsonObject): Response<BaseResponse<Any>>

    @GET("shopping/aisle")
    suspend fun getAisleList(): Response<BaseResponse<AisleModel>>

    @GET("shopping/recipe")
    suspend fun getShoppingRecipeList(): Response<BaseResponse<ShoppingRecipeModel>>

    @POST("shopping/custom-item")
    suspend fun addCustomItem(@Body map: JsonObject): Response<BaseResponse<Any>>

    /**
     * The only shopping removal route declared; HTTPMethods builds several bodies for it (all
     * rows, by recipe, personal items, checked items, swiped items).
     */
    @POST("shopping/remove")
    suspend fun removeShoppingItem(@Body map: JsonObject): Response<BaseResponse<Any>>

    @POST("shopping/select")
    suspend fun selectIngredient(@Body map: JsonObject): Response<BaseResponse<Any>>

    @GET("favourite/list")
    suspend fun getFavouriteList(): Response<BaseResponse<FavouriteListModel>>

    /**
     * Fits both removeSwipeFavouriteJSON, which sends a favorites_id array, and
     * removeFavouriteAllJSON, which sends is_delete_all 1.
     */
    @POST("favourite/remove")
    suspend fun removeFavourite(@Body map: JsonObject): Response<BaseResponse<Any>>
}
