/*
 * Follows one path through DashboardActivity. A recipe link given to the splash opens recipe
 * details inside the dashboard. Answering the feedback question then leads to the rate dialog and
 * the store. Back returns to home, and each bottom-nav tab in turn must show its own fragment
 * class.
 */
package com.app.veganbowls.home

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.TestSupport.shown
import com.app.veganbowls.TestSupport.text
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.favorite.FavoriteFragment
import com.app.veganbowls.recipe.RecipeDetailsFragment
import com.app.veganbowls.recipe.RecipeFragment
import com.app.veganbowls.settings.SettingsFragment
import com.app.veganbowls.shopping.ShoppingListFragment
import com.app.veganbowls.splash.SplashActivity
import com.app.veganbowls.utility.SharedPrefsHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var dash: DashboardActivity

    @After
    fun close() = TestSupport.close()

    @Test
    fun splashLinkOpensTheRecipeAsksForRatingAndTabsSwitch() {
        TestSupport.signIn()
        // The feedback question answered below is expected on this launch, and the test fails if
        // it isn't shown.
        SharedPrefsHelper.setIntToPref("launch_count", 4) // this launch is the fifth
        val splash = TestSupport.launch<SplashActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("https://veganbowls.com/0/?recipeId=1"))
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        TestSupport.waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        dash = TestSupport.launch(shadowOf(splash).nextStartedActivity)
        TestSupport.waitFor {
            shown(dash) is RecipeDetailsFragment && text(shown(dash).requireView(), R.id.tvRecipeName) == "Rainbow Buddha Bowl"
        }
        // "Yes" to the feedback question leads to the rate dialog, whose submit opens the store.
        ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.clYes) != null }.findViewById<View>(R.id.clYes).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("market://details?id=com.app.veganbowls", shadowOf(dash).nextStartedActivity.dataString)
        // Back from the recipe details opened by the link must land on the home tab.
        @Suppress("DEPRECATION") dash.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown(dash) is HomeFragment)
        // Home comes last, so the loop ends back where it started, and each tab switch is checked
        // from a different screen.
        val tabs = listOf(R.id.navigation_recipes to RecipeFragment::class.java, R.id.navigation_shopping to ShoppingListFragment::class.java,
            R.id.navigation_favorites to FavoriteFragment::class.java, R.id.navigation_settings to SettingsFragment::class.java,
            R.id.navigation_home to HomeFragment::class.java)
        for ((tab, screen) in tabs) assertTrue(screen.isInstance(TestSupport.tab(dash, tab)))
    }
}
