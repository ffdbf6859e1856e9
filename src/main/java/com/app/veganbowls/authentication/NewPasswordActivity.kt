/*
 * Lets a user set a new password for the email passed in the launching intent, then submits it
 * through SignInViewModel. onCreate inflates the binding, and init points the click and focus
 * listeners at this activity, adds text watchers and starts observing the view model's
 * change-password status. The confirm button validates both fields with UtilsValidation. If they
 * pass, the email and trimmed password go into a JSON body and are sent. The observed status then
 * drives the progress dialog, the toasts and the move to ResetPassSuccessActivity. Field
 * backgrounds and error labels are shared view state that several handlers set and reset.
 */
package com.app.veganbowls.authentication

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.authentication.viewmodel.SignInViewModel
import com.app.veganbowls.databinding.ActivityNewPasswordBinding
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.UtilsValidation
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.openActivity
import com.app.veganbowls.utility.show

/**
 * The activity is its own click and focus listener, so onClick and onFocusChange pick their branch
 * by view id.
 */
class NewPasswordActivity : AppCompatActivity(), View.OnClickListener, View.OnFocusChangeListener {
    lateinit var mBinding: ActivityNewPasswordBinding
    lateinit var viewModel: SignInViewModel
    /**
     * Filled from the "Email" intent extra in init and sent with the new password in
     * changePassword.
     */
    var email: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityNewPasswordBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        init()
    }

    private fun init() {
        email = intent.getStringExtra("Email").toString()
        // viewModel must be assigned before setUpObserver runs at the end of init.
        viewModel = ViewModelProvider(this)[SignInViewModel::class.java]
        with(mBinding) {
            ivBack.setOnClickListener(this@NewPasswordActivity)
            btnConfirmPassword.setOnClickListener(this@NewPasswordActivity)
            etPassword.onFocusChangeListener = this@NewPasswordActivity
            etConfirmPassword.onFocusChangeListener = this@NewPasswordActivity
            etPassword.setOnClickListener(this@NewPasswordActivity)
            etConfirmPassword.setOnClickListener(this@NewPasswordActivity)
            ivEye.setOnClickListener(this@NewPasswordActivity)
            ivConfirmEye.setOnClickListener(this@NewPasswordActivity)
        }

        setUI()
        setUpObserver()
    }

    private fun setUpObserver() {
        // The no-argument changePassword() gives the status stream to observe, while
        // changePassword(json), called from this activity's changePassword, starts the request.
        // Updates follow this activity's lifecycle.
        viewModel.changePassword().observe(this) { status ->
            when (status) {
                is NetworkStatus.Running -> {
                    Globals.showProgress(this@NewPasswordActivity)
                }

                is NetworkStatus.Failed -> {
                    // Failed and Success both hide the progress shown for Running before toasting
                    // status.msg.
                    Globals.hideProgress()
                    Globals.hideKeyboard(this@NewPasswordActivity)
                    Globals.showToast(this@NewPasswordActivity, status.msg)
                }

                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    Globals.showToast(this@NewPasswordActivity, status.msg)
                    Globals.hideKeyboard(this@NewPasswordActivity)
                    // The success screen opens only after a Success status.
                    openActivity(ResetPassSuccessActivity::class.java)
                }
            }
        }
    }

    private fun setUI() {
        with(mBinding) {
            etPassword.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // The eye toggle shows only while the field holds text, and the background
                // switches to the selected style while it is non-empty and back to plain when
                // cleared.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        mBinding.ivEye.show()
                        etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    } else {
                        mBinding.ivEye.hide()
                        etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })

            etConfirmPassword.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Mirrors the password watcher for the confirm field and its own eye icon.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s.toString().isNotEmpty()) {
                        mBinding.ivConfirmEye.show()
                        etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    } else {
                        mBinding.ivConfirmEye.hide()
                        etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        }


    }

    /**
     * Only the first field's text is sent, trimmed. The confirm field is used only for the match
     * check in isValid.
     */
    private fun changePassword() {
        val jsonObject =
            HTTPMethods.changePasswordJSON(
                email,
                mBinding.etPassword.text.toString().trim()
            )

        viewModel.changePassword(jsonObject)
    }

    override fun onClick(v: View?) {
        // When v is null, v?.id is null and no branch runs.
        when (v?.id) {
            R.id.ivEye -> {
                onEyeClick()
            }

            R.id.ivConfirmEye -> {
                onConfirmEyeClick()

            }

            R.id.etPassword -> {
                setUiForPassword()
            }

            R.id.etConfirmPassword -> {
                setUiForConfirmPassword()
            }

            R.id.btnConfirmPassword -> {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden through the root layout's window token before validation
                // runs.
                imm.hideSoftInputFromWindow(mBinding.clMain.windowToken, 0)
                // The request goes out only when isValid returns true. Otherwise isValid has
                // already put its error messages on screen.
                if (isValid()) {
                    changePassword()
                }

            }

            R.id.ivBack -> {
                this.onBackPressed()
            }
        }
    }

    private fun onEyeClick() {
        with(mBinding) {
            // Both fields drop to the plain background before the toggle, so neither looks
            // selected after an eye tap.
            etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            showHidePassword(etPassword, false)
        }
    }

    private fun onConfirmEyeClick() {
        with(mBinding) {
            etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            showHidePassword(etConfirmPassword, true)
        }
    }

    /**
     * Tapping a field marks it selected, sets the other field plain and hides any visible error
     * labels.
     */
    private fun setUiForPassword() {
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        handleErrorUI()
    }

    private fun setUiForConfirmPassword() {
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        handleErrorUI()
    }


    /**
     * Returns both fields to a neutral state: errors hidden, plain backgrounds, focus cleared and
     * keyboard hidden. isValid calls it first, so each press starts with no errors on screen.
     */
    private fun handleUI() {
        handleErrorUI()
        with(mBinding) {
            etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            etPassword.clearFocus()
            etConfirmPassword.clearFocus()
            Globals.hideKeyboard(this@NewPasswordActivity)
        }
    }

    /**
     * The nested chain returns true only when validatePassEditText and validatePassword both
     * return false for each field and matchNewAndConfirmPassword returns true. A true from the
     * first two counts as a failure, as the blocks below show by giving it the empty or length
     * message.
     */
    private fun isValid(): Boolean {
        handleUI()
        if (!UtilsValidation.validatePassEditText(mBinding.etPassword)) {
            if (!UtilsValidation.validatePassEditText(mBinding.etConfirmPassword)) {
                if (!UtilsValidation.validatePassword(mBinding.etPassword)) {
                    if (!UtilsValidation.validatePassword(mBinding.etConfirmPassword)) {
                        if (UtilsValidation.matchNewAndConfirmPassword(
                                mBinding.etPassword, mBinding.etConfirmPassword
                            )
                        ) {
                            return true
                        }
                    }
                }
            }
        }



        // Reached on any failure. Each failing check writes its message, and later blocks
        // overwrite earlier text on the same label. On the confirm label, empty beats length,
        // which beats mismatch. On the password label, empty beats length. For example, if the
        // confirm field fails both the mismatch and empty checks, it ends up showing
        // error_confirm_pass_empty.
        if (!UtilsValidation.matchNewAndConfirmPassword(
                mBinding.etPassword, mBinding.etConfirmPassword
            )
        ) {
            setConfirmPasswordErrorUI()
            mBinding.tvConfirmPassError.text = getString(R.string.error_not_same_pass)
        }

        if (UtilsValidation.validatePassword(mBinding.etConfirmPassword)) {
            setConfirmPasswordErrorUI()
            mBinding.tvConfirmPassError.text = getString(R.string.error_pass_length)
        }

        if (UtilsValidation.validatePassword(mBinding.etPassword)) {
            setPasswordErrorUI()
            mBinding.tvPasswordError.text = getString(R.string.error_pass_length)
        }

        if (UtilsValidation.validatePassEditText(mBinding.etConfirmPassword)) {
            setConfirmPasswordErrorUI()
            mBinding.tvConfirmPassError.text = getString(R.string.error_confirm_pass_empty)
        }
        if (UtilsValidation.validatePassEditText(mBinding.etPassword)) {
            setPasswordErrorUI()
            mBinding.tvPasswordError.text = getString(R.string.error_password_empty)
        }


        // Every path that reaches here returns false, even after messages are set.
        return false
    }

    /**
     * The red background and visible label set here are undone by handleErrorUI, which only acts
     * on a visible label.
     */
    private fun setPasswordErrorUI() {
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_error_bg)
        mBinding.tvPasswordError.show()
    }

    private fun setConfirmPasswordErrorUI() {
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_error_bg)
        mBinding.tvConfirmPassError.show()
    }

    /**
     * Only a field whose error label is visible gets reset, so a selected background on a field
     * without an error is kept.
     */
    private fun handleErrorUI() {
        with(mBinding) {
            if ((tvPasswordError.visibility) == View.VISIBLE) {
                tvPasswordError.hide()
                etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            }
            if (tvConfirmPassError.visibility == View.VISIBLE) {
                tvConfirmPassError.hide()
                etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
            }
        }

    }


    /**
     * Toggles the visibility of the given password field and updates the eye icon
     * of the confirm password field if isFromConfirmPassword is true, else of the password field.
     */
    private fun showHidePassword(
        etPassword: AppCompatEditText,
        isFromConfirmPassword: Boolean
    ) {
        // Compares against the shared PasswordTransformationMethod instance. A masked field is
        // revealed, its icon becomes ic_show_pass and errors are cleared. Any other transformation
        // method, including none, counts as revealed, so the field is masked again with ic_eye.
        if (etPassword
                .transformationMethod == PasswordTransformationMethod.getInstance()
        ) {
            if (isFromConfirmPassword) {
                mBinding.ivConfirmEye.setImageResource(R.drawable.ic_show_pass)
            } else {
                mBinding.ivEye.setImageResource(R.drawable.ic_show_pass)
            }

            etPassword.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            // Only the reveal path clears error labels, not the mask path.
            handleErrorUI()
        } else {
            if (isFromConfirmPassword) {
                mBinding.ivConfirmEye.setImageResource(R.drawable.ic_eye)
            } else {
                mBinding.ivEye.setImageResource(R.drawable.ic_eye)
            }
            etPassword.transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
        // Moves the cursor to the end of the text after the transformation changes.
        etPassword.setSelection(etPassword.length())
    }


    /**
     * setUiForPassword and setUiForConfirmPassword run both when a field gains and when it loses
     * focus, so visible errors clear either way. The hasFocus branch then sets the selected
     * background again.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (v?.id) {
            R.id.etPassword -> {
                setUiForPassword()
                if (hasFocus) {
                    mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)

                }
            }

            R.id.etConfirmPassword -> {
                setUiForConfirmPassword()
                if (hasFocus) {
                    mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)

                }
            }
        }
    }
}
