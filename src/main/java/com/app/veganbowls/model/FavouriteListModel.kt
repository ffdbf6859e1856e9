/*
 * Each favourite pairs its own favorites_id with the recipe_id and the full RecipeData.
 */
package com.app.veganbowls.model

class FavouriteListModel {
    var favouriteData: ArrayList<FavouriteData> = ArrayList()
}

class FavouriteData {
    var favorites_id: String = ""
    var recipe_id: String = ""
    var recipe: RecipeData = RecipeData()
}
