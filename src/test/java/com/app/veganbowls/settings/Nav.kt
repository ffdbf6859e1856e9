package com.app.veganbowls.settings

import android.app.Activity
import android.os.Build
import android.view.View
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.api.ApiClient
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.utility.SharedPrefsHelper
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Settings and subscription tests: the dashboard's settings tab, guest and Google users, the server's view. */
object Nav {
    private val api get() = ApiClient.apiClient(RuntimeEnvironment.getApplication())

    fun dashboard(): DashboardActivity {
        TestSupport.server
        return Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    }

    fun settings(): SettingsFragment {
        val dash = dashboard()
        dash.mBinding.bottomNav.selectedItemId = R.id.navigation_settings
        TestSupport.settle(300)
        return dash.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
    }

    /** Clicks [view] and builds the activity it starts, once it has started one. */
    fun <T : Activity> Activity.open(view: View): T {
        view.performClick()
        TestSupport.waitFor { shadowOf(this).peekNextStartedActivity() != null }
        return TestSupport.launch(shadowOf(this).nextStartedActivity)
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
