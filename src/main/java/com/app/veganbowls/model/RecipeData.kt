package com.app.veganbowls.model

import java.io.Serializable

/** A recipe as listed on the home, recipe and favourite screens. */
class RecipeData : Serializable {
    var recipe_id: String = ""
    var recipe_name: String = ""
    var recipe_photos: ArrayList<RecipePhoto> = ArrayList()
    var is_premium: Int = 0
    var recipe_category_id_arr: ArrayList<String> = ArrayList()
    var tag_id_arr: ArrayList<String> = ArrayList()

    /** Client-only: chosen in the favourites list chooser. */
    var isSelected: Boolean = false
}

class RecipePhoto : Serializable {
    var photo_url: String = ""
}
