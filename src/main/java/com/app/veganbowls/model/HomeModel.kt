/*
 * The home payload: spotlight videos and a spotlight recipe, plus the lists the home rails show.
 * FeatureProduct is Serializable so its list can travel in a Bundle to FeaturedProductFragment.
 */
package com.app.veganbowls.model

import java.io.Serializable

class HomeModel {
    /**
     * Nullable, unlike the other lists, so readers must handle a missing value.
     */
    var spotLightVideoData: ArrayList<SpotLightVideo>? = null
    var spotLightRecipe: RecipeData = RecipeData()
    var latestRecipeData: ArrayList<RecipeData> = ArrayList()
    var guidesData: ArrayList<GuideData> = ArrayList()
    var featureProductsData: ArrayList<FeatureProduct> = ArrayList()
    /** Photo urls. */
    var latestPostData: ArrayList<String> = ArrayList()
}

class SpotLightVideo {
    var video_url: String? = null
    var video_title: String? = null
}

class FeatureProduct : Serializable {
    var product_name: String = ""
    var product_photo: String = ""
    var product_url: String = ""
}
