/*
 * The shopping list as one object: the user's own items come first, then each added recipe with
 * the user's serving count and its ingredients grouped by section. ShoppingIngredient adds two
 * client-only strings to the server fields.
 */
package com.app.veganbowls.model

class ShoppingRecipeModel {
    var personalItems: ArrayList<PersonalList> = ArrayList()
    var shoppingRecipeList: ArrayList<ShoppingRecipe> = ArrayList()
}

class ShoppingRecipe {
    /**
     * Servings chosen by the user, kept apart from the recipe's own serving_size.
     */
    var user_serving_qty: Int = 0
    var vb_recipe: VbRecipe = VbRecipe()
}

class VbRecipe {
    var recipe_id: String = ""
    var recipe_name: String = ""
    var serving_size: Int = 0
    var is_premium: Int = 0
    var recipe_photos: ArrayList<RecipePhoto> = ArrayList()
    var ingredient_section: ArrayList<ShoppingSection> = ArrayList()
}

class ShoppingSection {
    var ingredient_section_id: String = ""
    var section_name: String = ""
    var ingredient: ArrayList<ShoppingIngredient> = ArrayList()
}

class ShoppingIngredient {
    var shopping_list_item_id: String = ""
    var ingredient_id: String = ""
    var ingredient_name: String = ""
    var recipe_ingredients_measurement_id: String = ""
    var recipe_ingredients_measurement: String = ""
    var qty: Double = 0.0
    var isChecked: Boolean = false

    /** Client-only. */
    var userQty: String = ""
    /** Client-only. */
    var ingredientString: String = ""
}
