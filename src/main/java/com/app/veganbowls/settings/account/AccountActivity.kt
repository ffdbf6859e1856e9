/*
 * Shows the signed-in account's email and leads to editing the email or password or to deleting
 * the account. onCreate inflates the binding and calls init, which sets the click handlers and
 * subscribes once to the view model's delete-user updates. The email and password rows are filled
 * in onResume from SharedPrefsHelper, so they are redrawn each time the screen comes back into
 * view. Deleting goes through a dialog that returns its password field; deleteUser builds a JSON
 * body from that field and hands it to the view model, and the observer's Running, Success and
 * Failed branches drive the progress indicator, the clearing of stored session values and the
 * restart at OnBoardingActivity.
 */
package com.app.veganbowls.settings.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.ActivityAccountBinding
import com.app.veganbowls.settings.viewmodel.SettingsViewModel
import com.app.veganbowls.splash.OnBoardingActivity
import com.app.veganbowls.utility.DialogUtil
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.UtilsValidation
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.show

class AccountActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var viewModel: SettingsViewModel

    lateinit var mBinding: ActivityAccountBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityAccountBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        init()
    }

    private fun init() {
        // The provider is scoped to this activity, so the same SettingsViewModel instance is kept
        // across configuration changes.
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        mBinding.apply {
            clEmail.setOnClickListener(this@AccountActivity)
            clPassword.setOnClickListener(this@AccountActivity)
            clAccountDelete.setOnClickListener(this@AccountActivity)
            header.ivBack.setOnClickListener(this@AccountActivity)
            header.tvTitle.text = getString(R.string.text_account_detail)
            // The shared header's save action is hidden because this screen has nothing to save.
            header.tvSave.visibility = View.GONE
        }
        setUpObserver()
    }

    private fun setUpObserver() {
        // The activity is the lifecycle owner, so updates are delivered only while it is at least
        // started, and the observer is removed when it is destroyed.
        viewModel.deleteUser().observe(this) { it ->
            when (it) {
                is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }

                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    // On success the stored unit flag, user details, subscription value and auth
                    // token are reset before the user is sent to onboarding.
                    SharedPrefsHelper.setBooleanToPref("isUnitSelection", false)
                    SharedPrefsHelper.setUserDetails(null)
                    SharedPrefsHelper.setIntToPref("'isSubscribe", 0)
                    SharedPrefsHelper.setAuthToken("")
                    val intent = Intent(this, OnBoardingActivity::class.java)
                    // NEW_TASK combined with CLEAR_TASK empties the back stack, so pressing back
                    // cannot return to the account screens after deletion.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }

                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this, it.msg)
                }
            }
        }
    }

    private fun setUI() {
        mBinding.apply {
            val userDetails = SharedPrefsHelper.getUserDetails()
            // If no user details are stored, both the email text and the password row's visibility
            // stay as they are.
            userDetails?.let {
                tvEmail.text = it.email
                if (it.user_login_type == 2) {
                    clPassword.hide()
                } else {
                    clPassword.show()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        v?.run {
            when (id) {
                R.id.clEmail -> {
                    // Both rows open the same AccountDetailActivity, and the "FROM" extra carries
                    // the localized label of the tapped row.
                    startActivity(
                        Intent(this@AccountActivity, AccountDetailActivity::class.java).putExtra(
                            "FROM",
                            getString(R.string.text_email)
                        )
                    )
                }
                R.id.ivBack -> {
                    onBackPressed()
                }
                R.id.clPassword -> {
                    startActivity(
                        Intent(this@AccountActivity, AccountDetailActivity::class.java).putExtra(
                            "FROM",
                            getString(R.string.text_password)
                        )
                    )
                }
                R.id.clAccountDelete -> {
                    DialogUtil().openDeleteDialog(this@AccountActivity, object : DialogUtil.DeleteDialogInterface {
                        override fun onDelete(etPassword: AppCompatEditText) {
                            // Login type 2 accounts have no password, so they are deleted without one
                            if (!UtilsValidation.validateEmptyEditText(etPassword) && SharedPrefsHelper.getUserDetails()!!.user_login_type != 2) {
                                deleteUser(etPassword)
                                etPassword.setText("")
                            } else if (SharedPrefsHelper.getUserDetails()!!.user_login_type == 2) {
                                deleteUser(etPassword)
                            }
                        }

                        override fun onCancel() {

                        }
                    })
                }
            }
        }
    }

      fun deleteUser(etPassword: AppCompatEditText) {
        // The password is trimmed before it goes into the body, and for login type 2 it may be
        // empty.
        val deleteJSON = HTTPMethods.deleteUserJSON(etPassword.text.toString().trim())
        viewModel.deleteUser(deleteJSON)
    }

    override fun onResume() {
        super.onResume()
        setUI()
    }
}
