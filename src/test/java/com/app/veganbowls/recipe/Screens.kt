package com.app.veganbowls.recipe

import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.api.ApiClient
import com.app.veganbowls.api.ApiInterface
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.model.BaseResponse
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import retrofit2.Response

/** The recipe and shopping tests' way onto a dashboard tab, and a read of the server through the app's API layer. */
object Screens {
    /** The dashboard with [tab] chosen in the bottom nav. Destroy it after the test: the tab fragments are cached. */
    fun dashboard(tab: Int): ActivityController<DashboardActivity> =
        Robolectric.buildActivity(DashboardActivity::class.java).setup().also {
            it.get().mBinding.bottomNav.selectedItemId = tab
            TestSupport.waitFor { it.get().supportFragmentManager.findFragmentById(R.id.container)?.view != null }
        }

    /** The data of a request that must succeed (null for the requests that return none). */
    @Suppress("UNCHECKED_CAST")
    fun <T> call(request: suspend ApiInterface.() -> Response<BaseResponse<T>>): T =
        runBlocking { ApiClient.apiClient(RuntimeEnvironment.getApplication()).request().body()!!.data as T }
}
