package com.app.veganbowls.utility

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging

object CommonMethods {
    /**
     * Fetches this install's messaging token and stores it; the user requests send it as
     * device_token (SharedPrefsHelper.getFCMToken).
     */
    fun firebaseToken(context: Context) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) SharedPrefsHelper.setFCMToken(task.result)
        }
    }
}
