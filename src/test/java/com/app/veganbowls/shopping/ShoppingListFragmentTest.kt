/*
 * These Robolectric tests drive the dashboard's shopping tab against the API. Each test first puts
 * items on the signed-in user's list through add(), which calls the API by way of
 * TestSupport.call. It then opens the dashboard on the shopping tab. Visible rows are read through
 * texts(), and what the server holds is read again on every call through aisle() and rows(). List
 * updates arrive asynchronously, so each step after a click or swipe waits with
 * TestSupport.waitFor instead of asserting at once.
 */
package com.app.veganbowls.shopping

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.TestSupport.list
import com.app.veganbowls.TestSupport.row
import com.app.veganbowls.TestSupport.shown
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.recipe.RecipeFragment
import com.app.veganbowls.shopping.adapter.AisleAdapter
import com.app.veganbowls.shopping.adapter.PersonalAdapter
import com.app.veganbowls.shopping.adapter.RecipeAdapter
import com.app.veganbowls.subscription.SubscriptionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShoppingListFragmentTest {
    /**
     * JUnit 4 builds a new instance for each test method, so every test starts signed in before
     * its first add() call.
     */
    init {
        TestSupport.signIn()
    }

    /**
     * Only open() sets this, so reading root before open() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dash: DashboardActivity
    /**
     * This is recomputed on every read, so it follows whatever fragment is currently shown, for
     * example RecipeFragment after Browse recipes is clicked.
     */
    private val root: View get() = shown(dash).requireView()

    @After
    fun close() = TestSupport.close()

    /** Puts [count] ingredients of [recipe] on the list for [servings], as the recipe screen's Add does. */
    private fun add(recipe: String, count: Int, servings: Int) = TestSupport.call {
        // The ids are numbered from 1, so add("1", 3, 2) sends "1-i1", "1-i2" and "1-i3".
        addShoppingList(HTTPMethods.addShoppingListV1JSON(recipe, ArrayList((1..count).map { "$recipe-i$it" }), 1, servings))
    }

    private fun open() {
        dash = TestSupport.dashboard(tab = R.id.navigation_shopping)
        // The wait also ends when the empty layout shows, so open() works for a list that has no
        // rows.
        TestSupport.waitFor { texts(R.id.rvAisel).isNotEmpty() || root.findViewById<View>(R.id.clEmpty).visibility == View.VISIBLE }
    }

    private fun texts(list: Int): List<String> {
        val rv = list(root, list)
        // A list with no adapter yet counts as zero rows and gives an empty list.
        return (0 until (rv.adapter?.itemCount ?: 0)).map { pos ->
            val row = row(root, list, pos)
            // Heading rows, ingredient rows and recipe rows keep their text in different views.
            // firstNotNullOf takes the first of these ids found in the row and throws if the row
            // has none.
            listOf(R.id.tvIngredient, R.id.tvTitle, R.id.tvRecipeName).firstNotNullOf { row.findViewById<TextView>(it) }.text.toString()
        }
    }

    private fun click(id: Int) = root.findViewById<View>(id).performClick()
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)!!.performClick()
    private fun aisle() = TestSupport.call { getAisleList() }
    /**
     * This flattens every aisle group into one list of server items. Personal items are not
     * included.
     */
    private fun rows() = aisle().aisleList.flatMap { it.aisleIngredient }

    @Test
    fun addedIngredientsShowByAisleAndByRecipe() {
        add("1", 8, 2)
        add("4", 6, 2) // serves 4, so halved
        add("3", 1, 2) // premium
        open()
        // Aisle headings come first, in alphabetical order, each followed by its rows. One row can
        // cover the same ingredient from several recipes, as 3 cup Baby spinach does here against
        // the 1 cup listed under the lentil soup in the recipe view.
        assertEquals(listOf("Canned Goods", "1 cup Chickpeas", "200 ml Coconut milk", "Condiments", "2 tbsp Tahini",
            "Grains & Pasta", "1 cup Quinoa", "1/2 cup Red lentils", "1 cup Brown rice", "Oils & Vinegars", "1/2 tbsp Olive oil",
            "Produce", "1 piece Sweet potato", "3 cup Baby spinach", "1 piece Avocado", "3/4 piece Lemon", "2 1/2 clove Garlic"),
            texts(R.id.rvAisel))
        click(R.id.clFilter)
        TestSupport.waitFor { root.findViewById<TextView>(R.id.tvSortedByName).text == "Recipe" && texts(R.id.rvRecipes).isNotEmpty() }
        // The recipe view lists a recipe's name, then its section heading ("Bowl"), then that
        // section's ingredient lines.
        assertEquals(listOf("Rainbow Buddha Bowl", "Bowl", "1 cup Quinoa"), texts(R.id.rvRecipes).take(3))
        // subList(11, 15) takes positions 11 to 14: the lentil soup heading and its first three
        // lines.
        assertEquals(listOf("Creamy Red Lentil Soup", "1/2 cup Red lentils", "200 ml Coconut milk", "1 cup Baby spinach"),
            texts(R.id.rvRecipes).subList(11, 15))
        row(root, R.id.rvRecipes, 18).performClick() // Teriyaki Tofu Bowl
        // nextStartedActivity removes the recorded intent from the queue, so the detail click that
        // follows is checked on its own.
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
        row(root, R.id.rvRecipes, 0).performClick() // the details know what is on the list
        // The ?. keeps the wait going until the detail view exists; the count 8 matches the eight
        // lines added for recipe "1".
        TestSupport.waitFor { root.findViewById<TextView>(R.id.tvRemoveIngredient)?.text == "Remove 8 ingredients from shopping list" }
    }

    @Test
    fun checkedItemsAreDeletedInEitherViewAndDeleteAllEmptiesTheList() {
        add("1", 8, 2)
        // This time recipe "4" is added at 4 servings, so Garlic reads "4 clove" instead of "2 1/2
        // clove".
        add("4", 6, 4)
        open()
        // One click on a combined row checks every server item behind it, hence two checked items.
        row(root, R.id.rvAisel, 12).performClick() // Baby spinach, from both recipes
        TestSupport.waitFor { rows().count { it.isChecked } == 2 }
        // The position is looked up by text because combined rows change the positions of later
        // rows.
        val garlic = texts(R.id.rvAisel).indexOf("4 clove Garlic")
        (list(root, R.id.rvAisel).adapter as AisleAdapter).onItemSwiped(garlic)
        // 8 + 6 = 14 items drop to 12, so the Garlic row removed two server items.
        TestSupport.waitFor { rows().size == 12 && "4 clove Garlic" !in texts(R.id.rvAisel) }
        click(R.id.clFilter) // the checks are read back from the server in the recipe view
        TestSupport.waitFor { texts(R.id.rvRecipes).firstOrNull() == "Rainbow Buddha Bowl" }
        click(R.id.ivTrash)
        dialogClick(R.id.tvDeleteChecked)
        // Delete checked removes the two checked spinach items: 12 becomes 10.
        TestSupport.waitFor { rows().size == 10 }
        assertTrue(rows().none { it.ingredient_name == "Baby spinach" })
        TestSupport.waitFor { texts(R.id.rvRecipes).size == 14 }
        row(root, R.id.rvRecipes, 2).performClick() // Quinoa
        // single requires exactly one checked item.
        TestSupport.waitFor { rows().single { it.isChecked }.ingredient_name == "Quinoa" }
        (list(root, R.id.rvRecipes).adapter as RecipeAdapter).onItemSwiped(3) // Sweet potato
        // The swipe removes the single Sweet potato item: 10 becomes 9.
        TestSupport.waitFor { rows().size == 9 && rows().none { it.ingredient_name == "Sweet potato" } }
        click(R.id.ivTrash)
        dialogClick(R.id.tvDeleteAll)
        // Delete all empties the list, which brings up the empty layout; the next line confirms
        // the server holds no rows.
        TestSupport.waitFor { root.findViewById<View>(R.id.clEmpty).visibility == View.VISIBLE }
        assertTrue(rows().isEmpty())
        click(R.id.tvBrowseRecipes)
        TestSupport.waitFor { shown(dash) is RecipeFragment }
    }

    @Test
    fun personalItemsAreAddedCheckedDeletedAndShared() {
        add("2", 2, 1)
        open()
        click(R.id.ivAdd)
        val field = root.findViewById<EditText>(R.id.etPersonalItem)
        // Input made only of spaces counts as empty, so the add is answered with the error_no_item
        // toast.
        field.setText("   ")
        click(R.id.ivAddView)
        assertEquals(root.context.getString(R.string.error_no_item), ShadowToast.getTextOfLatestToast())
        field.setText("Soap")
        // The clear button becomes visible once the field holds text.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ivClear).visibility)
        click(R.id.ivClear)
        assertEquals("", field.text.toString())
        field.setText("Soap")
        click(R.id.ivAddView)
        TestSupport.waitFor { texts(R.id.rvPersonal) == listOf("Soap") }
        row(root, R.id.rvPersonal, 0).performClick()
        // Position 0 is the "Dairy Alternatives" heading; position 2 is the "Grains & Pasta"
        // heading, which puts Rolled oats at 3.
        row(root, R.id.rvAisel, 1).performClick() // Oat milk
        row(root, R.id.rvAisel, 3).performClick() // Rolled oats, checked ...
        // The server must show Soap checked and two checked rows: Oat milk and Rolled oats.
        TestSupport.waitFor { aisle().personalItems[0].isChecked && rows().count { it.isChecked } == 2 }
        row(root, R.id.rvAisel, 3).performClick() // ... and unchecked
        TestSupport.waitFor { rows().count { it.isChecked } == 1 }
        field.setText("Foil") // the reload after this add reads the checks back from the server
        click(R.id.ivAddView)
        TestSupport.waitFor { texts(R.id.rvPersonal) == listOf("Soap", "Foil") }
        click(R.id.ivShare)
        val mail = shadowOf(dash).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // Checked items still go into the shared text, as Soap and Oat milk show. Personal items
        // come before the aisles.
        assertEquals(listOf("Shopping List:", "Personal Item", "Soap", "Foil", "Dairy Alternatives", "150 ml Oat milk",
            "Grains & Pasta", "1/2 cup Rolled oats"),
            mail.getCharSequenceExtra(Intent.EXTRA_TEXT)!!.lines().map { it.trim() }.filter { it.isNotEmpty() })
        // With activity checking on, Robolectric does not start an intent that no activity
        // resolves.
        shadowOf(dash.application).checkActivities(true) // no mail app on this device
        click(R.id.ivShare)
        // The second share click starts nothing, and the test still gets this far.
        assertNull(shadowOf(dash).nextStartedActivity)
        click(R.id.ivTrash)
        // Delete checked removes Soap and Oat milk, leaving Foil and the Rolled oats that were
        // unchecked earlier.
        dialogClick(R.id.tvDeleteChecked)
        TestSupport.waitFor { aisle().personalItems.map { it.ingredient_name } == listOf("Foil") }
        assertEquals(listOf("Rolled oats"), rows().map { it.ingredient_name })
        TestSupport.waitFor { texts(R.id.rvPersonal) == listOf("Foil") }
        (list(root, R.id.rvPersonal).adapter as PersonalAdapter).onItemSwiped(0)
        // Swiping the only personal row deletes Foil on the server.
        TestSupport.waitFor { aisle().personalItems.isEmpty() }
    }
}
