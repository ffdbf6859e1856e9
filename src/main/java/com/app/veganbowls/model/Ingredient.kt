package com.app.veganbowls.model

class Ingredient {
    var recipe_ingredient_id: String = ""
    var qty: Double = 0.0
    var ingredient_subtitle: String = ""
    var ingredientItem: IngredientItem = IngredientItem()
    var measurement: Measurement = Measurement()

    /** Client-only: quantity for the chosen serving size. */
    var userQty: String = ""

    /** Client-only: display line built from userQty, measurement and name. */
    var ingredientString: String = ""
}

class IngredientItem {
    var ingredient_id: String = ""
    var ingredient_name: String = ""

    /** True when the ingredient is in the user's shopping list. */
    var is_selected: Boolean = false
}

class Measurement {
    var recipe_ingredients_measurement_id: String = ""
    var name: String = ""
}
