/*
 * Shopping-list payload: personalItems plus aisle groups, where each AisleData names one category
 * and holds its rows.
 */
package com.app.veganbowls.model

class AisleModel {
    var personalItems: ArrayList<PersonalList> = ArrayList()
    var aisleList: ArrayList<AisleData> = ArrayList()
}

class AisleData {
    var category_name: String = ""
    var aisleIngredient: ArrayList<AisleIngredient> = ArrayList()
}
