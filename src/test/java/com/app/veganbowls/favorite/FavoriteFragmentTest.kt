/*
 * Tests the Favourites tab against the API replacement. Each test signs a new user in, favourites
 * recipes by clicking in the app or through the app's own favourite request, opens the dashboard
 * and reads the rows of rvFavorite. Every delete is checked both on screen and on the server
 * through TestSupport.favourites. The root getter re-reads the fragment in the container on each
 * use, because switching tabs and opening details replace it.
 */
package com.app.veganbowls.favorite

import android.os.Looper
import android.view.View
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.TestSupport.count
import com.app.veganbowls.TestSupport.list
import com.app.veganbowls.TestSupport.row
import com.app.veganbowls.TestSupport.shown
import com.app.veganbowls.TestSupport.started
import com.app.veganbowls.TestSupport.text
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.favorite.adapter.FavoriteAdapter
import com.app.veganbowls.recipe.RecipeDetailsFragment
import com.app.veganbowls.recipe.RecipeFragment
import com.app.veganbowls.subscription.SubscriptionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FavoriteFragmentTest {
    private lateinit var dash: DashboardActivity
    private val root: View get() = shown(dash).requireView()

    @After
    fun close() = TestSupport.close()

    /**
     * Each call lays the list out again through TestSupport.list, so the rows read here reflect
     * the adapter's current contents.
     */
    private fun names() = (0 until count(root, R.id.rvFavorite)).map { text(row(root, R.id.rvFavorite, it), R.id.tvRecipeName) }
    private fun row(i: Int) = row(root, R.id.rvFavorite, i)
    private fun click(id: Int) = root.findViewById<View>(id).performClick()
    private fun tab() = TestSupport.tab(dash, R.id.navigation_favorites)

    /** A user with [recipes] favourited through the app's own request, on the Favourites tab. */
    private fun favourites(vararg recipes: String) {
        TestSupport.signIn()
        // Each id is favourited, in the given order, through the same request the app sends.
        recipes.forEach { TestSupport.call<Any> { favouriteRecipe(HTTPMethods.getRecipeFavouriteJSON(it, 1)) } }
        dash = TestSupport.dashboard()
        tab()
        // Waits for both the tab and the row count, because the list fills only after its request
        // returns.
        TestSupport.waitFor { shown(dash) is FavoriteFragment && names().size == recipes.size }
    }

    @Test
    fun recipeMadeFavouriteShowsUpAndOpens() {
        TestSupport.signIn()
        dash = TestSupport.dashboard()
        TestSupport.waitFor { text(root, R.id.tvSpotRecipe) == "Rainbow Buddha Bowl" }
        click(R.id.clSpot)
        TestSupport.waitFor { shown(dash) is RecipeDetailsFragment && text(root, R.id.tvRecipeName) == "Rainbow Buddha Bowl" }
        click(R.id.ivFavourite1)
        TestSupport.waitFor { TestSupport.favourites() == listOf("1") }
        tab()
        TestSupport.waitFor { shown(dash) is FavoriteFragment && names() == listOf("Rainbow Buddha Bowl") }
        row(0).performClick()
        TestSupport.waitFor { shown(dash) is RecipeDetailsFragment && text(root, R.id.tvRecipeName) == "Rainbow Buddha Bowl" }
    }

    @Test
    fun chooserDeletesTheCheckedFavourites() {
        favourites("1", "2", "4")
        click(R.id.ivList)
        row(0).performClick()
        row(2).performClick()
        assertEquals("2 Selected", text(root, R.id.tvTitle))
        row(2).performClick()
        assertEquals("1 Selected", text(root, R.id.tvTitle))
        row(1).performClick()
        click(R.id.ivDelete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDeleteChecked).performClick()
        TestSupport.waitFor { names() == listOf("Rainbow Buddha Bowl") }
        assertEquals(listOf("1"), TestSupport.favourites())
    }

    @Test
    fun swipeDeletesOnlyTheSwipedFavourite() {
        favourites("1", "2")
        click(R.id.ivList)
        row(1).performClick() // checked, but a swipe removes the swiped row alone
        (list(root, R.id.rvFavorite).adapter as FavoriteAdapter).onItemSwiped(0)
        TestSupport.waitFor { names() == listOf("Rainbow Buddha Bowl") }
        assertEquals(listOf("1"), TestSupport.favourites())
    }

    @Test
    fun premiumFavouriteAsksForSubscriptionAndDeleteAllLeavesTheEmptyState() {
        favourites("1", "3")
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.ivLock).visibility) // the newest first
        assertEquals(SubscriptionActivity::class.java.name, dash.started(row(0)).component!!.className)
        click(R.id.ivList)
        click(R.id.ivDelete)
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tvDeleteChecked).visibility)
        sheet.findViewById<View>(R.id.tvDeleteAll).performClick()
        TestSupport.waitFor { root.findViewById<View>(R.id.clNoData).visibility == View.VISIBLE }
        assertEquals(emptyList<String>(), TestSupport.favourites())
        assertEquals(View.GONE, root.findViewById<View>(R.id.rvFavorite).visibility)
        click(R.id.btBrowseRecipe)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown(dash) is RecipeFragment)
    }
}
