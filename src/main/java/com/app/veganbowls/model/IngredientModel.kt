package com.app.veganbowls.model

/** Client-only: one selected ingredient; compared by value. */
data class IngredientModel(
    val sectionId: String,
    val ingredientId: String,
    val measurementId: String,
    val recipeIngredientId: String
)
