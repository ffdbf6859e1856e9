/*
 * Builds the JSON bodies that ApiInterface's POST routes send, each as a fresh Gson JsonObject
 * with snake_case keys. The four sign-in builders share the device block through the private
 * JsonObject.device extension. The builders that take lists go through array or recipes, so id
 * lists become JSON arrays of strings. Nothing is checked or cached: callers pass values already
 * in their final form. Keys appear in the order of the addProperty calls.
 */
package com.app.veganbowls.api

import com.app.veganbowls.model.ShoppingModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Builds the JSON bodies of the POST requests (see ApiInterface). */
object HTTPMethods {

    /**
     * Keeps list order and duplicates; an empty list gives [] rather than dropping the key.
     */
    private fun array(ids: List<String>) = JsonArray().apply { ids.forEach { add(it) } }

    /**
     * One object per recipe, pairing its recipe_id with the recipeIngredientId of each of its
     * ingredients under shopping_list_item_id; a recipe with ingredients a and b gives
     * {"recipe_id": r, "shopping_list_item_id": [a, b]}.
     */
    private fun recipes(recipes: ArrayList<ShoppingModel>) = JsonArray().apply {
        recipes.forEach { recipe ->
            add(JsonObject().apply {
                addProperty("recipe_id", recipe.recipeId)
                add("shopping_list_item_id", array(recipe.ingredientModel.map { it.recipeIngredientId }))
            })
        }
    }

    /** The device and client fields that every sign-in request carries. */
    private fun JsonObject.device(
        deviceModel: String, osVersion: String, buildVersion: String, deviceToken: String, platformType: Int,
        googleClientId: String, appleClientId: String
    ) {
        // Written into the receiver after whatever the caller added first; on a JsonObject a
        // second addProperty with the same key replaces the earlier value.
        addProperty("device_model", deviceModel)
        addProperty("os_version", osVersion)
        addProperty("build_version", buildVersion)
        addProperty("device_token", deviceToken)
        addProperty("platform_type", platformType)
        addProperty("google_client_id", googleClientId)
        addProperty("apple_client_id", appleClientId)
    }

    /**
     * Body for user/login: the credentials first, then the shared device block.
     */
    fun getLoginJSON(
        email: String, password: String, deviceModel: String, osVersion: String, buildVersion: String,
        deviceToken: String, platformType: Int, googleClientId: String, appleClientId: String
    ) = JsonObject().apply {
        addProperty("email", email)
        addProperty("password", password)
        device(deviceModel, osVersion, buildVersion, deviceToken, platformType, googleClientId, appleClientId)
    }

    /**
     * Body for user/register: unit_preference sits before the device block, and access_token and
     * is_subscription come after it.
     */
    fun getRegistrationJSON(
        email: String, password: String, unitPreference: Int, deviceModel: String, osVersion: String,
        buildVersion: String, deviceToken: String, platformType: Int, googleClientId: String,
        appleClientId: String, accessToken: String, isSubscription: Int
    ) = JsonObject().apply {
        addProperty("email", email)
        addProperty("password", password)
        addProperty("unit_preference", unitPreference)
        device(deviceModel, osVersion, buildVersion, deviceToken, platformType, googleClientId, appleClientId)
        addProperty("access_token", accessToken)
        addProperty("is_subscription", isSubscription)
    }

    /**
     * Body for user/social-login. It carries no password; it sends access_token, user_login_type
     * and user_role instead.
     */
    fun socialAuthJSON(
        userEmail: String, unit_preference: Int, deviceModel: String, osVersion: String, buildVersion: String,
        deviceToken: String, platformType: Int, google_client_id: String, apple_client_id: String,
        user_login_type: Int, access_token: String, user_role: Int
    ) = JsonObject().apply {
        addProperty("email", userEmail)
        addProperty("unit_preference", unit_preference)
        device(deviceModel, osVersion, buildVersion, deviceToken, platformType, google_client_id, apple_client_id)
        addProperty("user_login_type", user_login_type)
        addProperty("access_token", access_token)
        addProperty("user_role", user_role)
    }

    /**
     * Body for user/guest: only the unit preference and the device block, with no email or
     * password.
     */
    fun getGuestUserJSON(
        deviceModel: String, osVersion: String, buildVersion: String, deviceToken: String, platformType: Int,
        unit: Int, googleClientId: String, appleClientId: String
    ) = JsonObject().apply {
        addProperty("unit_preference", unit)
        device(deviceModel, osVersion, buildVersion, deviceToken, platformType, googleClientId, appleClientId)
    }

    /** type 1 = forgot password, 3 = change email (oldEmail is "" for type 1). */
    fun sendmailJSON(email: String, oldEmail: String, type: Int) = JsonObject().apply {
        addProperty("email", email)
        addProperty("old_email", oldEmail)
        addProperty("type", type)
    }

    /**
     * otp goes out as a JSON number here, while changeEmailJSON sends its code as a string.
     */
    fun verifyOtpJSON(email: String, otp: Int) = JsonObject().apply {
        addProperty("email", email)
        addProperty("otp", otp)
    }

    /** New password after a verified forgot-password code. */
    fun changePasswordJSON(email: String, password: String) = JsonObject().apply {
        addProperty("email", email)
        addProperty("password", password)
    }

    /**
     * Overload with the current password: it adds old_password, which the two-argument form above
     * leaves out.
     */
    fun changePasswordJSON(email: String, oldPassword: String, password: String) = JsonObject().apply {
        addProperty("email", email)
        addProperty("old_password", oldPassword)
        addProperty("password", password)
    }

