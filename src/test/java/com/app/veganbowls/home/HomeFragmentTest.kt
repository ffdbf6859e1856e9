package com.app.veganbowls.home

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.recipe.RecipeDetailsFragment
import com.app.veganbowls.stubs.apiserver.ApiServer
import com.app.veganbowls.subscription.SubscriptionActivity
import com.app.veganbowls.utility.SharedPrefsHelper
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var dash: ActivityController<DashboardActivity>
    private val root: View get() = Dash.shown(dash).requireView()
    private val sub = SubscriptionActivity::class.java.name

    @After
    fun close() {
        dash.destroy()
    }

    private fun load(intent: Intent? = null) {
        TestSupport.signIn()
        dash = Dash.open(intent)
        home()
    }

    /** Waits until the home screen shows its payload and the video feed. */
    private fun home() = TestSupport.waitFor {
        Dash.shown(dash) is HomeFragment && Dash.count(root, R.id.rvRecipes) > 0 && Dash.count(root, R.id.rvVideos) > 0
    }

    private fun click(id: Int) {
        root.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun video(view: View) = Dash.started(dash, view).getStringExtra("Data")

    @Test
    fun homeShowsThePayloadAndItsSeeAllScreens() {
        load()
        assertEquals("Rainbow Buddha Bowl", Dash.text(root, R.id.tvSpotRecipe))
        val rails = listOf(R.id.rvRecipes, R.id.rvGuide, R.id.rvFeaturedProduct, R.id.rvLatestPost, R.id.rvVideos)
        assertEquals(listOf(5, 3, 3, 4, 5), rails.map { Dash.count(root, it) })
        assertEquals("https://shop.example/prep-boxes", Dash.started(dash, Dash.row(root, R.id.rvFeaturedProduct, 1)).dataString)
        for ((link, rows) in listOf(R.id.tvSeeAllRecipes to 5, R.id.tvSeeAllGuide to 3, R.id.tvSeeFeaturedProd to 3, R.id.tvSeeAllVideos to 5)) {
            click(link)
            assertEquals(rows, Dash.count(root, R.id.rvList))
            click(R.id.ivBack)
            home()
        }
    }

    @Test
    fun guideDetailsShowTheGuideAndShareItsLink() {
        load()
        Dash.row(root, R.id.rvGuide, 0).performClick()
        TestSupport.waitFor { Dash.shown(dash) is GuideDetailsFragment && Dash.text(root, R.id.tvGuideTitle) == "Stocking a Vegan Pantry" }
        assertTrue(Dash.text(root, R.id.tvGuideDetails).contains("Start with the basics"))
        val share = Dash.started(dash, root.findViewById(R.id.ivShare)).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The short link wraps the long one, whose "link" the splash reads.
        val long = Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("link")
        assertEquals("https://veganbowls.com/0/?guideId=1", Uri.parse(long).getQueryParameter("link"))
        click(R.id.ivBack)
        home()
    }

    @Test
    fun featuredVideoPlaysInThePlayer() {
        load()
        val player = TestSupport.launch<VideoPlayerActivity>(Dash.started(dash, root.findViewById(R.id.cvLatestVideo)))
        assertEquals("https://www.youtube.com/embed/vbBowlDemo1", shadowOf(player.mBinding.webView).lastLoadedUrl)
    }

    @Test
    fun premiumItemsLeadToSubscriptionAndFreeOnesOpen() {
        load(Intent().putExtra("recipeId", "3").putExtra("isPremium", "1")) // a link to premium recipe 3
        assertEquals(sub, shadowOf(dash.get()).nextStartedActivity.component!!.className)
        for (rail in listOf(R.id.rvRecipes, R.id.rvGuide)) { // recipe 3 and guide 3
            val item = Dash.row(root, rail, 2)
            assertEquals(View.VISIBLE, item.findViewById<View>(R.id.ivLock).visibility)
            assertEquals(sub, Dash.started(dash, item).component!!.className)
        }
        click(R.id.tvSeeAllGuide)
        assertEquals(sub, Dash.started(dash, Dash.row(root, R.id.rvList, 2)).component!!.className)
        Dash.row(root, R.id.rvList, 1).performClick()
        TestSupport.waitFor { Dash.shown(dash) is GuideDetailsFragment && Dash.text(root, R.id.tvGuideTitle) == "Plant Protein Basics" }
        @Suppress("DEPRECATION") dash.get().onBackPressed() // to the guides, then home
        @Suppress("DEPRECATION") dash.get().onBackPressed()
        home()
        click(R.id.tvSeeAllRecipes)
        assertEquals(sub, Dash.started(dash, Dash.row(root, R.id.rvList, 4)).component!!.className)
        Dash.row(root, R.id.rvList, 0).performClick()
        TestSupport.waitFor { Dash.shown(dash) is RecipeDetailsFragment && Dash.text(root, R.id.tvRecipeName) == "Rainbow Buddha Bowl" }
    }

    @Test
    fun spotlightVideoLeadsAndWithoutOneTheFeedsFirstEntryIsFeatured() {
        load()
        assertEquals(5, Dash.count(root, R.id.rvVideos)) // the spotlight is apart from the feed
        assertEquals("vbBowlDemo1", video(Dash.row(root, R.id.rvVideos, 0)))
        dash.destroy()
        // A server whose home payload has no spotlight video and whose feed starts at vbOatsMorn2.
        val seed = JsonParser.parseString(File("stubs/api-server/seed.json").readText()).asJsonObject
        seed.add("spotlight_video", JsonArray())
        seed.getAsJsonArray("videos").remove(0)
        System.setProperty("veganbowls.seed", File.createTempFile("seed", ".json").apply { writeText(seed.toString()) }.path)
        val own = ApiServer.start(0)
        System.clearProperty("veganbowls.seed")
        val url = System.getProperty("veganbowls.api.url")
        System.setProperty("veganbowls.api.url", own.baseUrl())
        try {
            load()
            assertEquals("vbOatsMorn2", video(root.findViewById(R.id.cvLatestVideo)))
            assertEquals(3, Dash.count(root, R.id.rvVideos))
            assertEquals("vbTofuTeri3", video(Dash.row(root, R.id.rvVideos, 0)))
        } finally {
            System.setProperty("veganbowls.api.url", url)
            own.stop()
        }
    }

    @Test
    fun failedHomeLoadShowsTheErrorAndStillOpensTheLinkedGuide() {
        TestSupport.signIn()
        SharedPrefsHelper.setIntToPref("launch_count", 5)
        val url = System.getProperty("veganbowls.api.url")
        System.setProperty("veganbowls.api.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/api/")
        try {
            dash = Dash.open(Intent().putExtra("guideId", "1"))
            TestSupport.waitFor { Dash.shown(dash) is GuideDetailsFragment }
            assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast())
            assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.clYes) != null })
        } finally {
            System.setProperty("veganbowls.api.url", url)
        }
    }
}
