/*
 * Checks the recipe grid screen: premium locks, the live search box, the category strip and the
 * filter sheet. For each test, the dash property signs in and builds a dashboard on the recipes
 * tab. Before the test body runs, loaded waits for six recipes and lets outstanding work finish.
 * names reads the titles in the grid row by row and serves as the check for search and filter
 * results. filter drives the FilterDialog: it taps children of the tag and category rows by index,
 * then taps one of the sheet's buttons.
 */
package com.app.veganbowls.recipe

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.TestSupport.list
import com.app.veganbowls.TestSupport.row
import com.app.veganbowls.TestSupport.shown
import com.app.veganbowls.subscription.SubscriptionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecipeFragmentTest {
    private var dash = run { TestSupport.signIn(); TestSupport.dashboard(tab = R.id.navigation_recipes) }
    private val root: View get() = shown(dash).requireView()

    private fun names(): List<String> {
        val rv = list(root, R.id.rvRecipes)
        // A hidden grid counts as no results, which is what names returns when the screen shows
        // its empty state.
        if (rv.visibility != View.VISIBLE) return emptyList()
        return (0 until rv.adapter!!.itemCount).map {
            row(root, R.id.rvRecipes, it).findViewById<TextView>(R.id.tvRecipeName).text.toString()
        }
    }

    @Before
    fun loaded() {
        TestSupport.waitFor { (list(root, R.id.rvRecipes).adapter?.itemCount ?: 0) == 6 }
        TestSupport.settle() // no response still on its way redraws the list under a filter
    }

    @After
    fun close() = TestSupport.close()

    @Test
    fun gridOpensFreeRecipesAndGatesPremium() {
        // Lock icons mark premium rows. Here positions 2 and 4 are locked.
        val locks = (0..5).map { row(root, R.id.rvRecipes, it).findViewById<View>(R.id.ivLock).visibility == View.VISIBLE }
        assertEquals(listOf(false, false, true, false, true, false), locks)
        row(root, R.id.rvRecipes, 2).performClick() // Teriyaki Tofu Bowl, premium
        // A premium tap starts SubscriptionActivity instead of the details. The free row at
        // position 0 opens the details fragment.
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
        row(root, R.id.rvRecipes, 0).performClick()
        TestSupport.waitFor { root.findViewById<TextView>(R.id.tvRecipeName)?.text == "Rainbow Buddha Bowl" }
        assertTrue(shown(dash) is RecipeDetailsFragment)
    }

    @Test
    fun liveSearchAndCategoryStrip() {
        val search = root.findViewById<EditText>(R.id.etSearch)
        // Search ignores case: BOWL finds the two bowl recipes.
        search.setText("BOWL")
        assertEquals(listOf("Rainbow Buddha Bowl", "Teriyaki Tofu Bowl"), names())
        search.setText("zzz")
        // When nothing matches, tvNoData shows the no-recipe string.
        assertEquals(root.context.getString(R.string.text_no_recipe), root.findViewById<TextView>(R.id.tvNoData).text)
        // tvCancel clears the search and brings back all six recipes.
        root.findViewById<View>(R.id.tvCancel).performClick()
        assertEquals(6, names().size)
        // The strip: All, Bowls, Breakfast, Salads, Soups & Stews.
        row(root, R.id.rvCategories, 2).performClick()
        // Index 2 is Breakfast, which leaves the two breakfast recipes.
        assertEquals(listOf("Banana Overnight Oats", "Maple Chia Pudding"), names())
        // Index 0, All, removes the category restriction.
        row(root, R.id.rvCategories, 0).performClick()
        assertEquals(6, names().size)
    }

    private fun filter(tags: List<Int>, categories: List<Int>, button: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the double-tap guard
        root.findViewById<View>(R.id.ivFilter).performClick()
        // The filter sheet is the latest dialog. The cast fails if ivFilter opened any other
        // dialog.
        val sheet = ShadowDialog.getLatestDialog() as FilterDialog
        // tags and categories are child indexes within llTags and llCategories, and each index is
        // tapped once.
        tags.forEach { sheet.findViewById<LinearLayout>(R.id.llTags)!!.getChildAt(it).performClick() }
        categories.forEach { sheet.findViewById<LinearLayout>(R.id.llCategories)!!.getChildAt(it).performClick() }
        // In these tests, button is tvApply, tvClose or tvReset.
        sheet.findViewById<View>(button)!!.performClick()
    }

    @Test
    fun categoryAndFilterTapsBeforeTheRecipesLoad() {
        // Closes the dashboard built by the property initializer, so the one built on the edited
        // seed replaces it.
        TestSupport.close()
        // Categories load but the recipe list fails: one recipe's photos can't be read.
        TestSupport.withSeed({ it.getAsJsonArray("recipes")[5].asJsonObject.addProperty("photos", 0) }) {
            TestSupport.signIn()
            dash = TestSupport.dashboard(tab = R.id.navigation_recipes)
            TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Invalid request" }
            // With no recipes loaded, choosing Breakfast shows the no-data text.
            row(root, R.id.rvCategories, 2).performClick()
            assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tvNoData).visibility)
            // A filter applied while the list is still empty shows the clEmpty state.
            filter(emptyList(), listOf(1), R.id.tvApply)
            assertEquals(View.VISIBLE, root.findViewById<View>(R.id.clEmpty).visibility)
        }
    }

    @Test
    fun filterKeepsRecipesHavingEverySelectedTagAndCategory() {
        filter(listOf(0, 3), emptyList(), R.id.tvApply) // Gluten free AND Under 20 minutes
        assertEquals(listOf("Smashed Chickpea Salad", "Maple Chia Pudding"), names())
        // The badge counts the selected filters: two tags give 2.
        assertEquals("2", root.findViewById<TextView>(R.id.tvFilterCount).text)
        val search = root.findViewById<EditText>(R.id.etSearch)
        search.setText("chia") // searches within the filtered recipes
        assertEquals(listOf("Maple Chia Pudding"), names())
        // Clearing the search returns to the filtered pair, not to the full list.
        search.setText("")
        assertEquals(listOf("Smashed Chickpea Salad", "Maple Chia Pudding"), names())
        filter(emptyList(), listOf(1), R.id.tvClose) // Breakfast tapped, then closed: nothing changes
        assertEquals(listOf("Smashed Chickpea Salad", "Maple Chia Pudding"), names())
        filter(emptyList(), listOf(1), R.id.tvApply) // ... AND Breakfast
        assertEquals(listOf("Maple Chia Pudding"), names())
        filter(emptyList(), listOf(0), R.id.tvApply) // ... AND Bowls: none
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.clEmpty).visibility)
        // Reset empties the selection. That brings back all six recipes and hides the count badge.
        filter(emptyList(), emptyList(), R.id.tvReset)
        assertEquals(6, names().size)
        assertEquals(View.GONE, root.findViewById<View>(R.id.tvFilterCount).visibility)
    }
}
