package com.app.veganbowls.utility

import android.app.Application
import com.google.firebase.FirebaseApp
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.squareup.picasso.Picasso

/**
 * Sets up what the screens read from their first line: the preferences store, the logger,
 * Firebase and Picasso.
 */
open class App : Application() {
    override fun onCreate() {
        super.onCreate()
        SharedPrefsHelper.init(this)
        // Logger prints nothing without an adapter; clearing first keeps one adapter per process.
        Logger.clearLogAdapters()
        Logger.addLogAdapter(AndroidLogAdapter())
        FirebaseApp.initializeApp(this)
        // Picasso.get() needs this instance, or the context from Picasso's start-up provider.
        try {
            Picasso.setSingletonInstance(Picasso.Builder(this).build())
        } catch (e: IllegalStateException) {
            // Already set earlier in this process.
        }
    }
}
