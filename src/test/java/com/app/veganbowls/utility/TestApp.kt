package com.app.veganbowls.utility

import androidx.lifecycle.ViewModelProvider

/**
 * Robolectric's test Application (found by its name, "Test" + App): each test gets a new
 * Application, but lifecycle's AndroidViewModelFactory keeps the first one in a static field, so
 * view models would hold a stale Application. Forget it before each test's app starts.
 */
class TestApp : App() {
    override fun onCreate() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
