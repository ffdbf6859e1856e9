/*
 * Shows categories as a row of selectable items and highlights one of them with a visible selector
 * view and a bordered image. A tap moves the highlight, redraws every row and passes the tapped
 * index and category to RecipeCategoryAction. setData moves the highlight without a tap. doRefresh
 * must supply the list before the RecyclerView asks for items, because getItemCount and binding
 * read the lateinit list.
 */
package com.app.veganbowls.recipe.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.databinding.ItemRecipeCategoryBinding
import com.app.veganbowls.model.CategoryData
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.loadImagePlaceHolder
import com.app.veganbowls.utility.show

class RecipeCategoryAdapter(
    val context: Context,
    val recipeCategoryAction: RecipeCategoryAction
) : RecyclerView.Adapter<RecipeCategoryAdapter.ViewHolder>() {

    /**
     * Reading this before doRefresh assigns it throws, so the RecyclerView must not bind or count
     * items before then.
     */
    lateinit var recipeCategory: ArrayList<CategoryData>
    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until setData
     * or a tap changes it, and it is not checked against the list size.
     */
    var selectedPosition: Int = 0

    fun doRefresh(recipeCategory: ArrayList<CategoryData>) {
        this.recipeCategory = recipeCategory
        notifyDataSetChanged()
    }

    fun setData(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        // Every row is rebound because the old highlighted row must clear and the new one must
        // show.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeCategoryAdapter.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val binding = ItemRecipeCategoryBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecipeCategoryAdapter.ViewHolder, position: Int) {
        holder.setDataToView(position, recipeCategory[position])
    }

    override fun getItemCount(): Int {
        return recipeCategory.size
    }

    inner class ViewHolder(val mBinding: ItemRecipeCategoryBinding): RecyclerView.ViewHolder(mBinding.root),
        View.OnClickListener {

        fun setDataToView(position: Int, categoryData: CategoryData) {
            // Row 0 loads the bundled ic_banner image instead of its image_url. Both branches use
            // ic_category as the placeholder, and no image is loaded if that drawable comes back
            // null.
            if (position == 0) {
                mBinding.tvCategory.text = categoryData.category_name
                ContextCompat.getDrawable(context, R.drawable.ic_category)
                    ?.let {
                        mBinding.civCategory.loadImagePlaceHolder(R.drawable.ic_banner,
                            it
                        )
                    }
            } else {
                ContextCompat.getDrawable(context, R.drawable.ic_category)
                    ?.let { mBinding.civCategory.loadImagePlaceHolder(categoryData.image_url, it) }
                mBinding.tvCategory.text = categoryData.category_name
            }

            // For example, with selectedPosition 2, row 2 shows the selector and the
            // dimen_image_border border, while every other row hides the selector and gets a zero
            // border.
            if (position == selectedPosition) {
                mBinding.viewSelector.show()
                mBinding.civCategory.borderWidth = context.resources.getDimension(R.dimen.dimen_image_border).toInt()

            } else {
                mBinding.viewSelector.hide()
                mBinding.civCategory.borderWidth = context.resources.getDimension(R.dimen.dimen_0).toInt()

            }

            mBinding.root.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            when (view?.id) {

                mBinding.root.id -> {
                    // The row's current adapter index becomes the selection, and the full rebind
                    // clears the previous highlight. The callback then gets the same index and the
                    // category stored at it.
                    selectedPosition = absoluteAdapterPosition
                    notifyDataSetChanged()
                    recipeCategoryAction.recipeCategoryItemClick(selectedPosition, recipeCategory[selectedPosition])
                }
            }
        }
    }

    interface RecipeCategoryAction {
        fun recipeCategoryItemClick(position: Int, categoryData: CategoryData)
    }
}
