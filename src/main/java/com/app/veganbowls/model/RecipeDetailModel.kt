/*
 * Describes one recipe in full: the user's favourite and like flags sit beside the recipe, whose
 * ingredients and instructions are each split into named sections that hold their items in order.
 */
package com.app.veganbowls.model

class RecipeDetailModel {
    var is_favorite: Int = 0
    var is_liked: Int = 0
    var recipeData: RecipeDetail = RecipeDetail()
}

class RecipeDetail {
    var recipe_name: String = ""
    var description: String = ""
    var contributor_name: String = ""
    /** 1 = Instagram contributor. */
    var contributor_type: Int = 0
    var contributor_profile: String = ""
    var contributor_id: String = ""
    var contributor_url: String = ""
    var recipe_category_name_arr: ArrayList<String> = ArrayList()
    var recipe_photos: ArrayList<RecipePhoto> = ArrayList()
    var serving_size: Int = 0
    /** May be "". */
    var video_url: String = ""
    var like_count: Int = 0
    var is_premium: Int = 0
    var ingredient_section: ArrayList<IngredientSection> = ArrayList()
    var instructions_section: ArrayList<InstructionSection> = ArrayList()

    /**
     * Returns the same value as the property; JvmName gives this function the JVM name isPremiumFn
     * so it sits beside the property's getter.
     */
    @JvmName("isPremiumFn")
    fun is_premium(): Int = is_premium
}

class InstructionSection {
    var instruction_section_id: String = ""
    var section_name: String = ""
    var recipe_method: ArrayList<RecipeMethod> = ArrayList()
}

class RecipeMethod {
    var recipe_method_id: String = ""
    var description: String = ""
    /** 1 checked, 0 not (per user). */
    var is_checked: Int = 0
}
