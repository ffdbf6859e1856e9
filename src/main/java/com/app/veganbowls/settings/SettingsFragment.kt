/*
 * Builds the settings screen and turns each tapped row into an action: opening another screen, a
 * web page, the mail or share sheet, the store, or signing out. onViewCreated wires it up in a
 * fixed order: init creates the view model, registers this fragment as the click listener on every
 * row and shows either the guest or the account rows, and only then does setUpObserver start
 * watching the sign-out result. Sign-out makes a round trip: onClick sends the request through the
 * view model, and the observer reacts to Running, Success or Failed. Both Success and Failed end
 * in signOutUser, which wipes the stored session and restarts the task.
 */
package com.app.veganbowls.settings

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.BuildConfig
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.authentication.SignInActivity
import com.app.veganbowls.databinding.FragmentSettingsBinding
import com.app.veganbowls.settings.account.AccountActivity
import com.app.veganbowls.settings.faq.FAQActivity
import com.app.veganbowls.settings.notification.NotificationPreferenceActivity
import com.app.veganbowls.settings.unit.UnitPreferenceActivity
import com.app.veganbowls.settings.viewmodel.SettingsViewModel
import com.app.veganbowls.splash.CompleteSignUp
import com.app.veganbowls.utility.BaseFragment
import com.app.veganbowls.utility.DialogUtil
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.openActivity
import com.app.veganbowls.utility.show
import com.orhanobut.logger.Logger

/**
 * Every row shares this fragment as its listener, so onClick tells the rows apart by view id.
 */
class SettingsFragment : BaseFragment(), View.OnClickListener {
    /**
     * Assigned in init, so any use before onViewCreated throws because the lateinit is not yet
     * set.
     */
    private lateinit var viewModel: SettingsViewModel
    /**
     * Its result callback opens the notification preferences with the granted flag, whatever the
     * answer.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Set in onCreateView and reused afterwards.
     */
    lateinit var mBinding: FragmentSettingsBinding

