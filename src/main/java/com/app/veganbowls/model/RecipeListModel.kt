/*
 * Wraps the recipe list response, whose recipes arrive under rows.
 */
package com.app.veganbowls.model

class RecipeListModel {
    var rows: ArrayList<RecipeData> = ArrayList()
}
