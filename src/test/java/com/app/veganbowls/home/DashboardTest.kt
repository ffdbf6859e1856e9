package com.app.veganbowls.home

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var dash: ActivityController<DashboardActivity>

    @After
    fun close() {
        dash.destroy()
    }

    @Test
    fun splashLinkOpensTheRecipeAsksForRatingAndTabsSwitch() {
        TestSupport.signIn()
        SharedPrefsHelper.setIntToPref("launch_count", 4) // this launch is the fifth
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://veganbowls.com/0/?recipeId=1"))).setup().get()
        TestSupport.waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        dash = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        TestSupport.waitFor {
            Dash.shown(dash) is RecipeDetailsFragment && Dash.text(Dash.shown(dash).requireView(), R.id.tvRecipeName) == "Rainbow Buddha Bowl"
        }
        // "Yes" to the feedback question leads to the rate dialog, whose submit opens the store.
        ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.clYes) != null }.findViewById<View>(R.id.clYes).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("market://details?id=com.app.veganbowls", shadowOf(dash.get()).nextStartedActivity.dataString)
        @Suppress("DEPRECATION") dash.get().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Dash.shown(dash) is HomeFragment)
        val tabs = listOf(R.id.navigation_recipes to RecipeFragment::class.java, R.id.navigation_shopping to ShoppingListFragment::class.java,
            R.id.navigation_favorites to FavoriteFragment::class.java, R.id.navigation_settings to SettingsFragment::class.java,
            R.id.navigation_home to HomeFragment::class.java)
        for ((tab, screen) in tabs) {
            dash.get().mBinding.bottomNav.selectedItemId = tab
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.isInstance(Dash.shown(dash)))
        }
    }
}
