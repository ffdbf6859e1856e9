/*
 * Runs the account sign-up screen, with two ways in: an email form that is checked and then sent
 * to SignUpViewModel, and a Google sign-in whose account is passed to SignInViewModel for social
 * login. onCreate must call init before setUpObserver, because the observers read the view models
 * that init creates. Both LiveData observers handle the network states the same way: a progress
 * dialog while running, a toast on failure, and on success the user details and auth token are
 * saved and the task is cleared into the dashboard. Click, focus and text-change handlers all
 * share handleErrorUI and handleUI to switch field backgrounds and error labels.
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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.BuildConfig
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.authentication.viewmodel.SignInViewModel
import com.app.veganbowls.authentication.viewmodel.SignUpViewModel
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.databinding.ActivitySignUpBinding
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.subscription.SubscriptionActivity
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
 * Acts as the single click and focus listener for the form's views and dispatches on the view id.
 */
class SignUpActivity : AppCompatActivity(), View.OnClickListener,
    View.OnFocusChangeListener {

    /**
     * View binding inflated in onCreate; every UI helper below reaches the views through it, so
     * nothing may use it before onCreate runs.
     */
    lateinit var mBinding: ActivitySignUpBinding
    private lateinit var viewModel: SignUpViewModel
    private lateinit var signInViewModel: SignInViewModel
    /**
     * Built in init from gso; googleSignIn and signOut both depend on this client.
     */
    lateinit var mGoogleSignInClient: GoogleSignInClient
    lateinit var gso: GoogleSignInOptions

    /**
     * Order matters: setContentView must run before init wires listeners, and init must run before
     * setUpObserver.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivitySignUpBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        init()
        setUpObserver()
        CommonMethods.firebaseToken(applicationContext)
    }

    /**
     * Initialization function
     * */
    private fun init() {
        // Both view models come from ViewModelProvider scoped to this activity, so they outlive
        // configuration changes and their LiveData can replay the last state to a new observer.
        signInViewModel = ViewModelProvider(this)[SignInViewModel::class.java]
        // Asks Google sign-in for the account email, which googleLoginApiCall later sends to the
        // social login call.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        viewModel = ViewModelProvider(this)[SignUpViewModel::class.java]
        // The three text fields report both clicks and focus changes here; ivClose is registered
        // separately in setUI.
        mBinding.apply {
            etEmail.setOnClickListener(this@SignUpActivity)
            etPassword.setOnClickListener(this@SignUpActivity)
            etConfirmPassword.setOnClickListener(this@SignUpActivity)
            ivEye.setOnClickListener(this@SignUpActivity)
            ivClear.setOnClickListener(this@SignUpActivity)
            tvSignUp.setOnClickListener(this@SignUpActivity)
            tvSignIn.setOnClickListener(this@SignUpActivity)
            ivConfirmEye.setOnClickListener(this@SignUpActivity)
            clSocialLogin.setOnClickListener(this@SignUpActivity)
            etEmail.onFocusChangeListener = this@SignUpActivity
            etPassword.onFocusChangeListener = this@SignUpActivity
            etConfirmPassword.onFocusChangeListener = this@SignUpActivity
        }
        setUI()
        setActionListener()
    }

    /**
     * Observer for getting data form server
     * */
    private fun setUpObserver() {
        // Each registration attempt moves through Running, then either Failed or Success; Running
        // only shows progress, and the other two states hide it first.
        viewModel.registeredUser.observe(this) {
            when (it) {
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this@SignUpActivity, it.msg)
                }
                NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    // data is cast to SignUpDataModel? before saving, and the next line then
                    // dereferences it with !!, so a Success with null data throws.
                    SharedPrefsHelper.setUserDetails(it.data as SignUpDataModel?)
                    SharedPrefsHelper.setAuthToken(it.data!!.access_token)
                    finish()
                    val intent = Intent(this, DashboardActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task,
                    // including any sign-in screen below, so Back cannot return to authentication.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    // Runs after the dashboard start, so the subscription screen opens over the
                    // fresh dashboard task; only email sign-up does this, and the social branch
                    // below skips it.
                    openActivity(SubscriptionActivity::class.java)
                }
            }
        }

        // Shares the Running and Failed handling with the registration observer, but on success
        // opens only the dashboard; the else branch ignores any other status.
        signInViewModel.socialLoginData().observe(this) {
            when(it) {
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this@SignUpActivity, it.msg)
                }
                NetworkStatus.Running -> {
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
                else -> {

                }
            }
        }

    }

    private fun setActionListener() {
        mBinding.apply {
            // Fires for the keyboard Done action or for a hardware Enter key-down; a null event
            // counts only when the action id is IME_ACTION_DONE.
            etConfirmPassword.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    etEmail.clearFocus()
                    etPassword.clearFocus()
                    etConfirmPassword.clearFocus()
                    etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(etConfirmPassword.windowToken, 0)
                    // Returning true consumes the action so the default editor behaviour does not
                    // also run; the false below leaves any other action to the system.
                    return@setOnEditorActionListener true
                }
                false
            }
        }
    }

    /**
     * Initial UI
     * */
    private fun setUI() {
        mBinding.apply {
            ivClose.setOnClickListener(this@SignUpActivity)
            // Shows ivClear and the selected background whenever the email holds any text, and
            // hides them again when it becomes empty, for example after the last character is
            // deleted.
            etEmail.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        ivClear.show()
                        etEmail.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    } else {
                        ivClear.hide()
                        etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })

            // Works like the email watcher, but switches the visibility of the password eye toggle
            // instead of the clear button.
            etPassword.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        ivEye.show()
                        etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    } else {
                        ivEye.hide()
                        etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })

            // Does the same for the confirmation field and its own eye toggle.
            etConfirmPassword.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        ivConfirmEye.show()
                        etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    } else {
                        ivConfirmEye.hide()
                        etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        }
    }

    /**
     * View click handler
     * */
    override fun onClick(v: View?) {
        // A null view is ignored; ids not listed fall through with no effect.
        v?.let {
            when (it.id) {
                R.id.etEmail -> {
                    setUiForEmail()
                }

                R.id.etPassword -> {
                    setUiForPassword()
                }

                R.id.etConfirmPassword -> {
                    setUiForConfirmPassword()
                }

                // Clearing the text also triggers the email watcher, which then hides ivClear and
                // resets the background.
                R.id.ivClear -> {
                    mBinding.etEmail.setText("")
                }

                R.id.ivEye -> {
                    onEyeClick()
                }

                R.id.ivConfirmEye -> {
                    onConfirmEyeClick()
                }

                R.id.clSocialLogin -> {
                    googleSignIn()
                }

                // Focus is cleared and the keyboard hidden before validation, so the error labels
                // set by isValid are not hidden again by a later focus change.
                R.id.tvSignUp -> {
                    mBinding.etEmail.clearFocus()
                    mBinding.etPassword.clearFocus()
                    mBinding.etConfirmPassword.clearFocus()
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(mBinding.clMain.windowToken, 0)
                    if (isValid()) {
                        // isValid already ran handleUI on entry; calling it again resets the
                        // highlight state before the network request starts.
                        handleUI()
                        registerUser()
                    }
                }

                R.id.tvSignIn -> {
                    openActivity(SignInActivity::class.java)
                }

                R.id.ivClose -> finish()
            }
        }
    }

    /**
     * On eye click show password or hide password
     * */
    private fun onEyeClick() {
        // Resets the other two fields to the plain background and then flips masking on the
        // password field only.
        mBinding.apply {
            etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
            showHidePassword(etPassword, false)
        }
    }

    /**
     * On confirm eye click show password or hide password
     * */
    private fun onConfirmEyeClick() {
        mBinding.apply {
            etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
            showHidePassword(etConfirmPassword, true)
        }
    }

    /**
     * Builds the registration body from the form and stored preferences and hands it to
     * SignUpViewModel, whose registeredUser LiveData reports the outcome to setUpObserver.
     */
    private fun registerUser() {
        // The subscription checkbox is sent as an integer flag: 1 when checked, 0 otherwise.
        val isSubscription = if (mBinding.checkSubscription.isChecked) 1 else 0
        val accessToken = SharedPrefsHelper.getAccessToken()
        // The Unit preference must hold an integer string, or toInt throws NumberFormatException;
        // the !! on the FCM token and the access token means both must already be stored, or a
        // NullPointerException is thrown.
        val body = HTTPMethods.getRegistrationJSON(
            mBinding.etEmail.text?.trim().toString(),
            mBinding.etPassword.text?.trim().toString(),
            SharedPrefsHelper.getStringFromPref("Unit").toInt(),
            Build.MANUFACTURER + " " + Build.MODEL,
            Build.VERSION.RELEASE,
            BuildConfig.VERSION_NAME,
            SharedPrefsHelper.getFCMToken()!!,
            2, "","" , accessToken!!, isSubscription
        )
        viewModel.registerUser(body)
    }

    /**
     * Builds the social login body and sends it to SignInViewModel; the result arrives through the
     * socialLoginData observer.
     */
    private fun loginSocialUser(email: String, googleClientId: String) {
        // Unlike registerUser, this passes the access token through toString() rather than !!, so
        // a missing token gives the text null here instead of throwing.
        val body = HTTPMethods.socialAuthJSON(
            email.trim(), SharedPrefsHelper.getStringFromPref("Unit").toInt(),
            Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE, BuildConfig.VERSION_NAME,
            SharedPrefsHelper.getFCMToken()!!,2, googleClientId,"",1, SharedPrefsHelper.getAccessToken().toString(), 2
        )
        signInViewModel.socialLogin(body)
    }


    /**
     * Validate field
     * */
    private fun isValid(): Boolean {
        // Errors left from an earlier attempt are cleared first, so only the failures from this
        // run are shown.
        handleUI()
        // A true result from the validateEmptyEditText, validatePassEditText and validatePassword
        // helpers marks a failing field, as the error branches below show, so the success path
        // needs each of them false plus a valid email and matching passwords.
        if (!UtilsValidation.validateEmptyEditText(mBinding.etEmail) &&
            !UtilsValidation.validatePassEditText(mBinding.etPassword) &&
            !UtilsValidation.validatePassEditText(mBinding.etConfirmPassword) &&
            UtilsValidation.isValidEmail(mBinding.etEmail.text.toString()) &&
            !UtilsValidation.validatePassword(mBinding.etPassword) &&
            !UtilsValidation.validatePassword(mBinding.etConfirmPassword) &&
            UtilsValidation.matchNewAndConfirmPassword(mBinding.etPassword, mBinding.etConfirmPassword)
        ) {
            return true
        }

        // When one label gets several messages, the one set last stays; for an empty email, the
        // format error is set first and then replaced by the empty-email message.
        if (!UtilsValidation.isValidEmail(mBinding.etEmail.text.toString())) {
            setEmailErrorUI()
            mBinding.tvEmailError.text = getString(R.string.error_email_valid)
        }
        if (UtilsValidation.validateEmptyEditText(mBinding.etEmail)) {
            setEmailErrorUI()
            mBinding.tvEmailError.text = getString(R.string.error_email_empty)
        }

        // The confirmation label can be written three times: mismatch, then length, then empty, so
        // an empty confirmation always ends up showing the empty message.
        if (!UtilsValidation.matchNewAndConfirmPassword(mBinding.etPassword, mBinding.etConfirmPassword)) {
            setConfirmPasswordErrorUI()
            mBinding.tvConfirmPassError.text = getString(R.string.error_not_same_pass)
        }
        if (UtilsValidation.validatePassword(mBinding.etPassword)) {
            setPasswordErrorUI()
            mBinding.tvPasswordError.text = getString(R.string.error_pass_length)
        }

        if (UtilsValidation.validatePassword(mBinding.etConfirmPassword)) {
            setConfirmPasswordErrorUI()
            mBinding.tvConfirmPassError.text = getString(R.string.error_pass_length)
        }

        // Placed after the length check, so an empty password shows the empty-password message
        // rather than the length message.
        if (UtilsValidation.validatePassEditText(mBinding.etPassword)) {
            setPasswordErrorUI()
            mBinding.tvPasswordError.text = getString(R.string.error_password_empty)
        }
        if (UtilsValidation.validatePassEditText(mBinding.etConfirmPassword)) {
            setConfirmPasswordErrorUI()
            mBinding.tvConfirmPassError.text = getString(R.string.error_confirm_pass_empty)
        }
        return false
    }

    /**
     * These three helpers only mark a field as failed; the message text is set by the caller in
     * isValid.
     */
    private fun setEmailErrorUI() {
        mBinding.apply {
            etEmail.setBackgroundResource(R.drawable.ic_error_bg)
            tvEmailError.show()
        }
    }

    private fun setPasswordErrorUI() {
        mBinding.apply {
            etPassword.setBackgroundResource(R.drawable.ic_error_bg)
            tvPasswordError.show()
        }
    }

    private fun setConfirmPasswordErrorUI() {
        mBinding.apply {
            etConfirmPassword.setBackgroundResource(R.drawable.ic_error_bg)
            tvConfirmPassError.show()
        }
    }

    /**
     * Request code 101 has to match the check in onActivityResult, or the Google result is
     * ignored.
     */
    private fun googleSignIn() {
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, 101)
    }

    /**
     * These three helpers highlight one field, reset the other two, then call handleErrorUI, which
     * also hides ivClear until the email watcher shows it on the next text change.
     */
    private fun setUiForEmail() {
        mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_selected)
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        handleErrorUI()
    }

    private fun setUiForPassword() {
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
        mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        handleErrorUI()
    }

    private fun setUiForConfirmPassword() {
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
        handleErrorUI()
    }

    private fun handleErrorUI() {
        mBinding.apply {
            // A field's background is reset only while its error label is visible, so a field with
            // no error keeps the background its caller just set.
            if (tvEmailError.visibility == View.VISIBLE) {
                tvEmailError.hide()
                etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
            }

            if (tvPasswordError.visibility == View.VISIBLE) {
                tvPasswordError.hide()
                etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            }

            if (tvConfirmPassError.visibility == View.VISIBLE) {
                tvConfirmPassError.hide()
                etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            }
            if (ivClear.visibility == View.VISIBLE) {
                ivClear.hide()
            }
        }
    }

    /**
     * Clears every error label and highlight and removes focus from all three fields; isValid and
     * the sign-up click both call it before showing fresh state.
     */
    private fun handleUI() {
        mBinding.apply {
            handleErrorUI()
            etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
            etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            etEmail.clearFocus()
            etPassword.clearFocus()
            etConfirmPassword.clearFocus()
        }
    }

    /**
     * Masking is detected by comparing against the shared PasswordTransformationMethod instance: a
     * masked field becomes plain text with the show icon and has its errors cleared, and an
     * unmasked field is masked again with the eye icon.
     */
    private fun showHidePassword(etPassword: AppCompatEditText, isFromConfirmPassword: Boolean) {
        if (etPassword.transformationMethod == PasswordTransformationMethod.getInstance()) {
            if (isFromConfirmPassword) {
                mBinding.ivConfirmEye.setImageResource(R.drawable.ic_show_pass)
            } else {
                mBinding.ivEye.setImageResource(R.drawable.ic_show_pass)
            }
            etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            handleErrorUI()
        } else {
            if (isFromConfirmPassword) {
                mBinding.ivConfirmEye.setImageResource(R.drawable.ic_eye)
            } else {
                mBinding.ivEye.setImageResource(R.drawable.ic_eye)
            }
            etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // Moves the cursor after the last character once the transformation changes, so typing
        // continues at the end of the field.
        etPassword.setSelection(etPassword.length())
    }


    /**
     * Handles only request code 101 from googleSignIn; other codes are left to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == 101) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, and the catch
                // turns that into a toast without calling the backend.
                val account = task.getResult(ApiException::class.java)
                googleLoginApiCall(account)
            } catch (e: ApiException) {
                e.printStackTrace()
                Globals.showToast(this, getString(R.string.error_google_sign_in))
            }
        }
    }

    /**
     * The completion listener is empty; the call only signs the Google client out locally.
     */
    private fun signOut() {
        mGoogleSignInClient.signOut().addOnCompleteListener(this) {
        }
    }

    /**
     * Sends the account email and Google account id to social login, then signs the Google client
     * out so the next tap starts without a remembered account.
     */
    private fun googleLoginApiCall(account: GoogleSignInAccount) {
        Logger.e("accountEmail::" + account.email)
        loginSocialUser(account.email.toString(), account.id.toString())
        signOut()
    }

    /**
     * View focused handler
     * */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // hasFocus is not checked, so gaining and losing focus run the same branch; for example,
        // clearFocus in handleUI calls setUiForEmail again for a focused email field.
        view?.let {
            when(view.id) {
                R.id.etEmail -> {
                    setUiForEmail()
                    // For these plain edit texts isFocusable is normally true, so the selected
                    // background set by setUiForEmail is applied once more.
                    if (mBinding.etEmail.isFocusable) {
                        mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    }
                }

                R.id.etPassword -> {
                    setUiForPassword()
                    if (mBinding.etPassword.isFocusable) {
                        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    }
                }

                R.id.etConfirmPassword -> {
                    setUiForConfirmPassword()
                    if (mBinding.etConfirmPassword.isFocusable) {
                        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    }
                }
            }
        }
    }

}
