/*
 * Builds a bottom sheet of checkable rows for tags and categories and reports the result through
 * FilterDialogInterface. Rows are inflated once in init, each bound to one model object's
 * isSelected. The three buttons share one click handler, which always ends by dismissing the
 * sheet.
 */
package com.app.veganbowls.recipe

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.app.veganbowls.R
import com.app.veganbowls.databinding.DialogFilterBinding
import com.app.veganbowls.databinding.ItemFilterBinding
import com.app.veganbowls.model.CategoryData
import com.app.veganbowls.model.TagData
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.reflect.KMutableProperty0

/**
 * Filter sheet over tags and categories. A tap flips isSelected on the shared model object, so the
 * next sheet built from the same lists shows the selection. Apply reports the selection, Reset
 * clears it, Close puts back the selection the sheet opened with; each then dismisses the sheet.
 */
class FilterDialog(
    context: Context,
    private val filterDialogInterface: FilterDialogInterface,
    private val tagList: ArrayList<TagData>,
    private val categoryList: ArrayList<CategoryData>
) : BottomSheetDialog(context), View.OnClickListener {

    private val mBinding = DialogFilterBinding.inflate(layoutInflater)
    /**
     * Snapshot of the tag ids selected when the sheet was built, taken before any tap, so Close
     * can restore and report them; the category list below works the same way.
     */
    private val openTagIdList = ArrayList(tagList.filter { it.isSelected }.map { it.tag_id })
    private val openCategoryIdList =
        ArrayList(categoryList.filter { it.isSelected }.map { it.recipe_category_id })

    init {
        setContentView(mBinding.root)
        // Passes a bound property reference, so each row reads and writes isSelected on its own
        // model object rather than on a copy.
        tagList.forEach { addRow(mBinding.llTags, it.tag_name, it::isSelected) }
        categoryList.forEach { addRow(mBinding.llCategories, it.category_name, it::isSelected) }
        mBinding.tvApply.setOnClickListener(this)
        mBinding.tvReset.setOnClickListener(this)
        mBinding.tvClose.setOnClickListener(this)
    }

    private fun addRow(parent: LinearLayout, name: String, selected: KMutableProperty0<Boolean>) {
        val row = ItemFilterBinding.inflate(layoutInflater, parent, true)
        row.tvName.text = name
        setCheck(row, selected.get())
        row.root.setOnClickListener {
            // Writes the flipped flag into the model first and then redraws the icon from it, so
            // the view and the model cannot disagree.
            selected.set(!selected.get())
            setCheck(row, selected.get())
        }
    }

    private fun setCheck(row: ItemFilterBinding, isSelected: Boolean) {
        row.ivCheck.setImageResource(if (isSelected) R.drawable.ic_circle_check_active else R.drawable.ic_circle_uncheck)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvApply -> {
                val tags = tagList.filter { it.isSelected }
                val categories = categoryList.filter { it.isSelected }
                // The count is tags plus categories, so two tags and one category selected give 3;
                // ids and names are passed in matching order.
                filterDialogInterface.onApplyFilterClick(
                    tags.size + categories.size,
                    ArrayList(tags.map { it.tag_id }), ArrayList(tags.map { it.tag_name }),
                    ArrayList(categories.map { it.recipe_category_id }),
                    ArrayList(categories.map { it.category_name })
                )
            }
            R.id.tvReset -> {
                // Clears every flag on the shared lists; the listener gets no lists, since nothing
                // is selected.
                tagList.forEach { it.isSelected = false }
                categoryList.forEach { it.isSelected = false }
                filterDialogInterface.onResetClick()
            }
            R.id.tvClose -> {
                // Sets each flag back from the snapshot, undoing taps made since the sheet opened;
                // tags and categories that were selected then stay selected.
                tagList.forEach { it.isSelected = it.tag_id in openTagIdList }
                categoryList.forEach { it.isSelected = it.recipe_category_id in openCategoryIdList }
                filterDialogInterface.onCloseClick(
                    openTagIdList.size + openCategoryIdList.size, openTagIdList, openCategoryIdList
                )
            }
        }
        // Runs after every branch, so each of the three buttons closes the sheet once its listener
        // call returns.
        dismiss()
    }

    interface FilterDialogInterface {
        fun onApplyFilterClick(
            count: Int,
            selectedTagIdList: ArrayList<String>,
            selectedTagNameList: ArrayList<String>,
            selectedCategoryIdList: ArrayList<String>,
            selectedCategoryNameList: ArrayList<String>
        )

        fun onCloseClick(count: Int, selectedTagIdList: ArrayList<String>, selectedCategoryIdList: ArrayList<String>)

        fun onResetClick()
    }
}
