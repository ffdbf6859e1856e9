package com.app.veganbowls.core

import android.util.Rational
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.TestSupport
import com.app.veganbowls.api.BaseRepository
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.authentication.repository.SignInRepository
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.NumberFormatter as N
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.UtilsValidation as V
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun et(s: String) = EditText(app).apply { setText(s) }

    @Test
    fun validationRules() {
        assertTrue(V.validateEmptyEditText(et("   ")))
        assertFalse(V.validateEmptyEditText(et("a")))
        assertTrue(V.isValidEmail(" a.b@mail.example.com "))
        listOf("a@b", "ab.com", "a b@c.de", "a@@b.de").forEach { assertFalse(it, V.isValidEmail(it)) }
        assertTrue(V.validatePassEditText(et("  ")))
        assertTrue(V.validatePassword(et(" 1234567 ")))
        assertFalse(V.validatePassword(et("12345678")))
        assertTrue(V.matchNewAndConfirmPassword(et("password1"), et("password1 ")))
        assertFalse(V.matchNewAndConfirmPassword(et("password1"), et("Password1")))
    }

    /** The forms RecipeDetailsFragment (setOriginalQtyData, setQtyData) and ShoppingListFragment use. */
    @Test
    fun quantitiesAsTheRecipeAndShoppingScreensShowThem() {
        fun original(q: Double) = N.fmt(q)!!.let { if (it.contains(".")) N.convertFractionToRational(it) else it }
        assertEquals(listOf("1/3", "1 1/2", "2", "1.05"), listOf(0.3333, 1.5, 2.0, 1.05).map { original(it) })
        fun scaled(serving: Int, user: Int, q: Double): String {
            val userQty = N.calculateQty1(serving.toString(), user.toString(), N.fmt(q)!!)
            return Globals.getCompleteText(N.parse(userQty).toFloat(), "cup", "Rice")
        }
        assertEquals("1/2 cup Rice", scaled(2, 3, 1.0 / 3))
        assertEquals("3 3/4 cup Rice", scaled(4, 10, 1.5))
        assertEquals("0.18 cup Rice", scaled(7, 1, 1.25))
        assertEquals("250 cup Rice", scaled(4, 4, 250.0))
        assertEquals("1/4 cup Rice", scaled(0, 3, 0.25))
        assertEquals("Rice", Globals.getCompleteText(0f, "", "Rice"))
        // Merging two aisle rows of one ingredient sums their quantities.
        fun merge(a: String, b: String): String {
            val x = Rational.parseRational(N.isRationalNum(a))
            val y = Rational.parseRational(N.isRationalNum(b))
            return N.addFraction(x.numerator, x.denominator, y.numerator, y.denominator)
        }
        assertEquals("1 1/4", merge("1/2", "3/4"))
        assertEquals("4", merge("1 1/2", "2 1/2"))
        assertEquals("2 1/10", merge("1.05", "1.05"))
    }

    @Test
    fun storedUserRoundTrip() {
        val user = TestSupport.signIn()
        assertEquals(user, SharedPrefsHelper.userDetails)
        assertEquals(user.userNotificationPreference, SharedPrefsHelper.getUserDetails()!!.userNotificationPreference)
        assertEquals(user.access_token, SharedPrefsHelper.getAccessToken())
        assertEquals("0", SharedPrefsHelper.getIntFromPref("launch_count"))
        SharedPrefsHelper.setUserDetails(null)
        assertNull(SharedPrefsHelper.userDetails)
    }

    @Test
    fun errorBodiesAndConnectionErrors() {
        val repo = BaseRepository(app)
        fun body(s: String) = ResponseBody.create(MediaType.parse("application/json"), s)
        assertEquals("Invalid code", repo.getErrorMessage(body("""{"statusCode":400,"message":"Invalid code","data":null}""")))
        val generic = "Something went wrong, please try again"
        assertEquals(generic, repo.getErrorMessage(body("<html>Bad gateway</html>")))
        assertEquals(generic, repo.getErrorMessage(null))
        val live = MutableLiveData<NetworkStatus>()
        repo.checkConnectionError(IllegalStateException("Boom"), live)
        TestSupport.settle(50)
        assertEquals("Boom", (live.value as NetworkStatus.Failed).msg)

        TestSupport.server
        val url = System.getProperty("veganbowls.api.url")
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("veganbowls.api.url", "http://127.0.0.1:$closed/api/")
        try {
            val signIn = SignInRepository(app)
            runBlocking { signIn.loginUser(HTTPMethods.getLoginJSON("demo@example.com", "vegan123", "m", "1", "1", "t", 2, "", "")) }
            TestSupport.settle(50)
            assertEquals("Please check your internet connection", (signIn.loginData.value as NetworkStatus.Failed).msg)
        } finally {
            System.setProperty("veganbowls.api.url", url)
        }
    }
}
