/*
 * Pairs the recipe category rows with the tag list; tags also carry a client-side selection flag.
 */
package com.app.veganbowls.model

class RecipeCategoryListModel {
    var categoryList: CategoryList = CategoryList()
    var tagList: ArrayList<TagData> = ArrayList()
}

class CategoryList {
    var rows: ArrayList<CategoryData> = ArrayList()
}

class TagData {
    var tag_id: String = ""
    var tag_name: String = ""

    /** Client-only: chosen in the filter. */
    var isSelected: Boolean = false
}
