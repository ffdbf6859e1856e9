/*
 * Checks which settings rows a signed-in user and a guest see, and what tapping those rows starts:
 * the FAQ screen, share and feedback intents, sign-in, sign-out, and the notification permission
 * flow. TestSupport.settings returns the settings fragment, whose mBinding rows the tests click.
 * shadowOf reads the intents that the dashboard started and the permission it requested.
 */
package com.app.veganbowls.settings

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.view.View
import com.app.veganbowls.TestSupport
import com.app.veganbowls.TestSupport.open
import com.app.veganbowls.authentication.SignInActivity
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.settings.faq.FAQActivity
import com.app.veganbowls.settings.notification.NotificationPreferenceActivity
import com.app.veganbowls.splash.CompleteSignUp
import com.app.veganbowls.utility.SharedPrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    @After
    fun close() = TestSupport.close()

    @Test
    fun userRowsOpenFaqAndLinks() {
        TestSupport.signIn()
        val s = TestSupport.settings()
        val b = s.mBinding
        assertEquals(View.VISIBLE, b.clAccountDetail.visibility)
        assertEquals(View.VISIBLE, b.clSignOut.visibility)
        assertEquals(View.GONE, b.clSignIn.visibility)
        val faq = s.requireActivity().open<FAQActivity>(b.clFAQ)
        // The FAQ list fills with four entries.
        TestSupport.waitFor { faq.binding.rvFaq.adapter?.itemCount == 4 }
        b.clApp.performClick()
        // clApp starts an ACTION_SEND share, while clFeedback starts a chooser.
        assertEquals(Intent.ACTION_SEND, shadowOf(s.requireActivity()).nextStartedActivity.action)
        b.clFeedback.performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(s.requireActivity()).nextStartedActivity.action)
        SharedPrefsHelper.setUserDetails(null) // the row stays, with no stored user behind it
        b.clFeedback.performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(s.requireActivity()).nextStartedActivity.action)
    }

    @Test
    fun guestRowsThenSignedInRows() {
        val email = TestSupport.newEmail()
        TestSupport.signIn(email)
        // The account is created and signed in first, and the session then switches to guest, so
        // the later sign-in has a real account to use.
        TestSupport.guest()
        val s = TestSupport.settings()
        val b = s.mBinding
        // For a guest, the account, subscription and sign-out rows are hidden, and only sign-in
        // shows.
        listOf(b.clAccountDetail, b.clSubscription, b.clSignOut).forEach { assertEquals(View.GONE, it.visibility) }
        assertEquals(View.VISIBLE, b.clSignIn.visibility)
        val signIn = s.requireActivity().open<SignInActivity>(b.clSignIn)
        signIn.mBinding.etEmail.setText(email)
        signIn.mBinding.etPassword.setText("password1")
        // The guest's dashboard stays beneath the new one, its settings screen still added there.
        val dash = signIn.open<DashboardActivity>(signIn.mBinding.tvSignIn)
        // settings(dash) reads the new dashboard's fragment, which shows the signed-in rows.
        val b2 = TestSupport.settings(dash).mBinding
        assertEquals(View.VISIBLE, b2.clSignOut.visibility)
        assertEquals(View.GONE, b2.clSignIn.visibility)
    }

    @Test
    fun signOutClearsSessionAndToken() {
        TestSupport.signIn()
        val s = TestSupport.settings()
        val dash = s.requireActivity()
        // Sign-out starts CompleteSignUp and finishes the dashboard. It also clears the stored
        // user and empties the token.
        dash.open<CompleteSignUp>(s.mBinding.clSignOut)
        assertNull(SharedPrefsHelper.getUserDetails())
        assertEquals("", SharedPrefsHelper.getAuthToken())
        assertTrue(dash.isFinishing)
    }

    @Test
    fun deniedNotificationPermissionStillOpensPreferences() {
        TestSupport.signIn()
        val s = TestSupport.settings()
        val dash = s.requireActivity()
        // Without a granted permission, the tap requests POST_NOTIFICATIONS and no other
        // permission.
        s.mBinding.clNotification.performClick()
        val ask = shadowOf(dash).lastRequestedPermission
        assertEquals(POST_NOTIFICATIONS, ask.requestedPermissions.single())
        // Passing a denial back still starts the preference screen.
        dash.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        val next = shadowOf(dash).nextStartedActivity
        assertEquals(NotificationPreferenceActivity::class.java.name, next.component!!.className)
        // The default of true makes this check fail if the extra is missing, so it proves that
        // false was sent.
        assertFalse(next.getBooleanExtra("isNotificationAllowed", true))
    }
}
