package com.app.veganbowls.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.api.ApiClient
import com.app.veganbowls.api.ApiInterface
import com.app.veganbowls.dashboard.DashboardActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The home and favourites tests' dashboard, its shown screen and lists, and a read of the server. */
object Dash {
    /** Destroy it after the test: the tab fragments are cached. */
    fun open(intent: Intent? = null): ActivityController<DashboardActivity> {
        TestSupport.server
        return Robolectric.buildActivity(DashboardActivity::class.java, intent).setup()
    }

    fun shown(c: ActivityController<DashboardActivity>): Fragment =
        c.get().supportFragmentManager.findFragmentById(R.id.container)!!

    fun text(root: View, id: Int) = root.findViewById<TextView>(id)?.text?.toString() ?: ""

    /** The RecyclerView [id] under [root], laid out so that its rows exist. */
    fun list(root: View, id: Int): RecyclerView = root.findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 2000, measuredHeight)
    }

    fun count(root: View, id: Int) = list(root, id).adapter?.itemCount ?: 0

    fun row(root: View, id: Int, position: Int): View = list(root, id).findViewHolderForAdapterPosition(position)!!.itemView

    /** Clicks [view] and returns the intent of the activity it starts. */
    fun started(c: ActivityController<DashboardActivity>, view: View): Intent {
        view.performClick()
        TestSupport.waitFor { shadowOf(c.get()).peekNextStartedActivity() != null }
        return shadowOf(c.get()).nextStartedActivity
    }

    fun <T> call(request: suspend ApiInterface.() -> retrofit2.Response<T>): T? =
        runBlocking { ApiClient.apiClient(RuntimeEnvironment.getApplication()).request().body() }
}
