package com.app.veganbowls

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Looper
import com.app.veganbowls.api.ApiClient
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.stubs.apiserver.ApiServer
import com.app.veganbowls.utility.SharedPrefsHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

/** Shared by the tests: one API replacement per test JVM, waiting on requests, signing in. */
object TestSupport {
    val server: ApiServer by lazy {
        ApiServer.start(0).also { System.setProperty("veganbowls.api.url", it.baseUrl()) }
    }

    init { server }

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

    fun newEmail() = "u" + UUID.randomUUID().toString().take(8) + "@example.com"

    /** The last one-time code the API replacement "mailed" to [email]. */
    fun lastCode(email: String): String =
        File(System.getProperty("veganbowls.outbox", "target/api-server-outbox.txt")).readLines()
            .last { it.startsWith("$email ") }.split(" ")[1]

    /** Registers [email] through the app's own API layer and stores the session as sign-in does. */
    fun signIn(email: String = newEmail(), password: String = "password1"): SignUpDataModel {
        server
        SharedPrefsHelper.setStringToPref("Unit", "2")
        val api = ApiClient.apiClient(RuntimeEnvironment.getApplication())
        val user = runBlocking {
            api.registerUser(HTTPMethods.getRegistrationJSON(email, password, 2, Build.MODEL,
                Build.VERSION.RELEASE, "1.0.9", "token", 2, "", "", "", 0)).body()!!.data!!
        }
        SharedPrefsHelper.setUserDetails(user)
        SharedPrefsHelper.setAuthToken(user.access_token)
        return user
    }

    /** Starts the activity [intent] names, as the system would after startActivity. */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}
