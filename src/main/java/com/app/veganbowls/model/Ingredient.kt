package com.app.veganbowls.model

class Ingredient {
    var recipe_ingredient_id: String = ""
    var qty: Double = 0.0
    var ingredient_subtitle: String = ""
    var ingredientItem: IngredientItem = IngredientItem()
    var measurement: Measurement = Measurement()

    /** Client-only: quantity for the chosen serving size. */
    @set:JvmName("setUserQtyProp")
    var userQty: String = ""

    /** Client-only: display line built from userQty, measurement and name. */
    @set:JvmName("setIngredientStringProp")
    var ingredientString: String = ""

    // RecipeDetailsFragment calls the setters, the adapters use the properties.
    fun setUserQty(userQty: String) {
        this.userQty = userQty
    }

    fun setIngredientString(ingredientString: String) {
        this.ingredientString = ingredientString
    }
}

class IngredientItem {
    var ingredient_id: String = ""
    var ingredient_name: String = ""

    /** True when the ingredient is in the user's shopping list. */
    @get:JvmName("getIsSelectedProp")
    @set:JvmName("setIsSelectedProp")
    var is_selected: Boolean = false

    // RecipeDetailsFragment calls is_selected()/set_selected(), the adapter uses the property.
    fun is_selected(): Boolean = is_selected

    fun set_selected(selected: Boolean) {
        is_selected = selected
    }
}

class Measurement {
    var recipe_ingredients_measurement_id: String = ""
    var name: String = ""
}
