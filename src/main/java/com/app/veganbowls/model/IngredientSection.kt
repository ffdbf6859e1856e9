/*
 * One named group of a recipe's ingredients, with its section id.
 */
package com.app.veganbowls.model

class IngredientSection {
    var ingredient_section_id: String = ""
    var section_name: String = ""
    var ingredient: ArrayList<Ingredient> = ArrayList()
}
