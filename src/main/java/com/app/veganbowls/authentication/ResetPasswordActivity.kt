/*
 * Collects an email address, checks it, and asks SettingsViewModel to send a password-reset mail.
 * On success it opens CheckMailActivity with the trimmed address. onCreate inflates the binding,
 * then init wires the listeners and the text watcher, and setUpObserver subscribes to the status
 * stream returned by viewModel.sendMail(). init must run before setUpObserver because it assigns
 * viewModel. A send click runs isValidEmail, then sendMail, and the observer turns each Running,
 * Success or Failed status into a progress dialog or a toast.
 */
package com.app.veganbowls.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.ActivityResetPasswordBinding
import com.app.veganbowls.settings.viewmodel.SettingsViewModel
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.UtilsValidation
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.show

class ResetPasswordActivity : AppCompatActivity(), View.OnClickListener,
    View.OnFocusChangeListener {
    /**
     * Assigned in onCreate before init or setUpObserver reads it; any earlier access throws
     * because it is lateinit.
     */
    lateinit var mBinding: ActivityResetPasswordBinding
    private lateinit var viewModel: SettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityResetPasswordBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        init()
        // Must follow init, since the observer reads viewModel, which init assigns.
        setUpObserver()
    }

    private fun init() {
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        mBinding.ivClear.setOnClickListener(this)
        mBinding.ivBack.setOnClickListener(this)
        mBinding.tvSendCode.setOnClickListener(this)
        mBinding.etEmail.onFocusChangeListener = this
        // The send button stays disabled until the text watcher sees non-blank input; for example,
        // "   " trims to empty and keeps it disabled.
        mBinding.tvSendCode.isClickable = false
        setUI()

    }

    private fun setUpObserver() {

        // The observer is bound to this activity's lifecycle. On success the email is read again
        // from the field, which setEmailUI leaves filled, so it is the submitted address unless
        // the user has edited it since.
        viewModel.sendMail().observe(this) { status ->
            if (status is NetworkStatus.Success) {
                Globals.hideProgress()
                Globals.showToast(this, status.msg)
                val i = Intent(this, CheckMailActivity::class.java)
                i.putExtra(
                    "Email",
                    mBinding.etEmail.text.toString().trim()
                )
                startActivity(i)
            } else if (status is NetworkStatus.Failed) {
                Globals.hideProgress()
                Globals.showToast(this, status.msg)
            } else if (status is NetworkStatus.Running) {
                Globals.showProgress(this)
            }
        }
    }

    private fun setUI() {
        mBinding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Blank input (after trimming) hides the clear icon, restores the plain
                // backgrounds and disables sending; any other input does the opposite.
                if (s.toString().trim().isNotEmpty()) {
                    mBinding.ivClear.show()
                    mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    mBinding.tvSendCode.setBackgroundResource(R.drawable.ic_rounded_button)
                    mBinding.tvSendCode.isClickable = true
                } else {
                    mBinding.ivClear.hide()
                    mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    mBinding.tvSendCode.setBackgroundResource(R.drawable.ic_unselected_btn)
                    mBinding.tvSendCode.isClickable = false
                }
                // Any edit hides a visible validation error, so a stale message never stays next
                // to new text.
                if (mBinding.tvEmailError.visibility == View.VISIBLE) {
                    mBinding.tvEmailError.hide()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.ivClear -> {
                    // Clearing the text fires onTextChanged with empty input, which hides the icon
                    // and disables the send button again.
                    mBinding.etEmail.setText("")
                }
                R.id.ivBack -> {
                    onBackPressed()
                }
                R.id.tvSendCode -> {
                    // The request is sent only when validation passes; on failure isValidEmail has
                    // already shown the error.
                    if (isValidEmail()) {
                        sendMail()
                        setEmailUI()

                    }
                }
            }
        }
    }

    private fun setEmailUI() {
        mBinding.etEmail.clearFocus()
        mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
        if (mBinding.tvEmailError.visibility == View.VISIBLE) {
            mBinding.tvEmailError.hide()
            mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
        }
        mBinding.ivClear.hide()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mBinding.clmain.windowToken, 0)
    }

    private fun isValidEmail(): Boolean {
        // The keyboard, focus and clear icon are reset before the checks, whatever the result.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mBinding.clmain.windowToken, 0)
        mBinding.etEmail.clearFocus()
        if (mBinding.ivClear.visibility == View.VISIBLE) mBinding.ivClear.hide()
        // The format check runs first and the empty check second, so when both fail the
        // empty-field message is written last and is the one shown.
        return if (!UtilsValidation.validateEmptyEditText(mBinding.etEmail) && UtilsValidation.isValidEmail(
                mBinding.etEmail.text.toString()
            )
        ) {
            true
        } else {
            if (!UtilsValidation.isValidEmail(mBinding.etEmail.text.toString())) {
                setEmailErrorUI()
                mBinding.tvEmailError.text = getString(R.string.error_email_valid)
            }
            if (UtilsValidation.validateEmptyEditText(mBinding.etEmail)) {
                setEmailErrorUI()
                mBinding.tvEmailError.text = getString(R.string.error_email_empty)
            }
            false
        }

    }

    private fun setEmailErrorUI() {
        mBinding.etEmail.setBackgroundResource(R.drawable.ic_error_bg)
        mBinding.tvEmailError.show()
    }

    /**
     * The background is set to the selected style whenever focus changes, because hasFocus is not
     * checked.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (null == v)
            return
        when (v.id) {
            R.id.etEmail -> {
                mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_selected)
            }
        }
    }

    private fun sendMail() {
        // The request body is built from the trimmed field text; the reply comes back through the
        // observer set up in setUpObserver.
        val mJsonObject = HTTPMethods.sendmailJSON(
            mBinding.etEmail.text!!.trim().toString(),
            "", 1
        )
        viewModel.sendMail(mJsonObject)
    }

}