    fun changeEmailJSON(email: String, otp: String) = JsonObject().apply {
        addProperty("email", email)
        addProperty("otp", otp)
    }

    /**
     * No email or id is sent; the request's only other link to the account is the bearer header
     * that ApiClient adds.
     */
    fun deleteUserJSON(password: String) = JsonObject().apply { addProperty("password", password) }

    /** 1 Imperial, 2 Metric. */
    fun setUnitPreferenceJSON(unitPreference: Int) =
        JsonObject().apply { addProperty("unit_preference", unitPreference) }

    /**
     * All four flags are sent on every call, so a caller changing one must pass the current values
     * of the other three.
     */
    fun setNotificationPreferenceJSON(newRecipe: Int, newGuide: Int, newProducts: Int, generalAnnouncements: Int) =
        JsonObject().apply {
            addProperty("new_recipe", newRecipe)
            addProperty("new_guide", newGuide)
            addProperty("new_products", newProducts)
            addProperty("general_announcements", generalAnnouncements)
        }

    fun getLogOutJSON(accessToken: String) = JsonObject().apply { addProperty("access_token", accessToken) }

    fun getRecipeCategoryJSON(limit: Int, page: Int, sortBy: String, sortOrder: String) = JsonObject().apply {
        addProperty("limit", limit)
        addProperty("page", page)
        addProperty("sort_by", sortBy)
        addProperty("sort_order", sortOrder)
    }

    fun getRecipeDetailJSON(recipeId: String) = JsonObject().apply { addProperty("recipe_id", recipeId) }

    /** action 1 adds, 2 removes the listed recipe ingredients. */
    fun addShoppingListV1JSON(recipeId: String, recipeIngredientIds: ArrayList<String>, action: Int, servingSize: Int) =
        JsonObject().apply {
            // recipe_ingredient_id is always an array, even for a single ingredient.
            addProperty("recipe_id", recipeId)
            add("recipe_ingredient_id", array(recipeIngredientIds))
            addProperty("action", action)
            addProperty("serving_size", servingSize)
        }

    /** is_action 1 checked, 2 unchecked. */
    fun selectMethodJSON(is_action: Int, recipe_id: String, instruction_section_id: String, recipe_method_id: String) =
        JsonObject().apply {
            addProperty("is_action", is_action)
            addProperty("recipe_id", recipe_id)
            addProperty("instruction_section_id", instruction_section_id)
            addProperty("recipe_method_id", recipe_method_id)
        }

    fun getRecipeLikeJSON(recipeId: String, isLike: Int) = JsonObject().apply {
        addProperty("recipe_id", recipeId)
        addProperty("is_like", isLike)
    }

    fun getRecipeFavouriteJSON(recipeId: String, isFavourite: Int) = JsonObject().apply {
        addProperty("recipe_id", recipeId)
        addProperty("is_favourite", isFavourite)
    }

    fun purchaseSubscriptionJSON(paymentData: String) = JsonObject().apply { addProperty("payment_data", paymentData) }

    /**
     * favorites_id is always an array, so a single swiped row is sent as a one-element list.
     */
    fun removeSwipeFavouriteJSON(favoritesIds: ArrayList<String>) =
        JsonObject().apply { add("favorites_id", array(favoritesIds)) }

    /**
     * Same body as removeAllJSON; the route it is posted to decides what gets deleted.
     */
    fun removeFavouriteAllJSON() = JsonObject().apply { addProperty("is_delete_all", 1) }

    /** personalId is "" for recipe rows; isChecked 0/1. */
    fun selectIngredientJSON(personalId: String, shoppingListItemIds: ArrayList<String>, isChecked: Int) =
        JsonObject().apply {
            addProperty("user_ingredient_id", personalId)
            add("shopping_list_item_id", array(shoppingListItemIds))
            addProperty("is_checked", isChecked)
        }

    fun addCustomItemJSON(ingredientName: String) = JsonObject().apply { addProperty("ingredient_name", ingredientName) }

    fun removeAllJSON() = JsonObject().apply { addProperty("is_delete_all", 1) }

    /**
     * Sends the per-recipe entries from recipes together with the personal item ids.
     * removeMultipleRecipeV1JSON sends only the recipe part, and removePersonalJSON only the
     * personal part.
     */
    fun removeRecipeV1JSON(recipeList: ArrayList<ShoppingModel>, personalIds: ArrayList<String>) = JsonObject().apply {
        add("recipe", recipes(recipeList))
        add("user_ingredient_id", array(personalIds))
    }

    fun removeMultipleRecipeV1JSON(recipeList: ArrayList<ShoppingModel>) =
        JsonObject().apply { add("recipe", recipes(recipeList)) }

    fun removePersonalJSON(personalIds: ArrayList<String>) =
        JsonObject().apply { add("user_ingredient_id", array(personalIds)) }

    /**
     * Checked rows go as two flat id lists, not grouped by recipe as in removeRecipeV1JSON.
     */
    fun removeCheckedIngredientJSON(ingredientIds: ArrayList<String>, personalIds: ArrayList<String>) =
        JsonObject().apply {
            add("shopping_list_item_id", array(ingredientIds))
            add("user_ingredient_id", array(personalIds))
        }

    fun removeSwipeIngredientJSON(ingredientIds: ArrayList<String>) =
        JsonObject().apply { add("shopping_list_item_id", array(ingredientIds)) }
}
