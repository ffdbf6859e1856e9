/*
 * One shopping-list row inside an aisle, combining server fields with fields the client fills
 * itself.
 */
package com.app.veganbowls.model

class AisleIngredient {
    var shopping_list_item_id: String = ""
    var ingredient_id: String = ""
    var ingredient_name: String = ""
    var recipe_ingredients_measurement_id: String = ""
    var recipe_ingredients_measurement: String = ""
    /** Per recipe serving_size. */
    var qty: Double = 0.0
    /**
     * The servings count that qty is given for.
     */
    var serving_size: Int = 0
    var user_serving_qty: Int = 0
    var isChecked: Boolean = false

    /** Client-only: the shopping_list_item_ids merged into this row. */
    var recipeIngredientIdList: ArrayList<String> = ArrayList()
    /** Client-only. */
    var userQty: String = ""
    /** Client-only. */
    var ingredientString: String = ""
}
