/*
 * Lists a recipe's ingredients, each with its text, an optional subtitle and a check icon that
 * follows ingredientItem.is_selected. A tap flips that flag on the shared Ingredient object, swaps
 * the icon at once and reports the new state and the related ids through RecipeIngredient. The
 * flag lives on the model, so a row that is rebound or recycled shows the same state. doRefresh
 * replaces the whole list and redraws it.
 */
package com.app.veganbowls.recipe.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.databinding.ItemIngredientBinding
import com.app.veganbowls.model.Ingredient
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.show
import com.orhanobut.logger.Logger

class RecipeIngredientChildAdapter(val context: Context, var ingredient: ArrayList<Ingredient>, var recipeIngredientClick: RecipeIngredient) :
    RecyclerView.Adapter<RecipeIngredientChildAdapter.ViewHolder>() {

    fun doRefresh(ingredient: ArrayList<Ingredient>) {
        this.ingredient = ingredient
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        return ViewHolder(
            ItemIngredientBinding.inflate(layoutInflater, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Logs each bound item at error level through Logger.
        Logger.e("ingredientData::", ingredient[position].toString())
        holder.setDataToView(position, ingredient[position])

    }

    override fun getItemCount(): Int {
        return ingredient.size
    }

    inner class ViewHolder(val mBinding: ItemIngredientBinding) :
        RecyclerView.ViewHolder(mBinding.root) {

        fun setDataToView(position: Int, ingredient: Ingredient) {
            if (ingredient.ingredientItem != null) {
                mBinding.tvRecipe.text=ingredient.ingredientString
            }
            // Both branches are needed because views are recycled, and a subtitle left visible
            // from an earlier item would otherwise remain.
            if (ingredient.ingredient_subtitle.isNotEmpty()){
                mBinding.tvSubTitle.show()
                mBinding.tvSubTitle.text = ingredient.ingredient_subtitle
            }else{
                mBinding.tvSubTitle.hide()
            }

            // A new listener is set on every bind and replaces the old one, so a recycled row acts
            // on the item it now shows.
            mBinding.root.setOnClickListener {
                if (itemView.id == mBinding.root.id) {
                    // Toggle the selection and report the new state
                    if (ingredient.ingredientItem.is_selected){
                        mBinding.ivCheck.setImageResource(R.drawable.ic_circle_uncheck)
                        ingredient.ingredientItem.is_selected = false
                    }else{
                        mBinding.ivCheck.setImageResource(R.drawable.ic_circle_check_active)
                        ingredient.ingredientItem.is_selected = true
                    }
                    recipeIngredientClick.recipeIngredientClick(ingredient.ingredientItem.is_selected,ingredient.ingredientItem.ingredient_id,ingredient.measurement.recipe_ingredients_measurement_id,ingredient.recipe_ingredient_id)


                }
            }
            // The icon is set from the flag on every bind, so a recycled view never keeps the
            // previous item's check state.
            if (ingredient.ingredientItem.is_selected){
                mBinding.ivCheck.setImageResource(R.drawable.ic_circle_check_active)
            }else{
                mBinding.ivCheck.setImageResource(R.drawable.ic_circle_uncheck)
            }
        }
    }

    interface RecipeIngredient {
        /**
         * isAdded carries the state after the toggle, and the three strings identify the
         * ingredient, its measurement and its recipe ingredient entry.
         */
        fun recipeIngredientClick(isAdded: Boolean,ingredientId: String, recipeIngredientsMeasurementId:String,recipeIngredientId:String)
    }
}
