/*
 * Lets the user pick imperial or metric units, showing a check mark beside the chosen one and
 * sending the choice to the server through SettingsViewModel. The starting choice comes from the
 * user details held in SharedPrefsHelper. A tap updates the check marks and the unitPreference
 * field at once, then sends the request. The observer set up in onCreate waits for the result: on
 * success the stored user details are rewritten with the new unit, and on failure the field and
 * check marks are reset from the stored details, so storage changes only after the server accepts
 * the choice.
 */
package com.app.veganbowls.settings.unit

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.ActivityUnitPreferenceBinding
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.settings.viewmodel.SettingsViewModel
import com.app.veganbowls.utility.ConstantEnum
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper

class UnitPreferenceActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var mBinding: ActivityUnitPreferenceBinding
    /**
     * Current choice shown on screen. It can run ahead of the stored value while a request is
     * pending, and setData copies it into storage on success.
     */
    private var unitPreference: Int = 0
    private lateinit var viewModel: SettingsViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityUnitPreferenceBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // init must run before setObserver, because it assigns the lateinit viewModel that
        // setObserver reads.
        init()
        setObserver()
    }

    private fun init() {
        // The !! throws if no user details are stored, so this screen expects them to have been
        // saved beforehand.
        unitPreference = SharedPrefsHelper.getUserDetails()!!.unit_preference
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        mBinding.header.tvTitle.text = getString(R.string.text_unit_preference)
        mBinding.tvImperial.setOnClickListener(this)
        mBinding.tvMetric.setOnClickListener(this)
        mBinding.header.ivBack.setOnClickListener(this)
        setUIData()
    }

    /**
     * Shows exactly one check mark; if unitPreference matches neither id, both views are left as
     * they are.
     */
    private fun setUIData() {
        if (unitPreference == ConstantEnum.UnitPreference.Imperial.id) {
            mBinding.ivCheckImperial.visibility = View.VISIBLE
            mBinding.ivCheckMetric.visibility = View.GONE
        } else if (unitPreference == ConstantEnum.UnitPreference.Metric.id) {
            mBinding.ivCheckMetric.visibility = View.VISIBLE
            mBinding.ivCheckImperial.visibility = View.GONE
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.tvImperial -> {
                mBinding.ivCheckImperial.visibility = View.VISIBLE
                mBinding.ivCheckMetric.visibility = View.GONE
                // Check marks and the field change before the server answers; the Failed branch of
                // the observer undoes this.
                unitPreference = ConstantEnum.UnitPreference.Imperial.id
                setUnitPreference(ConstantEnum.UnitPreference.Imperial.id)
            }
            R.id.tvMetric -> {
                mBinding.ivCheckMetric.visibility = View.VISIBLE
                mBinding.ivCheckImperial.visibility = View.GONE
                unitPreference = ConstantEnum.UnitPreference.Metric.id
                setUnitPreference(ConstantEnum.UnitPreference.Metric.id)
            }
        }
    }


    private fun setUnitPreference(unitPreference: Int) {
        val jsonObject = HTTPMethods.setUnitPreferenceJSON(unitPreference)
        viewModel.updateUnitPreference(jsonObject)
    }


    /**
     * Builds a new SignUpDataModel from the stored user details, swapping in only the on-screen
     * unitPreference, and saves it back. Each getUserDetails()!! call throws if the details have
     * been cleared.
     */
    private fun setData() {
        val user_id = SharedPrefsHelper.getUserDetails()!!.user_id
        val email = SharedPrefsHelper.getUserDetails()!!.email
        val unit_preference = unitPreference
        val user_role = SharedPrefsHelper.getUserDetails()!!.user_role
        val device_model = SharedPrefsHelper.getUserDetails()!!.device_model
        val os_version = SharedPrefsHelper.getUserDetails()!!.os_version
        val build_version = SharedPrefsHelper.getUserDetails()!!.build_version
        val device_token = SharedPrefsHelper.getUserDetails()!!.device_token
        val platform_type = SharedPrefsHelper.getUserDetails()!!.platform_type
        val access_token = SharedPrefsHelper.getUserDetails()!!.access_token
        val google_client_id = SharedPrefsHelper.getUserDetails()!!.google_client_id
        val apple_client_id = SharedPrefsHelper.getUserDetails()!!.apple_client_id
        val is_guest = SharedPrefsHelper.getUserDetails()!!.is_guest
        val userNotificationPreference =
            SharedPrefsHelper.getUserDetails()!!.userNotificationPreference
        val user_login_type = SharedPrefsHelper.getUserDetails()!!.user_login_type
        val signUpDataModel = SignUpDataModel(
            user_id = user_id,
            email = email,
            unit_preference = unit_preference,
            user_role = user_role,
            device_model = device_model,
            os_version = os_version,
            build_version = build_version,
            device_token = device_token,
            platform_type = platform_type,
            access_token = access_token,
            google_client_id = google_client_id,
            apple_client_id = apple_client_id,
            is_guest = is_guest,
            userNotificationPreference = userNotificationPreference,
            user_login_type = user_login_type
        )
        SharedPrefsHelper.setUserDetails(signUpDataModel)
    }

    private fun setObserver() {
        viewModel.updateUnitPreference().observe(this) {
            when (it) {
                is NetworkStatus.Success -> {
                    setData()
                }
                is NetworkStatus.Failed -> {
                    Globals.showToast(this, it.msg)
                    // Reverts to the last stored unit, which setData has not overwritten because
                    // the request failed, and redraws the check marks.
                    unitPreference = SharedPrefsHelper.getUserDetails()!!.unit_preference
                    setUIData()
                }
                is NetworkStatus.Running -> {

                }
            }
        }
    }
}
