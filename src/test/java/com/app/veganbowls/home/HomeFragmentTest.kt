/*
 * Tests the home tab against the seed.json data served by the API replacement. It covers the
 * payload's rails and see-all lists, guide details and their share link, the video player, the
 * premium locks, spotlight variants seeded through withSeed, and a load that fails. Every load
 * signs a new user in and waits until the recipe and video rails both have rows. Clicks that start
 * activities go through TestSupport.started, which returns the intent while the home screen stays
 * in place.
 */
package com.app.veganbowls.home

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.TestSupport.count
import com.app.veganbowls.TestSupport.row
import com.app.veganbowls.TestSupport.shown
import com.app.veganbowls.TestSupport.started
import com.app.veganbowls.TestSupport.text
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.recipe.RecipeDetailsFragment
import com.app.veganbowls.splash.SplashActivity
import com.app.veganbowls.home.adapter.AllVideosAdapter
import com.app.veganbowls.home.adapter.LatestVideoAdapter
import com.app.veganbowls.model.Entry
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var dash: DashboardActivity
    private val root: View get() = shown(dash).requireView()
    private val sub = SubscriptionActivity::class.java.name

    @After
    fun close() = TestSupport.close()

    private fun load(intent: Intent = Intent()) {
        TestSupport.signIn()
        dash = TestSupport.dashboard(intent)
        home()
    }

    /** Waits until the home screen shows its payload and the video feed. */
    private fun home() = TestSupport.waitFor {
        shown(dash) is HomeFragment && count(root, R.id.rvRecipes) > 0 && count(root, R.id.rvVideos) > 0
    }

    /**
     * Idling after the click runs the fragment change the click posts, so root then points at the
     * new screen.
     */
    private fun click(id: Int) {
        root.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The video a row or card stands for, read from the "Data" extra of the intent its click
     * starts.
     */
    private fun video(view: View) = dash.started(view).getStringExtra("Data")

    @Test
    fun homeShowsThePayloadAndItsSeeAllScreens() {
        load()
        assertEquals("Rainbow Buddha Bowl", text(root, R.id.tvSpotRecipe))
        val rails = listOf(R.id.rvRecipes, R.id.rvGuide, R.id.rvFeaturedProduct, R.id.rvLatestPost, R.id.rvVideos)
        // The seed gives 5 recipes, 3 guides, 3 products, 4 posts and 5 feed videos. Each see-all
        // list checked below must show as many rows as its rail.
        assertEquals(listOf(5, 3, 3, 4, 5), rails.map { count(root, it) })
        assertEquals("https://shop.example/prep-boxes", dash.started(row(root, R.id.rvFeaturedProduct, 1)).dataString)
        for ((link, rows) in listOf(R.id.tvSeeAllRecipes to 5, R.id.tvSeeAllGuide to 3, R.id.tvSeeFeaturedProd to 3, R.id.tvSeeAllVideos to 5)) {
            click(link)
            assertEquals(rows, count(root, R.id.rvList))
            // Back, then home(), so the rails are filled again before the next see-all link is
            // clicked.
            click(R.id.ivBack)
            home()
        }
    }

    @Test
    fun guideDetailsShowTheGuideAndShareItsLink() {
        load()
        row(root, R.id.rvGuide, 0).performClick()
        TestSupport.waitFor { shown(dash) is GuideDetailsFragment && text(root, R.id.tvGuideTitle) == "Stocking a Vegan Pantry" }
        assertTrue(text(root, R.id.tvGuideDetails).contains("Start with the basics"))
        // The share starts a chooser, whose EXTRA_INTENT holds the send intent carrying the link
        // as its text.
        val share = dash.started(root.findViewById(R.id.ivShare)).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        click(R.id.ivBack)
        home()
        // The shared link, opened on the device, reaches the splash, which opens the guide.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT)))
        // The package manager must offer exactly the splash for the shared link. The splash then
        // passes guide id "1" on to the dashboard.
        val handlers = dash.packageManager.queryIntentActivities(view, 0).map { it.activityInfo.name }
        assertEquals(listOf(SplashActivity::class.java.name), handlers)
        val splash = TestSupport.launch<SplashActivity>(view.setClassName(dash, handlers[0]))
        TestSupport.waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals("1", shadowOf(splash).nextStartedActivity.getStringExtra("guideId"))
    }

    @Test
    fun featuredVideoPlaysInThePlayer() {
        load()
        val player = TestSupport.launch<VideoPlayerActivity>(dash.started(root.findViewById(R.id.cvLatestVideo)))
        // The player must load the embed address of the featured video.
        assertEquals("https://www.youtube.com/embed/vbBowlDemo1", shadowOf(player.mBinding.webView).lastLoadedUrl)
    }

    @Test
    fun premiumItemsLeadToSubscriptionAndFreeOnesOpen() {
        // A link to premium recipe 3 opens subscription as soon as the dashboard starts. Row 2 of
        // the recipe and guide rails is item 3 in each, and it shows a lock.
        load(Intent().putExtra("recipeId", "3").putExtra("isPremium", "1")) // a link to premium recipe 3
        assertEquals(sub, shadowOf(dash).nextStartedActivity.component!!.className)
        for (rail in listOf(R.id.rvRecipes, R.id.rvGuide)) { // recipe 3 and guide 3
            val item = row(root, rail, 2)
            assertEquals(View.VISIBLE, item.findViewById<View>(R.id.ivLock).visibility)
            assertEquals(sub, dash.started(item).component!!.className)
        }
        click(R.id.tvSeeAllGuide)
        // In the guide list, row 2 is locked and row 1 opens its details. Two backs then lead
        // through the guide list to home.
        assertEquals(sub, dash.started(row(root, R.id.rvList, 2)).component!!.className)
        row(root, R.id.rvList, 1).performClick()
        TestSupport.waitFor { shown(dash) is GuideDetailsFragment && text(root, R.id.tvGuideTitle) == "Plant Protein Basics" }
        @Suppress("DEPRECATION") dash.onBackPressed() // to the guides, then home
        @Suppress("DEPRECATION") dash.onBackPressed()
        home()
        click(R.id.tvSeeAllRecipes)
        // In the recipe list, row 4 is locked and row 0 opens its details.
        assertEquals(sub, dash.started(row(root, R.id.rvList, 4)).component!!.className)
        row(root, R.id.rvList, 0).performClick()
        TestSupport.waitFor { shown(dash) is RecipeDetailsFragment && text(root, R.id.tvRecipeName) == "Rainbow Buddha Bowl" }
    }

    @Test
    fun spotlightVideoLeadsAndWithoutOneTheFeedsFirstEntryIsFeatured() {
        load()
        // The spotlight video leads on its own card, apart from the feed, so the feed keeps all 5
        // rows.
        assertEquals(5, count(root, R.id.rvVideos)) // the spotlight is apart from the feed
        assertEquals("vbBowlDemo1", video(row(root, R.id.rvVideos, 0)))
        // Destroys this dashboard before withSeed swaps in its own server.
        TestSupport.close()
        // A home payload with no spotlight video, and a feed that starts at vbOatsMorn2.
        TestSupport.withSeed({ it.add("spotlight_video", JsonArray()); it.getAsJsonArray("videos").remove(0) }) {
            load()
            assertEquals("vbOatsMorn2", video(root.findViewById(R.id.cvLatestVideo)))
            assertEquals(3, count(root, R.id.rvVideos))
            assertEquals("vbTofuTeri3", video(row(root, R.id.rvVideos, 0)))
        }
        TestSupport.close()
        // A spotlight video without a title: it still leads, with no title shown.
        val untitled = JsonParser.parseString("[{\"video_url\": \"https://www.youtube.com/watch?v=vbSoupLent4\"}]")
        TestSupport.withSeed({ it.add("spotlight_video", untitled) }) {
            load()
            assertEquals("vbSoupLent4", video(root.findViewById(R.id.cvLatestVideo)))
            assertEquals(View.GONE, root.findViewById<View>(R.id.tvVideoTitle).visibility)
        }
    }

    @Test
    fun reboundVideoRowsShowTheirTitle() {
        // Each adapter binds an untitled entry and then a titled one on the same holder. After the
        // rebind the title must be visible again. The adapters are built directly, with a bare
        // FrameLayout as the parent.
        val ctx = RuntimeEnvironment.getApplication()
        val entries = listOf(Entry(), Entry().apply { title = "Five overnight oats ideas" })
        fun <VH : RecyclerView.ViewHolder> titleAfterRebind(adapter: RecyclerView.Adapter<VH>): Int {
            val holder = adapter.createViewHolder(FrameLayout(ctx), 0)
            adapter.bindViewHolder(holder, 0) // untitled, so the title is hidden
            adapter.bindViewHolder(holder, 1)
            return holder.itemView.findViewById<View>(R.id.tvVideoTitle).visibility
        }
        val rail = LatestVideoAdapter(ctx, LinearLayoutManager(ctx)) { _, _ -> }.apply { doRefresh(entries) }
        val all = AllVideosAdapter(ctx, LinearLayoutManager(ctx)) { _, _ -> }.apply { doRefresh(entries) }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(titleAfterRebind(rail), titleAfterRebind(all)))
    }

    @Test
    fun failedHomeLoadShowsTheErrorAndStillOpensTheLinkedGuide() {
        TestSupport.signIn()
        SharedPrefsHelper.setIntToPref("launch_count", 5)
        val url = System.getProperty("veganbowls.api.url")
        // The port comes from a socket that is closed again at once, so nothing listens there and
        // every request fails to connect. The real address is restored in finally.
        System.setProperty("veganbowls.api.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/api/")
        try {
            // Even though the home load fails, the linked guide must open, the connection toast
            // must show, and the feedback dialog must still appear with launch_count at 5.
            dash = TestSupport.dashboard(Intent().putExtra("guideId", "1"))
            TestSupport.waitFor { shown(dash) is GuideDetailsFragment }
            assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast())
            assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.clYes) != null })
        } finally {
            System.setProperty("veganbowls.api.url", url)
        }
    }
}
