package com.app.veganbowls

import android.os.Looper
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun savedUserGoesToDashboard() {
        TestSupport.signIn()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        val dash = TestSupport.launch<DashboardActivity>(next)
        TestSupport.settle(2000)
    }
}
