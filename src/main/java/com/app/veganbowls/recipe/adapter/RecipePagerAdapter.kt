/*
 * Supplies the photo pages of a recipe's header pager, one inflated page per RecipePhoto.
 */
package com.app.veganbowls.recipe.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.app.veganbowls.R
import com.app.veganbowls.databinding.ItemRecipePhotoBinding
import com.app.veganbowls.model.RecipePhoto
import com.app.veganbowls.utility.loadImagePlaceHolder

/**
 * One page per recipe photo for the details header ViewPager.
 */
class RecipePagerAdapter(val context: Context, var recipePhotos: ArrayList<RecipePhoto>) : PagerAdapter() {

    override fun getCount(): Int {
        return recipePhotos.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so a view matches its key only
        // by equality with that same view.
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val mBinding = ItemRecipePhotoBinding.inflate(LayoutInflater.from(context), container, false)
        // If the placeholder drawable can't be loaded, the photo is not loaded either and the page
        // stays blank.
        ContextCompat.getDrawable(context, R.drawable.ic_placeholder_recipe)?.let {
            mBinding.ivRecipe.loadImagePlaceHolder(recipePhotos[position].photo_url, it)
        }
        container.addView(mBinding.root)
        return mBinding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because the key is always the page's root view.
        container.removeView(`object` as View)
    }
}
