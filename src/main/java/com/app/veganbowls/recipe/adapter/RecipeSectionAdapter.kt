/*
 * Lists a recipe's instruction sections, each with its steps added as rows into a LinearLayout
 * inside the section row rather than into a nested RecyclerView. Step state lives on the
 * RecipeMethod objects. A tap updates the model, redraws that row's icon and then tells
 * RecipeMethodActions.
 */
package com.app.veganbowls.recipe.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.databinding.ItemMethodBinding
import com.app.veganbowls.databinding.ItemMethodSectionBinding
import com.app.veganbowls.model.InstructionSection
import com.app.veganbowls.model.RecipeMethod
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.show

/**
 * One row per instruction section: its name, then its numbered steps. A tap on a step flips
 * is_checked on the shared model object and reports the step's index in its section, the new state
 * and the ids.
 */
class RecipeSectionAdapter(
    val context: Context,
    var instructionSection: ArrayList<InstructionSection>,
    val recipeMethodActions: RecipeMethodActions
) : RecyclerView.Adapter<RecipeSectionAdapter.ViewHolder>() {

    /**
     * Keeps the given list itself and rebinds every section, which rebuilds all of its step rows.
     */
    fun doRefresh(instructionSection: ArrayList<InstructionSection>) {
        this.instructionSection = instructionSection
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemMethodSectionBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDataToView(position, instructionSection[position])
    }

    override fun getItemCount(): Int {
        return instructionSection.size
    }

    inner class ViewHolder(val mBinding: ItemMethodSectionBinding) : RecyclerView.ViewHolder(mBinding.root) {

        fun setDataToView(position: Int, section: InstructionSection) {
            // An empty section name hides the header instead of showing a blank title.
            if (section.section_name.isNotEmpty()) {
                mBinding.tvSectionName.show()
                mBinding.tvSectionName.text = section.section_name
            } else {
                mBinding.tvSectionName.hide()
            }
            // Step rows are rebuilt on every bind, so a recycled section never keeps old steps.
            mBinding.llMethod.removeAllViews()
            // Each click listener captures the section and method it was built for; since rows are
            // rebuilt on every bind, these always match what the row shows.
            section.recipe_method.forEachIndexed { index, method ->
                val row = ItemMethodBinding.inflate(LayoutInflater.from(context), mBinding.llMethod, true)
                // Numbering starts at 1 in each section, so the third step of any section shows 3.
                row.tvStep.text = (index + 1).toString()
                row.tvDescription.text = method.description
                setCheck(row, method)
                row.root.setOnClickListener {
                    // Any value other than 1 counts as unchecked and becomes 1, while 1 becomes 0.
                    method.is_checked = if (method.is_checked == 1) 0 else 1
                    setCheck(row, method)
                    // Reports the zero-based index within the section, so the step labelled 3
                    // arrives as 2, together with the new state as a Boolean.
                    recipeMethodActions.onRecipeMethodClick(
                        index, method.recipe_method_id, method.is_checked == 1, section.instruction_section_id
                    )
                }
            }
        }

        /**
         * Chooses the icon from is_checked, treating only 1 as checked.
         */
        private fun setCheck(row: ItemMethodBinding, method: RecipeMethod) {
            row.ivCheck.setImageResource(
                if (method.is_checked == 1) R.drawable.ic_circle_check_active else R.drawable.ic_circle_uncheck
            )
        }
    }

    interface RecipeMethodActions {
        fun onRecipeMethodClick(position: Int, recipeMethodId: String, isChecked: Boolean, instructionSectionId: String)
    }
}
