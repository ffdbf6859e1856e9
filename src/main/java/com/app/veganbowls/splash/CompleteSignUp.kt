/*
 * Offers four ways forward from this screen: open the email sign-up screen, open the sign-in
 * screen, sign in with Google, or continue as a guest. The Google path starts the Google account
 * picker, reads the account from the returned intent in onActivityResult and sends its email and
 * id to SignInViewModel.socialLogin. The guest path sends device details to guestUserData. Both
 * requests report back through observers set up in onCreate, which show progress while running and
 * toast the message on failure. On success they store the returned user and token and open
 * DashboardActivity as a fresh task.
 */
package com.app.veganbowls.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.BuildConfig
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.authentication.SignInActivity
import com.app.veganbowls.authentication.SignUpActivity
import com.app.veganbowls.authentication.viewmodel.SignInViewModel
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.databinding.ActivityCompleteSignUpBinding
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.utility.CommonMethods
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.makeStatusBarTransparent
import com.app.veganbowls.utility.openActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.orhanobut.logger.Logger

class CompleteSignUp : AppCompatActivity(), View.OnClickListener {

    lateinit var mGoogleSignInClient: GoogleSignInClient
    lateinit var gso: GoogleSignInOptions
    lateinit var mBinding: ActivityCompleteSignUpBinding

    private lateinit var viewModel: SignInViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityCompleteSignUpBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        init()
        // setUpObserver follows init because it reads the lateinit viewModel assigned there.
        setUpObserver()
    }

    private fun init() {
        CommonMethods.firebaseToken(applicationContext)
        makeStatusBarTransparent(this)
        // Requesting email is needed because loginSocialUser sends account.email to the server.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        viewModel = ViewModelProvider(this)[SignInViewModel::class.java]
        mBinding.clEmail.setOnClickListener(this)
        mBinding.clGoogle.setOnClickListener(this)
        mBinding.clBrowseUser.setOnClickListener(this)
        mBinding.tvSignIn.setOnClickListener(this)
        mBinding.clMain.setBackgroundResource(R.drawable.ic_signup_bg)
    }

    private fun setUpObserver() {
        viewModel.guestUser.observe(this) {
            when (it) {
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    // User details are saved before the token is read from it.data. The !! throws
                    // if the success result carries no data.
                    SharedPrefsHelper.setUserDetails(it.data as SignUpDataModel?)
                    SharedPrefsHelper.setAuthToken(it.data!!.access_token)
                    // finish together with NEW_TASK | CLEAR_TASK removes this screen and
                    // everything under it from the back stack, so Back from the dashboard does not
                    // return here.
                    finish()
                    val intent = Intent(this, DashboardActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
                is NetworkStatus.Running -> {
                    // Running shows the progress dialog that both the Success and Failed branches
                    // hide.
                    Globals.showProgress(this)
                }
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this,it.msg)
                }
            }
        }

        viewModel.socialLoginData().observe(this) {
            when (it) {
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    SharedPrefsHelper.setUserDetails(it.data as SignUpDataModel?)
                    SharedPrefsHelper.setAuthToken(it.data!!.access_token)
                    finish()
                    val intent = Intent(this, DashboardActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
                is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this,it.msg)
                }
            }
        }
    }


    /**
     * Guest sign-up sends the device manufacturer and model, the OS release and the app version
     * name, along with the stored FCM token and unit.
     */
    private fun getGuestUser() {
        // The !! on getFCMToken throws if no token has been stored yet, and toInt throws
        // NumberFormatException unless the "Unit" preference holds a whole number.
        val jsonObject = HTTPMethods.getGuestUserJSON(
            deviceModel = Build.MANUFACTURER + " " + Build.MODEL,
            osVersion = Build.VERSION.RELEASE,
            buildVersion = BuildConfig.VERSION_NAME,
            deviceToken = SharedPrefsHelper.getFCMToken()!!,
            platformType = 2,
            unit = SharedPrefsHelper.getStringFromPref("Unit").toInt(),
            "",
            ""
        )
        viewModel.guestUserData(jsonObject)
    }

    private fun loginSocialUser(email: String, googleClientId: String) {
        // The email is trimmed, the Google account id goes in google_client_id, and
        // apple_client_id is sent empty.
        val jsonObject = HTTPMethods.socialAuthJSON(
            userEmail = email.trim(),
            unit_preference = SharedPrefsHelper.getStringFromPref("Unit").toInt(),
            deviceModel = Build.MANUFACTURER + " " + Build.MODEL,
            osVersion = Build.VERSION.RELEASE,
            buildVersion = BuildConfig.VERSION_NAME,
            deviceToken = SharedPrefsHelper.getFCMToken()!!,
            platformType = 2,
            google_client_id = googleClientId,
            apple_client_id = "",
            user_login_type = 1,
            access_token = SharedPrefsHelper.getAccessToken().toString(),
            user_role = 2
        )
        viewModel.socialLogin(jsonObject)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 must match the request code passed to startActivityForResult in googleSignIn;
        // results with other codes are ignored here.
        if (requestCode == 101) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult rethrows a failed sign-in, including the user cancelling the picker,
                // as ApiException, which the catch turns into a toast.
                val account: GoogleSignInAccount = task.getResult(ApiException::class.java)
                googleLoginApiCall(account)
            } catch (e: ApiException) {
                e.printStackTrace()
                Globals.showToast(this, getString(R.string.error_google_sign_in))
            }
        }
    }

    private fun googleLoginApiCall(account: GoogleSignInAccount) {
        Logger.e("accountEmail::" + account.email)
        // A null email or id turns into the text "null" through toString before it is sent.
        loginSocialUser(account.email.toString(), account.id.toString())
        // Signing out of the Google client right after the request is built clears the remembered
        // account, so the next Google tap shows the account picker again. This only touches the
        // Google client, not the stored user details.
        signOut()
    }

    private fun signOut() {
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(
                this
            ) { }
    }

    private fun googleSignIn() {
        val signInIntent: Intent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, 101)
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.clEmail -> openActivity(SignUpActivity::class.java)
            R.id.clGoogle -> googleSignIn()
            R.id.clBrowseUser -> getGuestUser()
            R.id.tvSignIn -> {
                openActivity(SignInActivity::class.java)
            }
        }
    }

}
