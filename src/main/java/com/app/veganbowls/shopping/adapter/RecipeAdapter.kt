/*
 * Turns the list of shopping recipes into a flat, typed row list once, when the adapter is built,
 * and binds three kinds of row from it: recipe, section header and ingredient. Each row's shape
 * decides its view type, the view type decides the holder, and the holder reads its row back by
 * position. Taps and swipes never change the row list. They flip or read the ingredient model and
 * go out through RecipeItemActions, so a removal shows only once a new adapter rebuilds rows.
 */
package com.app.veganbowls.shopping.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.databinding.ItemShoppingHeaderBinding
import com.app.veganbowls.databinding.ItemShoppingIngredientBinding
import com.app.veganbowls.databinding.ItemShoppingRecipeBinding
import com.app.veganbowls.model.ShoppingIngredient
import com.app.veganbowls.model.ShoppingRecipe
import com.app.veganbowls.model.ShoppingSection
import com.app.veganbowls.utility.loadImagePlaceHolder

/**
 * The shopping list sorted by recipe, in one flat list: each recipe (photo and name, a tap opens
 * it), then per section its name (when not empty) and its ingredient rows. A tap on an ingredient
 * flips its isChecked and reports it; a left swipe reports it with isFromSwipe = true.
 */
class RecipeAdapter(val context: Context, val recipeItemActions: RecipeItemActions, var shoppingRecipeList: ArrayList<ShoppingRecipe>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A recipe row has no section, a section row no ingredient. */
    private val rows = ArrayList<Triple<ShoppingRecipe, ShoppingSection?, ShoppingIngredient?>>().apply {
        // Rows come in order: a recipe, then for each of its sections a header (if named) and its
        // ingredients. For example, one recipe with a section "Sauce" of 2 items and an unnamed
        // section of 1 item gives 5 rows: recipe, header, item, item, item.
        for (recipe in shoppingRecipeList) {
            add(Triple(recipe, null, null))
            for (section in recipe.vb_recipe.ingredient_section) {
                // An unnamed section gets no header row, yet its ingredient rows still carry the
                // section, so report can read its id.
                if (section.section_name.isNotEmpty()) add(Triple(recipe, section, null))
                section.ingredient.forEach { add(Triple(recipe, section, it)) }
            }
        }
    }
    /**
     * swipeToDelete is given a test that matches only IngredientHolder and a callback that
     * receives the swiped position.
     */
    private val itemTouchHelper = swipeToDelete({ it is IngredientHolder }) { onItemSwiped(it) }

    /**
     * Reports the swiped ingredient for removal and redraws it; the list reloads after a removal.
     */
    fun onItemSwiped(position: Int) {
        report(rows[position], true)
        notifyItemChanged(position)
    }

    /**
     * Call this only for ingredient rows: recipe and header rows lack a section or an ingredient,
     * and the !! would throw. isChecked is sent as it stands, so a tap sends the value it has just
     * flipped.
     */
    private fun report(row: Triple<ShoppingRecipe, ShoppingSection?, ShoppingIngredient?>, isFromSwipe: Boolean) {
        val (recipe, section, ingredient) = row
        recipeItemActions.onRecipeClick(
            section!!.ingredient_section_id, ingredient!!.ingredient_id, recipe.vb_recipe.recipe_id, isFromSwipe,
            ingredient.recipe_ingredients_measurement_id, ingredient.shopping_list_item_id, ingredient.isChecked
        )
    }

    /**
     * The helper is attached here and released on detach, so it does not keep a RecyclerView the
     * adapter has left.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = itemTouchHelper.attachToRecyclerView(recyclerView)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = itemTouchHelper.attachToRecyclerView(null)

    override fun getItemViewType(position: Int): Int {
        // The last filled slot decides the type: an ingredient gives 2, a header 1 and a recipe 0.
        // onCreateViewHolder maps these numbers back to holders.
        return if (rows[position].third != null) 2 else if (rows[position].second != null) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            0 -> RecipeHolder(ItemShoppingRecipeBinding.inflate(inflater, parent, false))
            1 -> HeaderHolder(ItemShoppingHeaderBinding.inflate(inflater, parent, false))
            else -> IngredientHolder(ItemShoppingIngredientBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder class matches the row kind because the holder was created from
        // getItemViewType, so the !! on header rows holds.
        when (holder) {
            is RecipeHolder -> holder.setDataToView(rows[position].first)
            is HeaderHolder -> holder.mBinding.tvTitle.text = rows[position].second!!.section_name
            is IngredientHolder -> holder.setDataToView(rows[position])
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    inner class RecipeHolder(val mBinding: ItemShoppingRecipeBinding) : RecyclerView.ViewHolder(mBinding.root) {
        fun setDataToView(recipe: ShoppingRecipe) {
            mBinding.tvRecipeName.text = recipe.vb_recipe.recipe_name
            ContextCompat.getDrawable(context, R.drawable.ic_placeholder_recipe)?.let {
                // Only the first photo is used; with no photo the url is null and the placeholder
                // shows.
                mBinding.ivRecipe.loadImagePlaceHolder(recipe.vb_recipe.recipe_photos.firstOrNull()?.photo_url, it)
            }
            mBinding.root.setOnClickListener {
                // The position sent is the recipe's index in shoppingRecipeList, found by indexOf,
                // not its adapter row. The second recipe sends 1 even if ten rows come before it.
                // indexOf gives -1 when the recipe is not in the current list.
                recipeItemActions.onRecipeItemClick(
                    shoppingRecipeList.indexOf(recipe), recipe.vb_recipe.recipe_id, recipe.vb_recipe.is_premium
                )
            }
        }
    }

    inner class HeaderHolder(val mBinding: ItemShoppingHeaderBinding) : RecyclerView.ViewHolder(mBinding.root)

    inner class IngredientHolder(val mBinding: ItemShoppingIngredientBinding) : RecyclerView.ViewHolder(mBinding.root) {
        fun setDataToView(row: Triple<ShoppingRecipe, ShoppingSection?, ShoppingIngredient?>) {
            // Ingredient rows always fill the third slot (view type 2).
            val ingredient = row.third!!
            mBinding.tvIngredient.text = ingredient.ingredientString
            mBinding.setChecked(ingredient.isChecked)
            mBinding.root.setOnClickListener {
                // The model is changed in place, so the row shows the new state when it is bound
                // again after scrolling.
                ingredient.isChecked = !ingredient.isChecked
                mBinding.setChecked(ingredient.isChecked)
                report(row, false)
            }
        }
    }

    /**
     * onRecipeItemClick serves recipe rows; onRecipeClick serves ingredient taps (isFromSwipe
     * false) and swipes (isFromSwipe true).
     */
    interface RecipeItemActions {
        fun onRecipeItemClick(position: Int, recipeId: String, isPremium: Int)

        fun onRecipeClick(
            ingredientSectionId: String, ingredientId: String, recipeId: String, isFromSwipe: Boolean,
            recipeIngredientsMeasurementId: String, shoppingListItemId: String, checked: Boolean
        )
    }
}
