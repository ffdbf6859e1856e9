package com.app.veganbowls.model

class CategoryData(
    var recipe_category_id: String = "",
    var category_name: String = "",
    var image_url: String = ""
) {
    /** Client-only: chosen in the filter. */
    var isSelected: Boolean = false
}
