/*
 * Uses the shared inflateRecipeCard and bindRecipe helpers, so these cards size and lock exactly
 * like LatestRecipeAdapter's. Its tap callback instead carries the recipe's id, name and premium
 * flag, read from this adapter's own recipeList. The receiver therefore needs no list of its own.
 */
package com.app.veganbowls.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.databinding.ItemLatestRecipeBinding
import com.app.veganbowls.model.RecipeData

/**
 * Binds the recipe grid of the Recipes tab; a tap reports the tapped recipe's id, name and
 * premium flag.
 */
class RecipeAdapter(
    val context: Context,
    val layoutManager: RecyclerView.LayoutManager,
    val recipeItemActions: RecipeItemActions
) : RecyclerView.Adapter<RecipeAdapter.ViewHolder>() {

    var recipeList: ArrayList<RecipeData> = arrayListOf()

    /**
     * The list is kept by reference and every item is rebound. A tap resolves against whatever
     * list is set at tap time.
     */
    fun doRefresh(recipeList: ArrayList<RecipeData>) {
        this.recipeList = recipeList
        notifyDataSetChanged()
    }

    interface RecipeItemActions {
        /**
         * position is passed along for reference. The other values already come from the tapped
         * item.
         */
        fun onRecipeItemClick(position: Int, recipeId: String, recipeName: String, isPremium: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflateRecipeCard(context, parent, layoutManager))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDataToView(position, recipeList[position])
    }

    override fun getItemCount(): Int {
        return recipeList.size
    }

    inner class ViewHolder(val mBinding: ItemLatestRecipeBinding) :
        RecyclerView.ViewHolder(mBinding.root), View.OnClickListener {
        fun setDataToView(position: Int, recipeData: RecipeData) {
            mBinding.bindRecipe(context, recipeData)
            mBinding.root.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            // getOrNull turns NO_POSITION (-1) or a stale position into a silent return instead of
            // an IndexOutOfBoundsException. Example: position 5 in a three-item list reports
            // nothing.
            val recipeData = recipeList.getOrNull(absoluteAdapterPosition) ?: return
            recipeItemActions.onRecipeItemClick(
                absoluteAdapterPosition, recipeData.recipe_id, recipeData.recipe_name, recipeData.is_premium
            )
        }
    }
}