    companion object {
        /**
         * One static slot shared by every newInstance call; onDestroy clears it.
         */
        private var fragment: SettingsFragment? = null
        /**
         * Returns one cached instance across calls, or a new one when it was destroyed or while the
         * cached one is still added to another screen. Each call replaces its arguments with an
         * empty Bundle.
         */
        fun newInstance(): SettingsFragment {
            if (fragment == null || fragment!!.isAdded)
                fragment = SettingsFragment()
            val args = Bundle()
            fragment?.arguments = args
            return fragment!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache lets go of a destroyed fragment, so its old views and activity are not kept.
        if (fragment === this) fragment = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves attaching the root to the container that receives it.
        mBinding = FragmentSettingsBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init must run first because setUpObserver reads viewModel, which init assigns.
        init()
        setUpObserver()
    }

       fun init() {
        // Scoped to this fragment, so the same instance survives configuration changes while the
        // fragment lives.
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        mBinding.clAccountDetail.setOnClickListener(this)
        mBinding.clUnit.setOnClickListener(this)
        mBinding.clNotification.setOnClickListener(this)
        mBinding.clSignOut.setOnClickListener(this)
        mBinding.clSignIn.setOnClickListener(this)
       mBinding.clSubscription.setOnClickListener(this)

        mBinding.clFAQ.setOnClickListener(this)
        mBinding.clFeedback.setOnClickListener(this)
        mBinding.clVeganBowl.setOnClickListener(this)
        mBinding.clMedia.setOnClickListener(this)
        mBinding.clTerms.setOnClickListener(this)
        mBinding.clPrivacy.setOnClickListener(this)
        mBinding.clSubscription.setOnClickListener(this)
       mBinding.clApp.setOnClickListener(this)
       mBinding.clRate.setOnClickListener(this)

        // Runs on every view creation, so the visible rows match whatever user is stored at that
        // moment.
        setGuestUI()
        requestPermissionLauncher =
            registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { isGranted: Boolean ->
                startActivity(
                    Intent(requireContext(),NotificationPreferenceActivity::class.java)
                        .putExtra("isNotificationAllowed",isGranted))
            }
    }

    private fun setUpObserver() {
        // Tied to the view lifecycle, so updates stop once the view is destroyed and old views are
        // never touched.
        viewModel.signOutUser.observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(requireActivity(), it.msg)
                    signOutUser()
                }
                is NetworkStatus.Running -> {
                    Globals.showProgress(requireActivity())
                }
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    signOutUser()
                }
            }
        }
    }

    private fun signOutUser() {
        // Clears the stored user, the token and a flag kept under its own key, so the next screen
        // finds no session.
        SharedPrefsHelper.setUserDetails(null)
        SharedPrefsHelper.setAuthToken("")
        SharedPrefsHelper.setIntToPref("'isSubscribe", 0)
        // The host activity is finished first, and the new-task plus clear-task flags also drop
        // anything left in the back stack.
        requireActivity().finish()
        val intent =
            Intent(requireContext(), CompleteSignUp::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun setGuestUI() {
        // A null stored user is shown the same way as a guest, in the else branch below.
        if (SharedPrefsHelper.getUserDetails() != null) {
            val guestUser = SharedPrefsHelper.getUserDetails()!!.is_guest
            // For example, is_guest 1 shows sign-in and hides the account, subscription and
            // sign-out rows, while 0 or any other value shows the reverse.
            when (guestUser) {
                1 -> {
                    mBinding.clSignIn.show()
                    mBinding.tvGuestUser.show()
                    mBinding.tvAccount.hide()
                    mBinding.clAccountDetail.hide()
                    mBinding.clSubscription.hide()
                    mBinding.clSignOut.hide()


                }
                else -> {

                    mBinding.clSignIn.hide()
                    mBinding.tvGuestUser.hide()
                    mBinding.tvAccount.show()
                    mBinding.clAccountDetail.show()
                    mBinding.clSubscription.show()
                    mBinding.clSignOut.show()


                }
            }
        } else {
            mBinding.clSignIn.show()
            mBinding.tvGuestUser.show()
            mBinding.tvAccount.hide()
            mBinding.clAccountDetail.hide()
            mBinding.clSubscription.hide()
            mBinding.clSignOut.hide()
        }
    }

    private fun openMailbox() {
        Logger.e("Data123::${BuildConfig.VERSION_NAME} ${BuildConfig.VERSION_CODE}")
        // Reads the stored user three times; with no stored user, each value appears as the word
        // null in the text.
        val emailBody =
            "I am using an ${SharedPrefsHelper.getUserDetails()?.device_model} with Operating System ${
                SharedPrefsHelper.getUserDetails()?.os_version
            }. App Version ${
                SharedPrefsHelper.getUserDetails()?.build_version
            }."

        // Using SENDTO with a mailto URI limits the choice to apps that handle email, and the
        // address, subject and body come from the extras.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@studio.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Vegan Bowls: Android Support")
        intent.putExtra(Intent.EXTRA_TEXT, emailBody)
        // The chooser is titled with the app name.
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)))

    }

    private fun redirectToWeb(url: String) {
        val webPage: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webPage)
        // If no app can open the URL, the exception is caught and the tap does nothing.
        try {
            startActivity(intent)
        } catch (e: Exception) {
        }
    }
    private fun shareApp() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        // A plain-text SEND lets any sharing app take the subject and body.
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.text_app_share_subject)
        )
        sharingIntent.putExtra(
            Intent.EXTRA_TEXT,
            getString(R.string.text_app_share_body, requireActivity().packageName)
        )
        startActivity(sharingIntent)
    }
    /**
     * Tries the Play Store subscriptions page filtered to this package first, then the general
     * subscriptions page, and prints both stack traces if neither can be opened.
     */
    private fun openManageSubscriptions(context: Context) {
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://play.google.com/store/account/subscriptions?package=" + context.packageName)))
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions")))

            } catch (e1: ActivityNotFoundException) {
                e1.printStackTrace()

            }
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.clAccountDetail -> {
                startActivity(Intent(requireContext(), AccountActivity::class.java))

            }
            R.id.clUnit -> {
                startActivity(Intent(requireContext(), UnitPreferenceActivity::class.java))
            }
            R.id.clSignOut -> {
                // With no stored user the tap does nothing; otherwise the request is sent and its
                // result arrives through the observer set up in setUpObserver.
                if (SharedPrefsHelper.getUserDetails() != null) {
                    val jsonObject = HTTPMethods.getLogOutJSON( SharedPrefsHelper.getUserDetails()!!.access_token)
                    viewModel.signOutUser(jsonObject)
                }

            }
            R.id.clSignIn -> {

                requireActivity().openActivity(SignInActivity::class.java)
            }
            R.id.clFAQ -> {
                requireActivity().openActivity(FAQActivity::class.java)
            }
            R.id.clFeedback -> {
                openMailbox()
            }
            R.id.clVeganBowl->{
                redirectToWeb("https://recipes.example/")

            }
            R.id.clMedia -> {
                redirectToWeb("https://studio.example/")
            }
            R.id.clTerms -> {
                redirectToWeb("https://recipes.example/pages/terms-of-service-app")

            }
            R.id.clPrivacy -> {
                redirectToWeb("https://recipes.example/pages/privacy-policy-app")

            }
            R.id.clSubscription->{
                openManageSubscriptions(requireContext())

            }
            R.id.clApp->{
                shareApp()

            }
            R.id.clRate->{
                // Only a submit tap acts; the not-now callback is empty.
                DialogUtil().showRateDialog(requireContext(), object : DialogUtil.RateDialogInterface {
                    override fun onSubmitClick() {

                        try {
                            // The market scheme opens the store app on this package's page, and if
                            // no store app is installed the tap does nothing.
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=${requireActivity().packageName}")))
                        } catch (e: ActivityNotFoundException) {
                        }
                    }

                    override fun onNotNowClick() {
                    }

                })
            }
            R.id.clNotification -> {
                // The runtime permission request exists only from Android 13 on
                when {
                    // An already granted permission skips the request and opens the preferences
                    // with the flag set to true.
                    ContextCompat.checkSelfPermission(requireContext(), POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED -> {
                        startActivity(
                            Intent(requireContext(),NotificationPreferenceActivity::class.java)
                                .putExtra("isNotificationAllowed",true))
                    }
                    // Only Android 13 and later reach the prompt; the launcher's callback then
                    // opens the preferences with the user's answer.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                         requestPermissionLauncher.launch(POST_NOTIFICATIONS)

                    }
                    else -> {
                         startActivity(
                            Intent(requireContext(),NotificationPreferenceActivity::class.java)
                                .putExtra("isNotificationAllowed",true))
                    }
                }

            }
        }
    }

}
