/*
 * Drives the recipe detail screen inside a Robolectric dashboard and checks both the shown views
 * and the server data that its taps change. Each test signs in, or enters as a guest, and then
 * reaches the screen in one of two ways: open taps a grid row, and link hands a recipeId extra to
 * a new dashboard. Both helpers poll with TestSupport.waitFor until the details fragment has
 * filled in. The view helpers read from root, which is worked out again from the current dash on
 * each access, so reassigning dash moves every helper to another screen. Server state is read back
 * through getAisleList and getRecipeDetail.
 */
package com.app.veganbowls.recipe

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.TestSupport.list
import com.app.veganbowls.TestSupport.row
import com.app.veganbowls.TestSupport.shown
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.authentication.SignInActivity
import com.app.veganbowls.dashboard.DashboardActivity
import com.google.gson.JsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecipeDetailsFragmentTest {
    /**
     * Set by open or link. A test may point it back at an earlier dashboard to act on the screen
     * beneath the newest one.
     */
    private lateinit var dash: DashboardActivity
    /**
     * This is a getter, so it holds no view of its own. Each read asks the currently shown
     * fragment for its view, which lets it follow navigation such as the back tap to
     * RecipeFragment. requireView throws if that fragment has no view.
     */
    private val root: View get() = shown(dash).requireView()

    /** Opens the recipe at [position] of the Recipes grid (0 = Rainbow Buddha Bowl, serves 2, 8 ingredients). */
    private fun open(position: Int = 0) {
        dash = TestSupport.dashboard(tab = R.id.navigation_recipes)
        // Waits until all six seeded recipes are in the grid adapter, so the click does not land
        // on a position that is not there yet.
        TestSupport.waitFor { (list(root, R.id.rvRecipes).adapter?.itemCount ?: 0) == 6 }
        row(root, R.id.rvRecipes, position).performClick()
        // Waiting for a non-empty serving label as well as the fragment type keeps the assertions
        // from running before the recipe data is bound.
        TestSupport.waitFor { shown(dash) is RecipeDetailsFragment && text(R.id.tvServing).isNotEmpty() }
    }

    /** Opens recipe [id] as a link does: the splash hands it to a new dashboard. */
    private fun link(id: String, name: String? = null) {
        dash = TestSupport.dashboard(Intent().putExtra("recipeId", id))
        // name is optional. With null, the wait ends as soon as the details fragment is shown,
        // which suits a load that never produces a name, such as id 99.
        TestSupport.waitFor { shown(dash) is RecipeDetailsFragment && (name == null || text(R.id.tvRecipeName) == name) }
    }

    @After
    fun close() = TestSupport.close()

    /**
     * Returns an empty string when the view is missing or its text is null, so waitFor conditions
     * can compare it without null checks.
     */
    private fun text(id: Int) = root.findViewById<TextView>(id)?.text?.toString() ?: ""
    private fun click(id: Int) = root.findViewById<View>(id).performClick()
    /**
     * Ingredients are nested lists: this is row i of the inner rvIngredient inside row section of
     * the outer one. So (0, 0) is the first item of the first section.
     */
    private fun ingredient(section: Int, i: Int) =
        row(row(root, R.id.rvIngredient, section), R.id.rvIngredient, i)
    private fun line(section: Int, i: Int) = ingredient(section, i).findViewById<TextView>(R.id.tvRecipe).text.toString()
    /**
     * Flattens the ingredients of all aisles in the server's shopping list, so size counts items
     * across the aisles.
     */
    private fun rows() = TestSupport.call { getAisleList() }.aisleList.flatMap { it.aisleIngredient }
    /**
     * Fetches the server copy of a recipe, id 1 by default, to confirm that a toggle reached the
     * server and did not only change the views.
     */
    private fun detail(id: String = "1") = TestSupport.call { getRecipeDetail(HTTPMethods.getRecipeDetailJSON(id)) }

    @Test
    fun detailsAddAllIngredientsToTheShoppingList() {
        TestSupport.signIn()
        open()
        assertEquals("Rainbow Buddha Bowl", text(R.id.tvRecipeName))
        assertEquals("1 cup Quinoa", line(0, 0))
        // The add label counts the selected ingredients. Once the add completes, the same area
        // reports how many can be removed.
        assertEquals("Add 8 ingredients to shopping list", text(R.id.tvAddIngredient))
        click(R.id.clAddIngredient)
        TestSupport.waitFor { text(R.id.tvRemoveIngredient) == "Remove 8 ingredients from shopping list" }
        assertEquals(8, rows().size)
        // ivBack1 leaves the details and returns to the grid fragment.
        click(R.id.ivBack1)
        TestSupport.waitFor { shown(dash) is RecipeFragment }
    }

    @Test
    fun videoContributorAndShareLinks() {
        TestSupport.signIn()
        open()
        val shadow = shadowOf(dash)
        click(R.id.cvRecipeVideo)
        // The video card passes the video id to the started activity in the Data extra.
        assertEquals("vbBowlDemo1", shadow.nextStartedActivity.getStringExtra("Data"))
        click(R.id.ivInstagram)
        assertEquals("https://www.instagram.com/p/bowlpost1/", shadow.nextStartedActivity.dataString)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the double-tap guard
        click(R.id.ivShare1)
        // Lets pending work run before the started activity is read.
        TestSupport.settle(300)
        // The share is wrapped in a chooser. The ACTION_SEND intent sits in EXTRA_INTENT, and its
        // EXTRA_TEXT carries the link.
        val text = shadow.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text is decoded twice before it is searched for the recipe URL with recipeId=1. The
        // raw text serves as the failure message.
        assertTrue(text, Uri.decode(Uri.decode(text)).contains("https://recipes.example/0/?recipeId=1"))
    }

    @Test
    fun servingsStayWithinOneToTenAndRescaleQuantities() {
        TestSupport.signIn()
        open()
        click(R.id.ivMinusIngredient)
        click(R.id.ivMinusIngredient)
        // Two minus taps from the default of 2 reach 1, and the quantities halve: 1 cup Quinoa
        // becomes 1/2 cup, and the second item of the second section reads 1/4 piece Lemon.
        assertEquals("1 Serving", text(R.id.tvServing))
        assertEquals("1/2 cup Quinoa", line(0, 0))
        assertEquals("1/4 piece Lemon", line(1, 1))
        // Twelve plus taps from 1 would reach 13 without a cap. Instead the label stops at 10, and
        // Quinoa scales to 5 cup, which is 1 cup for 2 servings times 10/2.
        repeat(12) { click(R.id.ivAddIngredient) }
        assertEquals("10 Servings", text(R.id.tvServing))
        assertEquals("5 cup Quinoa", line(0, 0))
        click(R.id.clAddIngredient)
        TestSupport.waitFor { rows().isNotEmpty() }
        // The stored rows carry the chosen serving count of 10, not the recipe's default.
        assertTrue(rows().all { it.user_serving_qty == 10 })
    }

    @Test
    fun unselectedIngredientsAreNotAddedAndSelectedOnesAreRemoved() {
        TestSupport.signIn()
        open()
        ingredient(0, 0).performClick() // Quinoa off
        assertEquals("Add 7 ingredients to shopping list", text(R.id.tvAddIngredient))
        click(R.id.clAddIngredient)
        TestSupport.waitFor { text(R.id.tvRemoveIngredient) == "Remove 7 ingredients from shopping list" }
        assertEquals(7, rows().size)
        assertTrue(rows().none { it.ingredient_name == "Quinoa" })
        // Tapping an ingredient that is already on the list deselects it, so the remove count
        // falls from 7 to 6. The remove tap then takes those 6 off and leaves Sweet potato, so the
        // label reads 1.
        ingredient(0, 1).performClick() // Sweet potato kept on the list
        assertEquals("Remove 6 ingredients from shopping list", text(R.id.tvRemoveIngredient))
        click(R.id.tvRemoveIngredient)
        TestSupport.waitFor { text(R.id.tvRemoveIngredient) == "Remove 1 ingredients from shopping list" }
        assertEquals(listOf("Sweet potato"), rows().map { it.ingredient_name })
    }

    @Test
    fun likeFavouriteAndMethodStepsToggleOnTheServer() {
        TestSupport.signIn()
        open()
        // Captures the current count, so the test holds for whatever number the seed gives.
        val likes = text(R.id.tvLikeCount).toInt()
        click(R.id.clLike)
        // The count changes on the view at once. waitFor then polls the server copy until is_liked
        // flips.
        assertEquals("${likes + 1}", text(R.id.tvLikeCount))
        TestSupport.waitFor { detail().is_liked == 1 }
        click(R.id.clLike)
        assertEquals("$likes", text(R.id.tvLikeCount))
        TestSupport.waitFor { detail().is_liked == 0 }
        click(R.id.ivFavourite1)
        // The first favourite tap adds recipe 1 to the user's favourites. The second takes it off,
        // which is checked through is_favorite on the detail.
        TestSupport.waitFor { TestSupport.favourites() == listOf("1") }
        click(R.id.ivFavourite1)
        TestSupport.waitFor { detail().is_favorite == 0 }
        // Method sections are rows of rvMethod, and each step is a child of that row's llMethod.
        // So section 1, child 1 is the second step of the second section.
        val steps = row(root, R.id.rvMethod, 1).findViewById<LinearLayout>(R.id.llMethod)
        steps.getChildAt(1).performClick() // Dressing, step 2
        // Only the tapped step becomes checked: the server reports 0 for the first step and 1 for
        // the second.
        TestSupport.waitFor { detail().recipeData.instructions_section[1].recipe_method.map { it.is_checked } == listOf(0, 1) }
    }

    @Test
    fun aRecipeBeneathAnotherKeepsItsOwnId() {
        TestSupport.signIn()
        link("1", "Rainbow Buddha Bowl")
        val first = dash
        link("2", "Banana Overnight Oats")
        // Recipe 2 was opened on a dashboard created after the one showing recipe 1. Pointing dash
        // back at the first one, then tapping favourite, must favourite recipe 1 and not the one
        // opened later.
        dash = first
        click(R.id.ivFavourite1)
        TestSupport.waitFor { TestSupport.favourites() == listOf("1") }
    }

    @Test
    fun favouriteTapAfterAFailedLoadStillSendsIt() {
        TestSupport.signIn()
        // Id 99 is not in the seed, so the load ends in a "Recipe not found" toast.
        link("99")
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Recipe not found" }
        // The reset means the next wait succeeds only if the favourite tap shows a new toast.
        ShadowToast.reset()
        click(R.id.ivFavourite1)
        // The tap still goes out for id 99 and brings back the same error, instead of doing
        // nothing.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Recipe not found" }
    }

    @Test
    fun aRecipeWithoutPhotosShowsAndShares() {
        // withSeed edits the seed JSON before the block runs. Here it gives recipe 0 an empty
        // photos array.
        TestSupport.withSeed({ it.getAsJsonArray("recipes")[0].asJsonObject.add("photos", JsonArray()) }) {
            TestSupport.signIn()
            link("1", "Rainbow Buddha Bowl") // also the home screen's spotlight recipe
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the double-tap guard
            click(R.id.ivShare1)
            // Passing needs only that a chooser was started. peek leaves it on the queue.
            TestSupport.waitFor { shadowOf(dash).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        }
    }

    @Test
    fun guestGetsTheSignInDialogInsteadOfRequests() {
        TestSupport.guest()
        open(1) // Banana Overnight Oats, no video
        assertEquals(View.GONE, root.findViewById<View>(R.id.cvRecipeVideo).visibility)
        // Like, favourite and add-to-list each open a sign-in dialog in turn, and each dialog is
        // closed through ivClose.
        for (id in listOf(R.id.clLike, R.id.ivFavourite1, R.id.clAddIngredient)) {
            click(id)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(R.id.ivClose)!!.performClick()
        }
        TestSupport.settle()
        // A sum of zero shows that none of the three taps reached the server: recipe 2 stays
        // unliked and unfavourited, and the shopping list is empty.
        assertEquals(0, detail("2").is_liked + detail("2").is_favorite + rows().size)
        click(R.id.clLike)
        // The dialog's sign-in button starts SignInActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSignIn)!!.performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
    }
}
