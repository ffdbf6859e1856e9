/*
 * Shows a recipe's ingredient sections as a list whose rows each hold a nested list of
 * ingredients. Each ViewHolder is also the click listener of its child adapter. It adds the id of
 * the section it currently shows and forwards the tap to the RecipeIngredientSection passed in.
 */
package com.app.veganbowls.recipe.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.databinding.ItemIngredientSectionBinding
import com.app.veganbowls.model.IngredientSection
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.show

/**
 * One row per ingredient section: its name, then its ingredients through a nested
 * RecipeIngredientChildAdapter. A tap on an ingredient is passed on with the section id added.
 */
class RecipeIngredientAdapter(
    val context: Context,
    var ingredientSection: ArrayList<IngredientSection>,
    val recipeIngredientSection: RecipeIngredientSection
) : RecyclerView.Adapter<RecipeIngredientAdapter.ViewHolder>() {

    /**
     * Replaces the list and rebinds all rows, so each nested list shows the current quantities and
     * selection flags.
     */
    fun doRefresh(ingredientSection: ArrayList<IngredientSection>) {
        // Keeps the given list itself rather than a copy, so later changes to it show on the next
        // bind.
        this.ingredientSection = ingredientSection
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemIngredientSectionBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDataToView(position, ingredientSection[position])
    }

    override fun getItemCount(): Int {
        return ingredientSection.size
    }

    inner class ViewHolder(val mBinding: ItemIngredientSectionBinding) :
        RecyclerView.ViewHolder(mBinding.root), RecipeIngredientChildAdapter.RecipeIngredient {

        /**
         * Updated on every bind and read only when a tap arrives, so a recycled holder reports the
         * section it shows now.
         */
        private var sectionId = ""

        fun setDataToView(position: Int, section: IngredientSection) {
            sectionId = section.ingredient_section_id
            // An empty section name hides the header, so ungrouped ingredients show no blank
            // title.
            if (section.section_name.isNotEmpty()) {
                mBinding.tvSectionName.show()
                mBinding.tvSectionName.text = section.section_name
            } else {
                mBinding.tvSectionName.hide()
            }
            // Reuses the child adapter a recycled holder already has; only the first bind of a
            // holder sets the layout manager and creates the adapter, with this holder as its
            // listener.
            val childAdapter = mBinding.rvIngredient.adapter as RecipeIngredientChildAdapter?
            if (childAdapter == null) {
                mBinding.rvIngredient.layoutManager = LinearLayoutManager(context)
                mBinding.rvIngredient.adapter = RecipeIngredientChildAdapter(context, section.ingredient, this)
            } else {
                // Hands the new section's ingredients to the existing child adapter instead of
                // replacing it.
                childAdapter.doRefresh(section.ingredient)
            }
        }

        override fun recipeIngredientClick(
            isAdded: Boolean, ingredientId: String, recipeIngredientsMeasurementId: String, recipeIngredientId: String
        ) {
            // Forwards the child's arguments unchanged, with sectionId slotted in third.
            recipeIngredientSection.recipeIngredientSectionClick(
                isAdded, ingredientId, sectionId, recipeIngredientsMeasurementId, recipeIngredientId
            )
        }
    }

    interface RecipeIngredientSection {
        fun recipeIngredientSectionClick(
            isAdded: Boolean, ingredientId: String, sectionId: String,
            recipeIngredientsMeasurementId: String, recipeIngredientId: String
        )
    }
}
