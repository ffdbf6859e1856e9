package com.app.veganbowls.model

/** Client-only: the selected ingredients of one recipe in the shopping list. */
data class ShoppingModel(val recipeId: String, val ingredientModel: ArrayList<IngredientModel>)
