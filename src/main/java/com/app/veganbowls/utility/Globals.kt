package com.app.veganbowls.utility

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.app.veganbowls.customwidgets.ProgressHUD

object Globals {
    /** The progress dialog on screen, if any; a new showProgress replaces it. */
    private var progressHUD: ProgressHUD? = null

    /** Analytics event names: letters, digits and underscores, starting with a letter. */
    object VeganBowlEvents {
        const val recipeViewTap = "recipe_view_tap"
        const val recipeViewItem = "recipe_view_item"
        const val guideViewTap = "guide_view_tap"
        const val guideViewItem = "guide_view_item"
        const val productViewTap = "product_view_tap"
        const val favRecipeViewItem = "fav_recipe_view_item"
        const val filterApply = "filter_apply"
    }

    fun showProgress(context: Context) {
        hideProgress()
        progressHUD = ProgressHUD(context).build().also { it.show() }
    }

    /** Safe to call when nothing is showing. */
    fun hideProgress() {
        progressHUD?.let { if (it.isShowing) it.dismiss() }
        progressHUD = null
    }

    fun showToast(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Hides the keyboard of whichever view of the activity has focus. */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: View(activity)
        hideSoftKeyboard(view)
    }

    fun hideSoftKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The ingredient line shown in lists: quantity (as a fraction where it was written as one, e.g.
     * "1 1/2", else as the decimal it was written as, e.g. "0.44"), measurement and name, e.g.
     * "1 1/2 cup Rice". A zero quantity and empty parts are left out.
     */
    fun getCompleteText(qty: Float, measurement: String?, ingredientName: String?): String {
        val quantity = if (qty > 0) NumberFormatter.quantityText(qty.toDouble(), NumberFormatter.FLOAT_TOLERANCE) else ""
        return listOf(quantity, measurement, ingredientName)
            .filter { !it.isNullOrBlank() }
            .joinToString(" ") { it!!.trim() }
    }
}
