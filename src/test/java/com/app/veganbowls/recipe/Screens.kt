package com.app.veganbowls.recipe

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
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

    fun shown(c: ActivityController<DashboardActivity>): Fragment =
        c.get().supportFragmentManager.findFragmentById(R.id.container)!!

    /** The RecyclerView [id] under [root], laid out so that its rows exist. */
    fun list(root: View, id: Int): RecyclerView = root.findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 1080, measuredHeight)
    }

    fun row(root: View, id: Int, position: Int): View = list(root, id).findViewHolderForAdapterPosition(position)!!.itemView

    /** The data of a request that must succeed (null for the requests that return none). */
    @Suppress("UNCHECKED_CAST")
    fun <T> call(request: suspend ApiInterface.() -> Response<BaseResponse<T>>): T =
        runBlocking { ApiClient.apiClient(RuntimeEnvironment.getApplication()).request().body()!!.data as T }
}
