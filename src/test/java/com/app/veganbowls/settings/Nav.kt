package com.app.veganbowls.settings

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.api.ApiClient
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.home.HomeFragment
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.subscription.SubscriptionActivity
import com.app.veganbowls.utility.SharedPrefsHelper
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Settings and subscription tests: screens reached as the app reaches them (destroyed by [close], as
 * the tab fragments are cached), guest and Google users, the server's view of an account.
 */
object Nav {
    private val api get() = ApiClient.apiClient(RuntimeEnvironment.getApplication())
    private val built = ArrayList<ActivityController<*>>()

    fun <T : Activity> launch(intent: Intent): T {
        TestSupport.server
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent)
        built.add(c)
        return c.setup().get()
    }

    fun close() {
        built.reversed().forEach { it.destroy() }
        built.clear()
    }

    fun dashboard(): DashboardActivity =
        launch(Intent(RuntimeEnvironment.getApplication(), DashboardActivity::class.java))

    fun settings(dash: DashboardActivity = dashboard()): SettingsFragment {
        dash.mBinding.bottomNav.selectedItemId = R.id.navigation_settings
        TestSupport.settle(300)
        return dash.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
    }

    /** A premium guide tapped on the home screen. */
    fun subscription(): SubscriptionActivity {
        val dash = dashboard()
        val rv = (dash.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment).mBinding.layoutHome.rvGuide
        TestSupport.waitFor { rv.adapter?.itemCount == 3 }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
        rv.layout(0, 0, 1000, rv.measuredHeight)
        return dash.open(rv.findViewHolderForAdapterPosition(2)!!.itemView)
    }

    /** Clicks [view] and builds the activity it starts, once it has started one. */
    fun <T : Activity> Activity.open(view: View): T {
        view.performClick()
        TestSupport.waitFor { shadowOf(this).peekNextStartedActivity() != null }
        return launch(shadowOf(this).nextStartedActivity)
    }

    private fun store(user: SignUpDataModel) = user.also {
        SharedPrefsHelper.setUserDetails(it)
        SharedPrefsHelper.setAuthToken(it.access_token)
    }

    fun guest() = store(runBlocking {
        TestSupport.server
        api.guestUser(HTTPMethods.getGuestUserJSON(Build.MODEL, "14", "1.0.9", "t", 2, 2, "", "")).body()!!.data!!
    })

    /** A Google account (login type 2), made through the social-login request. */
    fun google(email: String = TestSupport.newEmail()) = store(runBlocking {
        TestSupport.server
        api.socialLogin(HTTPMethods.socialAuthJSON(email, 2, Build.MODEL, "14", "1.0.9", "t", 2, "g", "", 2, "", 2))
            .body()!!.data!!
    })

    /** The server's account for these credentials, or null when it refuses them. */
    fun login(email: String, password: String = "password1"): SignUpDataModel? = runBlocking {
        api.loginUser(HTTPMethods.getLoginJSON(email, password, "m", "14", "1.0.9", "t", 2, "", "")).body()?.data
    }
}
