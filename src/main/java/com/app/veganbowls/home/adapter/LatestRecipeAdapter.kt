package com.app.veganbowls.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.databinding.ItemLatestRecipeBinding
import com.app.veganbowls.model.RecipeData
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.loadImagePlaceHolder
import com.app.veganbowls.utility.show

/**
 * Binds recipe cards for the home rail and, under a GridLayoutManager, the "see all" grid; a tap
 * is passed to recipeItemActions with the holder's position at tap time.
 */
class LatestRecipeAdapter(
    val context: Context,
    val layoutManager: RecyclerView.LayoutManager,
    val recipeItemActions: RecipeItemActions
) : RecyclerView.Adapter<LatestRecipeAdapter.ViewHolder>() {

    var recipeList: ArrayList<RecipeData> = arrayListOf()

    fun doRefresh(recipeList: ArrayList<RecipeData>) {
        this.recipeList = recipeList
        notifyDataSetChanged()
    }

    interface RecipeItemActions {
        fun onRecipeItemClick(position: Int)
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
            recipeItemActions.onRecipeItemClick(absoluteAdapterPosition)
        }
    }
}

/** A recipe card; in a grid it fills its column instead of the rail's fixed width. */
fun inflateRecipeCard(context: Context, parent: ViewGroup, layoutManager: RecyclerView.LayoutManager): ItemLatestRecipeBinding {
    val binding = ItemLatestRecipeBinding.inflate(LayoutInflater.from(context), parent, false)
    if (layoutManager is GridLayoutManager) {
        binding.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    }
    return binding
}

/** Shows the recipe's name and first photo; premium recipes are locked and dimmed unless the user is subscribed. */
fun ItemLatestRecipeBinding.bindRecipe(context: Context, recipeData: RecipeData) {
    tvRecipeName.text = recipeData.recipe_name
    ContextCompat.getDrawable(context, R.drawable.ic_placeholder_recipe)?.let {
        ivRecipe.loadImagePlaceHolder(recipeData.recipe_photos.firstOrNull()?.photo_url ?: "", it)
    }
    if (SharedPrefsHelper.getIntFromPref("'isSubscribe") != "1" && recipeData.is_premium == 1) {
        ivLock.show()
        ivRecipe.foreground = context.getDrawable(R.color.black_alpha_25)
    } else {
        ivLock.hide()
        ivRecipe.foreground = null
    }
}
