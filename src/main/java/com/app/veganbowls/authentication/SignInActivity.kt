/*
 * Runs the sign-in screen, which has two routes to a session: an email and password form, and a
 * Google account picked through GoogleSignInClient. Form input is checked locally by isValid, then
 * built into a JSON body and passed to SignInViewModel.loginUser. A Google result arrives in
 * onActivityResult and goes to SignInViewModel.socialLogin. setUpObserver watches both view model
 * streams the same way: progress on Running, a toast on Failed, and on Success the user and token
 * are saved to SharedPrefsHelper before the dashboard opens as a fresh task. The text watchers,
 * focus listener and click handlers all rewrite the same field backgrounds and error labels, so
 * the order of those calls decides what the user finally sees.
 */
package com.app.veganbowls.authentication

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.app.veganbowls.BuildConfig
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.authentication.viewmodel.SignInViewModel
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.databinding.ActivitySignInBinding
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.utility.CommonMethods
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.UtilsValidation
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.openActivity
import com.app.veganbowls.utility.show
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.orhanobut.logger.Logger

/**
 * Acts as the click and focus listener for its own views, so onClick and onFocusChange route on
 * view ids.
 */
class SignInActivity : AppCompatActivity(), View.OnClickListener, View.OnFocusChangeListener {
    private lateinit var viewModel: SignInViewModel
    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Shared by init, which builds the client from it, and needs no later changes.
     */
    lateinit var gso: GoogleSignInOptions
    lateinit var mBinding: ActivitySignInBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding= ActivitySignInBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // init must run before setUpObserver because it assigns the lateinit viewModel that the
        // observers read.
        init()
        setUpObserver()

