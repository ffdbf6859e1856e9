package com.app.veganbowls.utility

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import com.app.veganbowls.dashboard.DashboardActivity
import com.orhanobut.logger.Logger

/**
 * Base of the dashboard's fragments: access to the hosting DashboardActivity, analytics events and
 * the status-bar styles.
 */
open class BaseFragment : Fragment() {

    fun getDashboardActivity(): DashboardActivity = requireActivity() as DashboardActivity

    /** Records an analytics event. No analytics service is reached: the event goes to the log. */
    fun addEvent(event: String, bundle: Bundle?) {
        Logger.i("Event::$event ${bundle ?: ""}")
    }

    /** White status bar with dark icons. */
    fun makeStatusBarIconBlack(activity: Activity) {
        activity.window.statusBarColor = Color.WHITE
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars = true
    }

    /** Transparent status bar with white icons, over the expanded header image. */
    fun makeStatusBarTransparentWhite(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars = false
    }
}
