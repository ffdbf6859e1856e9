package com.app.veganbowls.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.databinding.ItemRecipeBinding
import com.app.veganbowls.model.RecipeData
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.loadImagePlaceHolder
import com.app.veganbowls.utility.show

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

    fun doRefresh(recipeList: ArrayList<RecipeData>) {
        this.recipeList = recipeList
        notifyDataSetChanged()
    }

    interface RecipeItemActions {
        fun onRecipeItemClick(position: Int, recipeId: String, recipeName: String, isPremium: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemRecipeBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDataToView(position, recipeList[position])
    }

    override fun getItemCount(): Int {
        return recipeList.size
    }

    inner class ViewHolder(val mBinding: ItemRecipeBinding) :
        RecyclerView.ViewHolder(mBinding.root), View.OnClickListener {
        fun setDataToView(position: Int, recipeData: RecipeData) {
            mBinding.tvRecipeName.text = recipeData.recipe_name
            ContextCompat.getDrawable(context, R.drawable.ic_placeholder_recipe)?.let {
                mBinding.ivRecipe.loadImagePlaceHolder(recipeData.recipe_photos.firstOrNull()?.photo_url ?: "", it)
            }
            // Premium recipes are locked and dimmed unless the user is subscribed.
            if (SharedPrefsHelper.getIntFromPref("'isSubscribe") != "1" && recipeData.is_premium == 1) {
                mBinding.ivLock.show()
                mBinding.ivRecipe.foreground = context.getDrawable(R.color.black_alpha_25)
            } else {
                mBinding.ivLock.hide()
                mBinding.ivRecipe.foreground = null
            }
            mBinding.root.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            val recipeData = recipeList.getOrNull(absoluteAdapterPosition) ?: return
            recipeItemActions.onRecipeItemClick(
                absoluteAdapterPosition, recipeData.recipe_id, recipeData.recipe_name, recipeData.is_premium
            )
        }
    }
}
