/*
 * Opens the unit and notification preference screens from settings and checks when a change lands
 * in the stored user. Each test taps a control and asserts that the old value is still stored
 * straight afterwards. It then polls with waitFor until the new value appears and compares it with
 * what a new TestSupport.login returns.
 */
package com.app.veganbowls.settings

import android.Manifest.permission.POST_NOTIFICATIONS
import android.view.View
import com.app.veganbowls.TestSupport
import com.app.veganbowls.TestSupport.open
import com.app.veganbowls.model.UserNotification
import com.app.veganbowls.settings.notification.NotificationPreferenceActivity
import com.app.veganbowls.settings.unit.UnitPreferenceActivity
import com.app.veganbowls.utility.SharedPrefsHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Unit and notification choices: sent to the server, stored only once it has accepted them. */
@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    @After
    fun close() = TestSupport.close()

    /**
     * Reads the stored user again on each access. The !! throws if no user is stored.
     */
    private val stored get() = SharedPrefsHelper.getUserDetails()!!

    @Test
    fun unitSavedAfterServerAccepts() {
        val email = TestSupport.signIn().email
        val s = TestSupport.settings()
        val unit = s.requireActivity().open<UnitPreferenceActivity>(s.mBinding.clUnit)
        assertEquals(View.VISIBLE, unit.mBinding.ivCheckMetric.visibility)
        unit.mBinding.tvImperial.performClick()
        // Straight after the tap, the stored value is still the old 2. It becomes 1 only once the
        // server has answered.
        assertEquals(2, stored.unit_preference)
        TestSupport.waitFor { stored.unit_preference == 1 }
        assertEquals(1, TestSupport.login(email)!!.unit_preference)
    }

    @Test
    fun notificationsSavedOnBackAfterServerAccepts() {
        // The permission is granted up front so the settings row can open the preference screen
        // directly. SettingsFragmentTest covers the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS)
        val email = TestSupport.signIn().email
        val s = TestSupport.settings()
        val n = s.requireActivity().open<NotificationPreferenceActivity>(s.mBinding.clNotification)
        n.mBinding.switchGuide.performClick()
        // Back starts the save, and the screen finishes only after the server answers.
        n.mBinding.header.ivBack.performClick()
        // Straight after back, new_guide still holds its old value of 1.
        assertEquals(1, stored.userNotificationPreference.new_guide)
        TestSupport.waitFor { n.isFinishing }
        // The stored values after the toggle, in the order of the constructor's parameters.
        val expected = UserNotification(1, 0, 1, 1)
        assertEquals(expected, stored.userNotificationPreference)
        assertEquals(expected, TestSupport.login(email)!!.userNotificationPreference)
    }
}
