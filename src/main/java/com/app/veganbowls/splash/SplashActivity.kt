/*
 * Splash screen that counts launches and then chooses the next screen. If the app was opened with
 * a data URI and a user is saved, it resolves the URI through Firebase Dynamic Links and opens the
 * dashboard on the recipe or guide the link names. Otherwise it falls back to
 * redirectToNextScreen. That method picks the dashboard for a saved user, CompleteSignUp once a
 * unit has been chosen, and onboarding otherwise, then opens the screen after a three-second delay
 * on the main looper. newActivity finishes the splash, so it does not stay behind the next screen.
 */
package com.app.veganbowls.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.databinding.ActivitySplashBinding
import com.app.veganbowls.utility.SharedPrefsHelper
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.orhanobut.logger.Logger

class SplashActivity : AppCompatActivity() {

    lateinit var mBinding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        init()
    }

    private fun init() {
        // Reads launch_count, adds one and writes it back each time onCreate runs.
        var launchCount = ( SharedPrefsHelper.getIntFromPref("launch_count").toInt())
        SharedPrefsHelper.setIntToPref("launch_count", launchCount + 1)
        // Only a launch that carries a data URI, such as a tapped link, tries dynamic-link
        // resolution; a plain launch goes straight to the timed redirect.
        if (intent.data == null) redirectToNextScreen()
        else getDynamicLink()
    }
    private fun getDynamicLink() {
        // Links are followed only for a signed-in user; without saved details the link is ignored
        // and the normal redirect runs.
        if (SharedPrefsHelper.getUserDetails() != null) {
            FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this) { pendingDynamicLinkData ->
                    if (pendingDynamicLinkData != null && SharedPrefsHelper.getUserDetails() != null) {
                        val deepLink: Uri? = pendingDynamicLinkData.link
                        Log.d("deepLinkUrl::", deepLink.toString())
                        if (intent.data != null) {
                            // Two link shapes are handled: a wrapped form, where the target URL
                            // sits in a link query parameter, and a direct form, where recipeId or
                            // guideId sits on the deep link itself.
                            val link: String? = deepLink!!.getQueryParameter("link")
                            if (link != null) {
                                val uriData = Uri.parse(link.toString())
                                if (uriData != null) {
                                    // recipeId takes precedence over guideId, and the last path
                                    // segment is passed as isPremium, defaulting to "0" when the
                                    // path is empty. For example, /recipe/1?recipeId=42 sends
                                    // recipeId 42 with isPremium 1.
                                    if (uriData.getQueryParameter("recipeId") != null) {
                                        val intent = Intent(this, DashboardActivity::class.java)
                                        intent.putExtra("recipeId", uriData.getQueryParameter("recipeId"))
                                        intent.putExtra("isPremium", uriData.lastPathSegment ?: "0")
                                        // CLEAR_TOP with NEW_TASK brings an existing dashboard in
                                        // the task to the front and clears the activities above
                                        // it.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        startActivity(intent)

                                    } else if (uriData.getQueryParameter("guideId") != null) {
                                        val intent = Intent(this, DashboardActivity::class.java)
                                        intent.putExtra("guideId", uriData.getQueryParameter("guideId"))
                                        intent.putExtra("isPremium", uriData.lastPathSegment ?: "0")
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        startActivity(intent)
                                    } else redirectToNextScreen()
                                }
                            } else {
                                // Same precedence as the wrapped form: recipeId first, then
                                // guideId, with param tracking which extra key to send.
                                var id: String? = deepLink.getQueryParameter("recipeId")
                                var isPremium: String? = deepLink.lastPathSegment ?: "0"
                                var param  = "recipeId"
                                if (id == null) {
                                    id = deepLink.getQueryParameter("guideId")
                                    param = "guideId"
                                }
                                if (id != null) {
                                    val intent = Intent(this, DashboardActivity::class.java)
                                    intent.putExtra(param, id)
                                    intent.putExtra("isPremium", isPremium)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                } else redirectToNextScreen()
                            }
                        }
                    } else if (pendingDynamicLinkData == null) {
                        redirectToNextScreen()
                    }
                }
                .addOnFailureListener(this) { e -> Logger.e("DynamicLinkFailure::" + e.message); redirectToNextScreen() }
        } else {
            redirectToNextScreen()
        }
    }

    private fun redirectToNextScreen() {
        // Order matters: a saved user goes to the dashboard even when isUnitSelection is also set.
        when {
            SharedPrefsHelper.getUserDetails() != null -> {
                redirectActivity(DashboardActivity::class.java)
            }
            SharedPrefsHelper.getBooleanFromPref("isUnitSelection") -> {
                redirectActivity(CompleteSignUp::class.java)
            }
            else -> {
                redirectActivity(OnBoardingActivity::class.java)
            }
        }
    }

    private fun redirectActivity(activity: Class<*>) {
        // The 3000 ms delay keeps the splash visible before the next screen opens.
        Handler(Looper.getMainLooper()).postDelayed({
            newActivity(activity)
        }, 3000)
    }

    private fun newActivity(activity: Class<*>) {
        val intent = Intent(this, activity)
        // flags is assigned first and CLEAR_TOP is added afterwards, so both flags end up set.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // finish removes the splash, so pressing back from the next screen does not return here.
        finish()
    }
}
