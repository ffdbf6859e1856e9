/*
 * These Robolectric tests cover the subscription screen, reached from a premium recipe on the home
 * feed. Prices are shown, and continue or restore never leave the user subscribed in prefs. Each
 * test sets up the account (signed in, guest, or with a purchase given to TestPurchases) before
 * subscription() builds the dashboard. After each test, close() clears the given purchases and
 * then tears down the app.
 */
package com.app.veganbowls.subscription

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.TestPurchases
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.TestSupport.count
import com.app.veganbowls.TestSupport.open
import com.app.veganbowls.TestSupport.row
import com.app.veganbowls.TestSupport.shown
import com.app.veganbowls.authentication.SignInActivity
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.utility.SharedPrefsHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Premium stays behind the purchase check: the billing stand-in answers unpaid, the server refuses. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionActivityTest {
    @After
    fun close() {
        TestPurchases.clear()
        TestSupport.close()
    }

    /**
     * Reached through the premium Teriyaki Tofu Bowl on the home screen, and idled past the first
     * second of the clock, within which continue ignores taps as double taps.
     */
    private fun subscription(): SubscriptionActivity {
        val dash = TestSupport.dashboard()
        val root = shown(dash).requireView()
        // The third of the five home recipes must be present before its row is clicked.
        TestSupport.waitFor { count(root, R.id.rvRecipes) == 5 }
        return dash.open<SubscriptionActivity>(row(root, R.id.rvRecipes, 2))
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
    }

    @Test
    fun pricesShownAndContinueEndsUnpaid() {
        TestSupport.signIn()
        val sub = subscription()
        assertEquals("Billed $4.99/month after trial ends", sub.mBinding.tvFreeTrialSubText.text.toString())
        // $39.99 / 12 = $3.3325, which is shown as $3.33/month.
        assertEquals("Billed $39.99/year ($3.33/month)", sub.mBinding.tvYearlySubText.text.toString())
        sub.mBinding.tvContinue.performClick()
        TestSupport.settle()
        // The ?. lets the check pass when no dialog was shown at all; a signed-in user gets no
        // sign-in prompt.
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvSignIn))
        assertFalse(sub.isFinishing)
        // The subscription flag in prefs, read by the key exactly as written, stays "0".
        assertEquals("0", SharedPrefsHelper.getIntFromPref("'isSubscribe"))
    }

    @Test
    fun guestIsAskedToSignInAndThenSeesTheHomeFeed() {
        TestSupport.guest()
        val sub = subscription()
        sub.mBinding.tvContinue.performClick()
        // For a guest, continue opens a dialog, and its sign-in button starts SignInActivity.
        val signIn = sub.open<SignInActivity>(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSignIn))
        signIn.mBinding.etEmail.setText("demo@example.com")
        signIn.mBinding.etPassword.setText("vegan123")
        // The guest's dashboard stays beneath the new one, its home screen still added there.
        val dash = signIn.open<DashboardActivity>(signIn.mBinding.tvSignIn)
        // The new dashboard's home list must load its five recipes.
        TestSupport.waitFor { dash.findViewById<RecyclerView>(R.id.rvRecipes)?.adapter?.itemCount == 5 }
    }

    @Test
    fun restoreWithoutPurchaseIsRefused() {
        TestSupport.signIn()
        val sub = subscription()
        sub.mBinding.tvRestorePurchase.performClick()
        // This is asserted straight after the click, without waiting.
        assertEquals(sub.getString(R.string.text_restore_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun givenPurchaseRefusedBySignatureAndServer() {
        // The purchase is given before sign-in and before the screen opens, so continue finds it.
        val p = TestPurchases.give("""{"productId":"com.app.veganbowls.yearly","purchaseToken":"t1"}""", "c2lnbmVk")
        TestSupport.signIn()
        val sub = subscription()
        sub.mBinding.tvContinue.performClick()
        // The toast carries the message of the server's refusal.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Purchase could not be verified" }
        // A refused purchase is not acknowledged, and the next line shows the flag stays "0".
        assertFalse(p.isAcknowledged)
        assertEquals("0", SharedPrefsHelper.getIntFromPref("'isSubscribe"))
    }
}
