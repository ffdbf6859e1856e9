package com.app.veganbowls

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.api.ApiClient
import com.app.veganbowls.api.ApiInterface
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.model.BaseResponse
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.settings.SettingsFragment
import com.app.veganbowls.stubs.apiserver.ApiServer
import com.app.veganbowls.utility.SharedPrefsHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import retrofit2.Response
import java.io.File
import java.util.UUID

/**
 * Shared by the tests: one API replacement per test JVM, waiting on requests, sessions made through
 * the app's API layer, screens reached as the app reaches them (destroyed by [close] after each
 * test, as the tab fragments are cached), and their lists.
 */
object TestSupport {
    val server: ApiServer by lazy {
        ApiServer.start(0).also { System.setProperty("veganbowls.api.url", it.baseUrl()) }
    }

    init { server }

    private val api get() = ApiClient.apiClient(RuntimeEnvironment.getApplication())
    private val built = ArrayList<ActivityController<*>>()

    /** Idles the main looper (requests run on real threads) until [done] or 10 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Idles a little longer than the app's pending requests take. */
    fun settle(ms: Long = 600) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }

    /** Runs [block] with the app on its own API replacement, seeded from seed.json as [edit] changes it. */
    fun withSeed(edit: (JsonObject) -> Unit, block: () -> Unit) {
        val seed = JsonParser.parseString(File("stubs/api-server/seed.json").readText()).asJsonObject.also(edit)
        System.setProperty("veganbowls.seed", File.createTempFile("seed", ".json").apply { writeText(seed.toString()) }.path)
        val own = ApiServer.start(0)
        System.clearProperty("veganbowls.seed")
        val url = System.getProperty("veganbowls.api.url")
        System.setProperty("veganbowls.api.url", own.baseUrl())
        try {
            block()
        } finally {
            System.setProperty("veganbowls.api.url", url)
            own.stop()
        }
    }

    fun newEmail() = "u" + UUID.randomUUID().toString().take(8) + "@example.com"

    /** The last one-time code the API replacement "mailed" to [email]. */
    fun lastCode(email: String): String =
        File(System.getProperty("veganbowls.outbox", "target/api-server-outbox.txt")).readLines()
            .last { it.startsWith("$email ") }.split(" ")[1]

    /** The data of a request that must succeed (null for the requests that return none). */
    @Suppress("UNCHECKED_CAST")
    fun <T> call(request: suspend ApiInterface.() -> Response<BaseResponse<T>>): T =
        runBlocking { api.request().body()!!.data as T }

    /** The recipe ids on the signed-in user's favourites list, as the server holds it. */
    fun favourites() = call { getFavouriteList() }.favouriteData.map { it.recipe_id }

    /** Stores the session of [user] as sign-in does. */
    private fun store(user: SignUpDataModel) = user.also {
        SharedPrefsHelper.setUserDetails(it)
        SharedPrefsHelper.setAuthToken(it.access_token)
    }

    /** Registers [email] (metric units) and stores the session. */
    fun signIn(email: String = newEmail(), password: String = "password1"): SignUpDataModel {
        SharedPrefsHelper.setStringToPref("Unit", "2")
        return store(call { registerUser(HTTPMethods.getRegistrationJSON(email, password, 2, Build.MODEL,
            Build.VERSION.RELEASE, "1.0.9", "token", 2, "", "", "", 0)) })
    }

    fun guest() = store(call { guestUser(HTTPMethods.getGuestUserJSON(Build.MODEL, "14", "1.0.9", "t", 2, 2, "", "")) })

    /** A Google account (login type 2), made through the social-login request. */
    fun google(email: String = newEmail()) =
        store(call { socialLogin(HTTPMethods.socialAuthJSON(email, 2, Build.MODEL, "14", "1.0.9", "t", 2, "g", "", 2, "", 2)) })

    /** The server's account for these credentials, or null when it refuses them. */
    fun login(email: String, password: String = "password1"): SignUpDataModel? = runBlocking {
        api.loginUser(HTTPMethods.getLoginJSON(email, password, "m", "14", "1.0.9", "t", 2, "", "")).body()?.data
    }

    /** Starts the activity [intent] names, as the system would after startActivity. */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent)
        built.add(c)
        return c.setup().get()
    }

    fun close() {
        built.reversed().forEach { it.destroy() }
        built.clear()
    }

    /** Clicks [view] and returns the intent of the activity it starts. */
    fun Activity.started(view: View): Intent {
        view.performClick()
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    /** Clicks [view] and builds the activity it starts. */
    fun <T : Activity> Activity.open(view: View): T = launch(started(view))

    /** The dashboard, on [tab] when one is given. */
    fun dashboard(intent: Intent = Intent(), tab: Int? = null): DashboardActivity =
        launch<DashboardActivity>(intent.setClass(RuntimeEnvironment.getApplication(), DashboardActivity::class.java))
            .also { dash -> tab?.let { tab(dash, it) } }

    fun shown(dash: DashboardActivity): Fragment = dash.supportFragmentManager.findFragmentById(R.id.container)!!

    /** Chooses [tab] in the bottom nav of [dash] and returns the screen it shows. */
    fun tab(dash: DashboardActivity, tab: Int): Fragment {
        dash.mBinding.bottomNav.selectedItemId = tab
        waitFor { shown(dash).view != null }
        return shown(dash)
    }

    fun settings(dash: DashboardActivity = dashboard()) = tab(dash, R.id.navigation_settings) as SettingsFragment

    fun text(root: View, id: Int) = root.findViewById<TextView>(id)?.text?.toString() ?: ""

    /** The RecyclerView [id] under [root], laid out so that its rows exist. */
    fun list(root: View, id: Int): RecyclerView = root.findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 2000, measuredHeight)
    }

    fun count(root: View, id: Int) = list(root, id).adapter?.itemCount ?: 0

    fun row(root: View, id: Int, position: Int): View = list(root, id).findViewHolderForAdapterPosition(position)!!.itemView
}