        CommonMethods.firebaseToken(applicationContext)
    }

    private fun init() {
        //Initialize the google login
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        // Scoped to this activity, so the view model and its LiveData outlive configuration
        // changes.
        viewModel = ViewModelProvider(this)[SignInViewModel::class.java]
        mBinding.etEmail.setOnClickListener(this)
        mBinding.etPassword.setOnClickListener(this)
        mBinding.ivEye.setOnClickListener(this)
        mBinding.ivClear.setOnClickListener(this)
        mBinding.tvSignUp.setOnClickListener(this)
        mBinding.clSocialLogin.setOnClickListener(this)
        mBinding.tvForgotPassword.setOnClickListener(this)
        mBinding.tvSignIn.setOnClickListener(this)
        // Focus changes go through onFocusChange, which also recolours the other field.
        mBinding.etEmail.setOnFocusChangeListener(this)
        mBinding.etPassword.setOnFocusChangeListener(this)

        setUI()
        setActionListener()
    }

    private fun setActionListener() {

        // Treats IME Done, or an Enter key-down, as the end of input and consumes the event by
        // returning true; other actions return false and keep default handling.
        mBinding.etPassword.setOnEditorActionListener(OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mBinding.etPassword.windowToken, 0)
                // Clearing focus fires onFocusChange, which calls setUiForEmail or
                // setUiForPassword and leaves a selected background behind.
                mBinding.etEmail.clearFocus()
                mBinding.etPassword.clearFocus()
                // These resets run after the focus changes so that both fields end up with the
                // plain background.
                mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
                return@OnEditorActionListener true
            }
            false
        })
    }

    private fun setUpObserver() {
        // Each state emitted by the password login call is handled here; Loading does nothing and
        // Running shows the progress dialog.
        viewModel.loginUser.observe(this) {
            when(it){
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this, it.msg)
                }
                is NetworkStatus.Loading -> {

                } is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    // The payload is cast to SignUpDataModel?, and the next line needs a non-null
                    // payload for access_token.
                    SharedPrefsHelper.setUserDetails(it.data as SignUpDataModel?)
                    SharedPrefsHelper.setAuthToken(it.data!!.access_token)
                    // Finishing first, together with NEW_TASK and CLEAR_TASK, leaves the dashboard
                    // as the only activity, so Back does not return here.
                    finish()
                    val intent = Intent(this, DashboardActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }

        }

        // Handles the Google-based login exactly like the password login above, saving the same
        // user details and token.
        viewModel.socialLoginData().observe(this) {
            when(it){
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this, it.msg)
                }
                is NetworkStatus.Loading -> {

                } is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    SharedPrefsHelper.setUserDetails(it.data as SignUpDataModel?)
                    SharedPrefsHelper.setAuthToken(it.data!!.access_token)
                    finish()
                    val intent = Intent(this, DashboardActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }

        }
    }

    private fun setUI() {
        mBinding.ivClose.setOnClickListener(this)

        // Shows the clear icon and the selected background while the email text is non-empty, and
        // hides the icon again when the text is emptied.
        mBinding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    show(mBinding.ivClear)
                    mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_selected)
                } else {
                    hide(mBinding.ivClear)
                    mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Does the same for the password field, but toggles the visibility eye icon instead of the
        // clear icon.
        mBinding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    show(mBinding.ivEye)
                    mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                } else {
                    hide(mBinding.ivEye)
                    mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onClick(view: View?) {
        // A null view or an unlisted id falls through without any action.
        when (view?.id) {
            R.id.ivClear -> {
                // Emptying the text also fires the email watcher, which hides the clear icon and
                // resets the background.
                mBinding.etEmail.setText("")
                handleErrorUI()
            }

            R.id.ivClose -> {
                finish()
            }

            R.id.ivEye -> {
                showHidePassword()
            }

            R.id.etEmail -> {
                setUiForEmail()
            }

            R.id.etPassword -> {
                setUiForPassword()
            }

            R.id.tvSignUp -> {
                // Both fields are wiped and reset before leaving, so the form is blank when the
                // user comes back.
                mBinding.etEmail.setText("")
                mBinding.etPassword.setText("")
                mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
                mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                handleUI()
                openActivity(this@SignInActivity, SignUpActivity::class.java)
            }

            R.id.tvForgotPassword -> {
                mBinding.etEmail.setText("")
                mBinding.etPassword.setText("")
                mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
                mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                handleUI()
                openActivity(this@SignInActivity, ResetPasswordActivity::class.java)
            }

            R.id.tvSignIn -> {
                Globals.hideKeyboard(this)

                // isValid shows its own error labels; the request is sent only when every check
                // passes.
                if (isValid()) {
                    handleUI()
                    loginUser()
                }
            }

            R.id.clSocialLogin -> {
                googleSignIn()
            }
        }
    }

    private fun loginUser() {

        // Sends the trimmed email and password, the device maker and model, the OS release and the
        // app version name. It requires a stored FCM token, because the !! throws if getFCMToken
        // returns null.
        val jsonObject = HTTPMethods.getLoginJSON(
            mBinding.etEmail.text.toString().trim(),
            mBinding.etPassword.text.toString()
                .trim(),
            Build.MANUFACTURER + " " + Build.MODEL,
            Build.VERSION.RELEASE,
            BuildConfig.VERSION_NAME,
            SharedPrefsHelper.getFCMToken()!!,
            2,"","")

        viewModel.loginUser(jsonObject)
    }

    /**
     * Clears the error state, resets both backgrounds and drops focus from both fields.
     */
    private fun handleUI() {
        handleErrorUI()
        mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etEmail.clearFocus()
        mBinding.etPassword.clearFocus()
    }

    /**
     * Each label is hidden only while it is visible, and the field under it is reset at the same
     * time.
     */
    private fun handleErrorUI() {
        if (mBinding.tvEmailError.visibility == View.VISIBLE) {
            hide(mBinding.tvEmailError)
            mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
        }
        if (mBinding.tvPasswordError.visibility == View.VISIBLE) {
            hide(mBinding.tvPasswordError)
            mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        }
        if (mBinding.ivClear.visibility == View.VISIBLE) {
            hide(mBinding.ivClear)
        }
    }

    /**
     * Wipes earlier errors first, then returns true at once when every check passes.
     * UtilsValidation's validateEmptyEditText, validatePassEditText and validatePassword report a
     * problem by returning true, and isValidEmail returns true for an acceptable address.
     */
    private fun isValid(): Boolean {
        handleUI()
        if (!UtilsValidation.validateEmptyEditText(mBinding.etEmail) && !UtilsValidation.validatePassEditText(
                mBinding.etPassword
            ) && UtilsValidation.isValidEmail(
                mBinding.etEmail.text.toString()
            ) && !UtilsValidation.validatePassword(mBinding.etPassword)
        ) return true

        // Both email checks can fire together. The empty-field message is set last, so it replaces
        // the invalid-format message.
        if (!UtilsValidation.isValidEmail(mBinding.etEmail.text.toString())){
            setEmailErrorUI()
            mBinding.tvEmailError.text = getString(R.string.error_email_valid)
        }
        if (UtilsValidation.validateEmptyEditText(mBinding.etEmail)) {
            setEmailErrorUI()
            mBinding.tvEmailError.text = getString(R.string.error_email_empty)
        }

        // In the same way, an empty password first gets the length message, and the empty message
        // then overwrites it.
        if (UtilsValidation.validatePassword(mBinding.etPassword)) {
            setPasswordErrorUI()
            mBinding.tvPasswordError.text = getString(R.string.error_pass_length)
        }
        if (UtilsValidation.validatePassEditText(mBinding.etPassword)) {
            setPasswordErrorUI()
            mBinding.tvPasswordError.text = getString(R.string.error_password_empty)
        }


        return false
    }

    /**
     * Marks the email field with the error background and shows its label.
     */
    private fun setEmailErrorUI() {
        mBinding.etEmail.setBackgroundResource(R.drawable.ic_error_bg)
        show(mBinding.tvEmailError)
    }

    private fun setPasswordErrorUI() {
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_error_bg)
        show(mBinding.tvPasswordError)
    }


    /**
     * Request code 101 must match the code checked in onActivityResult, or the Google result is
     * ignored.
     */
    private fun googleSignIn() {
        val signInIntent: Intent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, 101)
    }

    /**
     * Highlights email, un-highlights password and hides any error labels.
     */
    private fun setUiForEmail() {
        mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_selected)
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        handleErrorUI()
    }

    /**
     * Also hides the email clear icon, because focus is moving away from the email field.
     */
    private fun setUiForPassword() {
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
        mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
        hide(mBinding.ivClear)
        handleErrorUI()
    }

    private fun showHidePassword() {
        // Compares against the shared PasswordTransformationMethod instance: masked text is
        // revealed, and anything else is masked again. The icon is swapped to match.
        if (mBinding.etPassword.transformationMethod.equals(PasswordTransformationMethod.getInstance())) {
            mBinding.ivEye.setImageResource(R.drawable.ic_show_pass)
            mBinding.etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            mBinding.ivEye.setImageResource(R.drawable.ic_eye)
            mBinding.etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // Moves the cursor back to the end of the text after the display mode changes.
        mBinding.etPassword.setSelection(mBinding.etPassword.length())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 101) {
            // The Task returned from this call is always completed, no need to attach a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when the Google sign-in fails or is cancelled; the
                // catch turns that into a toast, and no request is sent.
                val account = task.getResult(ApiException::class.java)
                googleLoginApiCall(account)
            } catch (e: ApiException) {
                e.printStackTrace()
                Globals.showToast(this, getString(R.string.error_google_sign_in))
            }
        }
    }

    /**
     * The completion listener is empty, so the outcome of the sign-out is not used.
     */
    private fun signOut() {
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(this) { }
    }

    private fun googleLoginApiCall(account: GoogleSignInAccount) {

        // Logs the account email before the request is made.
        Logger.e("accountEmail::" + account.email)

        // A null email or id from the account becomes the text "null" through toString.
        loginSocialUser(account.email.toString(), account.id.toString())

        // Signs the Google client out straight after sending the request, so the app keeps no
        // Google session of its own.
        signOut()
    }

    private fun loginSocialUser(email: String, googleClientId: String) {
        // The "Unit" preference must hold an integer string, because toInt throws otherwise. This
        // call also needs a non-null FCM token, and it adds the stored access token as text along
        // with the Google id and device details.
        val jsonObject = HTTPMethods.socialAuthJSON(userEmail = email.trim(), unit_preference = SharedPrefsHelper.getStringFromPref("Unit").toInt(), "" + Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE,
            BuildConfig.VERSION_NAME, SharedPrefsHelper.getFCMToken()!!,  2, googleClientId,"",1, SharedPrefsHelper.getAccessToken().toString(),2)

        viewModel.socialLogin(jsonObject)
    }

    /**
     * setUiForEmail and setUiForPassword run on both focus gain and focus loss, so each time the
     * field that changed gets the selected background and the other field gets the plain one.
     * Callers that clear focus therefore reset the backgrounds afterwards.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        when (v?.id) {
            R.id.etEmail -> {
                setUiForEmail()
                if (hasFocus) {
                    mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_selected)
                }
            }

            R.id.etPassword -> {
                setUiForPassword()
                if (hasFocus) {
                    mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                }
            }
        }
    }
}
