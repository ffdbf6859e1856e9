package com.app.veganbowls.model

class RecipeListModel {
    var count: Int = 0
    var rows: ArrayList<RecipeData> = ArrayList()
}
