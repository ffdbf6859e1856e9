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
        val binding = ItemLatestRecipeBinding.inflate(LayoutInflater.from(context), parent, false)
        // In the grid a card fills its column instead of the rail's fixed width.
        if (layoutManager is GridLayoutManager) {
            binding.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return ViewHolder(binding)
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
            recipeItemActions.onRecipeItemClick(absoluteAdapterPosition)
        }
    }
}
