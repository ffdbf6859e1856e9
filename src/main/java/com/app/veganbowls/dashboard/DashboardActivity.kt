package com.app.veganbowls.dashboard

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.app.veganbowls.R
import com.app.veganbowls.databinding.ActivityDashboardBinding
import com.app.veganbowls.favorite.FavoriteFragment
import com.app.veganbowls.home.GuideDetailsFragment
import com.app.veganbowls.home.HomeFragment
import com.app.veganbowls.recipe.RecipeDetailsFragment
import com.app.veganbowls.recipe.RecipeFragment
import com.app.veganbowls.settings.SettingsFragment
import com.app.veganbowls.shopping.ShoppingListFragment
import com.app.veganbowls.subscription.SubscriptionActivity
import com.app.veganbowls.utility.DialogUtil
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.openActivity

/**
 * Hosts the five tabs of the bottom navigation in R.id.container. fragmentList is the way back:
 * a screen lists itself (or the "see all" screen it opens) before addFragment shows the next one,
 * and setFragment shows the last one listed, or the selected tab's own screen when none is left.
 */
class DashboardActivity : AppCompatActivity() {

    lateinit var mBinding: ActivityDashboardBinding
    var fragmentList: ArrayList<Fragment> = arrayListOf()
    private var currentFragment: Fragment? = null
    private var isRateAsked = false
    private var subscribeState = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        subscribeState = SharedPrefsHelper.getIntFromPref("'isSubscribe")
        // A tab starts its own way back.
        mBinding.bottomNav.setOnItemSelectedListener {
            fragmentList.clear()
            addFragment(tabFragment(it.itemId))
            true
        }
        addFragment(HomeFragment.newInstance())
    }

    private fun tabFragment(itemId: Int): Fragment = when (itemId) {
        R.id.navigation_recipes -> RecipeFragment.newInstance()
        R.id.navigation_shopping -> ShoppingListFragment.newInstance()
        R.id.navigation_favorites -> FavoriteFragment.newInstance()
        R.id.navigation_settings -> SettingsFragment.newInstance()
        else -> HomeFragment.newInstance()
    }

    fun addFragment(fragment: Fragment) {
        currentFragment = fragment
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /**
     * Back from a detail or "see all" screen. A "see all" screen is listed itself, so it is
     * dropped from the list before the last entry is taken.
     */
    fun setFragment() {
        fragmentList.remove(currentFragment)
        addFragment(fragmentList.removeLastOrNull() ?: tabFragment(mBinding.bottomNav.selectedItemId))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (fragmentList.isEmpty()) super.onBackPressed() else setFragment()
    }

    /**
     * Opens, once, the recipe or guide that SplashActivity passed from a link. A premium one
     * needs a subscription.
     */
    fun handleData() {
        val recipeId = intent.getStringExtra("recipeId")
        val guideId = intent.getStringExtra("guideId")
        if (recipeId == null && guideId == null) return
        intent.removeExtra("recipeId")
        intent.removeExtra("guideId")
        if (intent.getStringExtra("isPremium") == "1" &&
            SharedPrefsHelper.getIntFromPref("'isSubscribe") != "1"
        ) {
            openActivity(SubscriptionActivity::class.java)
        } else {
            currentFragment?.let { fragmentList.add(it) }
            addFragment(
                if (recipeId != null) RecipeDetailsFragment.newInstance(recipeId)
                else GuideDetailsFragment.newInstance(guideId!!)
            )
        }
    }

    /**
     * Redraws the shown screen when the stored subscription state has changed, so its premium
     * locks follow it.
     */
    fun refreshData() {
        val state = SharedPrefsHelper.getIntFromPref("'isSubscribe")
        if (state == subscribeState) return
        subscribeState = state
        val fragment = currentFragment?.takeIf { it.view != null }
        when (fragment) {
            is HomeFragment -> fragment.refreshList()
            is RecipeFragment -> fragment.updateData()
            is ShoppingListFragment -> fragment.refreshListForSubscription()
            is FavoriteFragment -> fragment.refreshList()
        }
    }

    /**
     * Asks on every fifth launch, once per dashboard: "Yes" leads to the rate dialog, "No" to
     * DialogUtil's feedback mail.
     */
    fun showRateDialog() {
        val launchCount = SharedPrefsHelper.getIntFromPref("launch_count").toInt()
        if (isRateAsked || launchCount == 0 || launchCount % 5 != 0) return
        isRateAsked = true
        DialogUtil().showFeedBackDialog(this, object : DialogUtil.FeedBackInterface {
            override fun onYesClick() {
                DialogUtil().showRateDialog(this@DashboardActivity, object : DialogUtil.RateDialogInterface {
                    override fun onSubmitClick() {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                        } catch (e: ActivityNotFoundException) {
                        }
                    }

                    override fun onNotNowClick() {
                    }
                })
            }

            override fun onNotClick() {
            }
        })
    }
}
