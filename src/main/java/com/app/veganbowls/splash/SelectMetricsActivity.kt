/*
 * Lets the user choose metric or imperial units before sign-up. The choice lives in
 * isMetricSelected, which starts as metric, and tapping either option card switches its check icon
 * and background. Next saves the choice and an isUnitSelection flag to shared preferences, then
 * opens CompleteSignUp. onCreate must call init before setUpObserver, because the observer reads
 * viewModel and init creates it. The guest-user observer shows progress while a request runs and
 * shows a toast on failure; on success it saves the user and auth token and restarts the task at
 * the dashboard.
 */
package com.app.veganbowls.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.BuildConfig
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.authentication.viewmodel.SignInViewModel
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.databinding.ActivitySelectMetricsBinding
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.utility.CommonMethods
import com.app.veganbowls.utility.ConstantEnum
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.makeStatusBarTransparent
import com.app.veganbowls.utility.openActivity

class SelectMetricsActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var mBinding: ActivitySelectMetricsBinding
    private lateinit var viewModel: SignInViewModel
    /**
     * Starts true, so pressing Next without tapping either card stores the metric unit; only the
     * two theme methods change it.
     */
    var isMetricSelected = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivitySelectMetricsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        init()
        setUpObserver()


    }

    private fun init() {
        CommonMethods.firebaseToken(applicationContext)
        makeStatusBarTransparent()
        // Scoped to this activity, so the same SignInViewModel instance is kept across
        // configuration changes.
        viewModel = ViewModelProvider(this)[SignInViewModel::class.java]
        // All three taps go through onClick below, which switches on the view id.
        mBinding.clImperial.setOnClickListener(this)
        mBinding.clMetric.setOnClickListener(this)
        mBinding.tvNext.setOnClickListener(this)
    }

    private fun setUpObserver() {
        viewModel.guestUser.observe(this) {
            when (it) {
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    // The user details are saved before the token and before leaving, so the
                    // dashboard can read both from preferences.
                    SharedPrefsHelper.setUserDetails(it.data as SignUpDataModel?)
                    SharedPrefsHelper.setAuthToken(it.data!!.access_token)
                    finish()
                    val intent = Intent(this, DashboardActivity::class.java)
                    // NEW_TASK with CLEAR_TASK drops every activity in the current task, so
                    // pressing back from the dashboard cannot return to this screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }

                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this, it.msg)
                }

                is NetworkStatus.Running -> {
                   Globals.showProgress(this)
                }
            }

        }
    }

    /**
     * Mirror image of changeImperialButtonTheme: each method sets the flag, shows its own check
     * icon and gives its label the rounded selected background, while hiding the other icon and
     * giving the other label the unselected background.
     */
    private fun changeMetricButtonTheme() {
        isMetricSelected = true
        mBinding.ivMetricCheck.visibility = View.VISIBLE
        mBinding.tvMetric.background = ContextCompat.getDrawable(this, R.drawable.ic_rounded_metrics_bg)
        mBinding.ivImperialCheck.visibility = View.GONE
        mBinding.tvImperial.background = ContextCompat.getDrawable(this, R.drawable.ic_unselected_metric_bg)


    }

    private fun changeImperialButtonTheme() {
        isMetricSelected = false
        mBinding.ivMetricCheck.visibility = View.GONE
        mBinding.tvMetric.background = ContextCompat.getDrawable(this, R.drawable.ic_unselected_metric_bg)
        mBinding.ivImperialCheck.visibility = View.VISIBLE
        mBinding.tvImperial.background = ContextCompat.getDrawable(this, R.drawable.ic_rounded_metrics_bg)
    }

    override fun onClick(v: View?) {
        // A null view or an unrecognised id matches no branch and does nothing.
        when(v?.id) {
            R.id.clMetric -> changeMetricButtonTheme()
            R.id.clImperial -> changeImperialButtonTheme()
            R.id.tvNext -> onNextClick()
        }
    }

    private fun onNextClick() {
        // SplashActivity reads isUnitSelection, so a later launch without saved user details goes
        // straight to CompleteSignUp instead of onboarding.
        SharedPrefsHelper.setBooleanToPref("isUnitSelection", true)
        // Unit holds the enum id as a string, so readers must parse it back; getGuestUser calls
        // toInt on it.
        if (isMetricSelected) SharedPrefsHelper.setStringToPref("Unit", ConstantEnum.UnitPreference.Metric.id.toString())
        else SharedPrefsHelper.setStringToPref("Unit", ConstantEnum.UnitPreference.Imperial.id.toString())
        openActivity(CompleteSignUp::class.java)
    }

    private fun getGuestUser() {
        val json = HTTPMethods.getGuestUserJSON("${Build.MANUFACTURER} ${Build.MODEL}", Build.VERSION.RELEASE, BuildConfig.VERSION_NAME, SharedPrefsHelper.getFCMToken()!!, 2, SharedPrefsHelper.getStringFromPref("Unit").toInt(),"", "")
        viewModel.guestUserData(json)
    }
}
