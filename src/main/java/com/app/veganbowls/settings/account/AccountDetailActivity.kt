/*
 * Lets the signed-in user change their name, email or password on one screen, and the "FROM" extra
 * decides which of three panels is shown. Text watchers restyle each field and turn the header
 * save text and the bottom buttons on or off as the user types, while validation on tap writes
 * inline error messages. Two SettingsViewModel LiveData streams report network status back through
 * observers, which show progress, a toast or move the flow on. The email path runs validate, send
 * mail, open the confirmation screen, then finish. The password path runs validate, post the
 * change, then finish on success.
 */
package com.app.veganbowls.settings.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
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
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.ActivityAccountDetailBinding
import com.app.veganbowls.settings.viewmodel.SettingsViewModel
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.UtilsValidation
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.show

import java.util.Locale

/**
 * One onClick and one onFocusChange serve every registered view, and both branch on the view id,
 * so a new clickable or focusable view needs its own branch there.
 */
class AccountDetailActivity : AppCompatActivity(), View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Assigned in init and read by setUpObserver, resetPassword and sendMail, so any read before
     * init throws because the property is lateinit.
     */
    private lateinit var viewModel: SettingsViewModel
    lateinit var mBinding: ActivityAccountDetailBinding
    /**
     * Holds the "FROM" intent extra, which setUI compares against three string resources. A null
     * or unmatched value selects no panel, so the layout's default visibility stays as it is.
     */
    var from: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityAccountDetailBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // init must run before setUpObserver, because the observers read viewModel, which init
        // assigns.
        init()
        setUpObserver()
    }

    private fun init() {
        // The ViewModel is scoped to this activity, so its LiveData and any request in flight
        // outlive configuration changes.
        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        if (intent != null)
            from = intent?.getStringExtra("FROM")
        mBinding.header.tvSave.hide()
        mBinding.header.tvSave.text = getString(R.string.text_save)
        mBinding.ivCurrentEye.setOnClickListener(this)
        mBinding.header.ivBack.setOnClickListener(this)
        mBinding.ivEye.setOnClickListener(this)
        mBinding.ivConfirmEye.setOnClickListener(this)
        // The three password fields share this activity as focus listener, and onFocusChange moves
        // the highlight and clears errors.
        mBinding.etCurrentPassword.onFocusChangeListener = this
        mBinding.etPassword.onFocusChangeListener = this
        mBinding.etConfirmPassword.onFocusChangeListener = this
        mBinding.etCurrentPassword.setOnClickListener(this)
        mBinding.etPassword.setOnClickListener(this)
        mBinding.etConfirmPassword.setOnClickListener(this)
        mBinding.header.tvSave.setOnClickListener(this)
        mBinding.header.ivBack.setOnClickListener(this)
        mBinding.btnSave.setOnClickListener(this)
        mBinding.btnEmailSave.setOnClickListener(this)
        mBinding.ivClearEmail.setOnClickListener(this)
        // Called last, so every click and focus listener is in place before a panel is shown and
        // its text watchers are attached.
        setUI()
    }

    /*
    * This method is observing the reset password and send mail responses
    */
    private fun setUpObserver() {
        // The no-argument resetPassword returns the LiveData that the one-argument call feeds. It
        // is observed with this activity as lifecycle owner, so updates arrive only while the
        // activity is active. Running shows the progress dialog, Success hides it and closes the
        // screen, and Failed hides it and toasts the message from the response.
        viewModel.resetPassword().observe(this, { response ->
            when (response) {
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    finish()
                }
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this@AccountDetailActivity, response.msg)
                }
                is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }
            }
        })

        // A successful send calls onSaveClick. With the email panel visible, that opens the
        // confirmation screen, so the user only moves on after the request succeeds.
        viewModel.sendMail().observe(this, { response ->
            when (response) {
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    onSaveClick()
                }
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this@AccountDetailActivity, response.msg)
                }
                is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }
            }
        })
    }

    /*
    * This method is using calling for the Reset for password API
    */
    private fun resetPassword() {
        // Builds the change-password payload from the stored account email, the current password
        // and the new password, all trimmed. The `!!` throws if no user details are stored.
        val jsonObject = HTTPMethods.changePasswordJSON(
            SharedPrefsHelper.getUserDetails()!!.email.trim(),
            mBinding.etCurrentPassword.text.toString().trim(),
            mBinding.etPassword.text.toString().trim()
        )
        // Only starts the request. The outcome comes back through the resetPassword observer set
        // up in setUpObserver.
        viewModel.resetPassword(jsonObject)
    }

    /*
    * This method is using calling for the API for the send conformation code to given mail id
    */
    private fun sendMail() {
        // The typed address goes first and the stored account address second, both trimmed, and
        // the same `!!` rule applies to the stored details.
        val jsonObject =
            HTTPMethods.sendmailJSON(
                mBinding.etEmail.text.toString().trim(),
                SharedPrefsHelper.getUserDetails()!!.email.trim(),
                3
            )
        // The result is handled by the sendMail observer, which calls onSaveClick on success.
        viewModel.sendMail(jsonObject)
    }

    /*
* This method is set UI for the Name
*/
    private fun setUIForName() {
        mBinding.clName.show()
        mBinding.clEmail.hide()
        mBinding.clChangePassword.hide()
        mBinding.header.tvTitle.text = getString(R.string.text_change_name)
        mBinding.header.tvSave.isClickable = false
        // Attached once, because setUI runs only from init. A second call would stack another
        // watcher on the same field.
        mBinding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimmed here, so a name of only spaces hides the clear icon and keeps the plain
                // background.
                if (s.toString().trim().isNotEmpty()) {
                    mBinding.ivClearName.show()
                    mBinding.etName.setBackgroundResource(R.drawable.ic_edit_text_selected)
                } else {
                    mBinding.ivClearName.hide()
                    mBinding.etName.setBackgroundResource(R.drawable.ic_edit_text_bg)
                }
                // This check uses the untrimmed text, so a spaces-only name still makes the header
                // save clickable.
                setSaveUIForEmailName(mBinding.etName)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /*
    * This method is set UI for the Email
    */
    private fun setUIForEmail() {
        mBinding.clName.visibility = View.GONE
        mBinding.clEmail.visibility = View.VISIBLE
        mBinding.clChangePassword.visibility = View.GONE
        mBinding.header.tvTitle.text = getString(R.string.text_change_email)
        mBinding.header.tvSave.isClickable = false
        // Accounts whose user_login_type is 2 get a disabled email field and cannot type a new
        // address.
        mBinding.etEmail.isEnabled = SharedPrefsHelper.getUserDetails()!!.user_login_type != 2
        if (SharedPrefsHelper.getUserDetails()!!.user_login_type == 2)
            mBinding.etEmail.clearFocus()
        if (SharedPrefsHelper.getUserDetails() != null)
            // The prefill runs before the watcher below is attached, so it does not trigger
            // onTextChanged. That is why the equality check just after sets the initial button
            // state by hand.
            mBinding.etEmail.setText(SharedPrefsHelper.getUserDetails()!!.email)
        mBinding.header.tvSave.setTextColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.color_gray_unselected
            )
        )
        val currentEmail = SharedPrefsHelper.getUserDetails()!!.email.trim().toString()
            .lowercase(Locale.ROOT)
        val newEmail = mBinding.etEmail.text.toString().trim().toString()
            .lowercase(Locale.ROOT)
        if (currentEmail == newEmail) {
            mBinding.btnEmailSave.setBackgroundResource(R.drawable.ic_disable_btn_bg)
            mBinding.btnEmailSave.isClickable = false
        }

        mBinding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For login type 2, any text change keeps the email save button disabled. For
                // everyone else, the field is restyled and both save controls are re-evaluated.
                if (SharedPrefsHelper.getUserDetails()!!.user_login_type != 2) {
                    if (s.toString().trim().isNotEmpty()) {
                        mBinding.ivClearEmail.show()
                        mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    } else {
                        mBinding.ivClearEmail.hide()
                        mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    }
                    setSaveUIForEmailName(mBinding.etEmail)
                    // Runs after the header update, and also hides any leftover email error as
                    // soon as the user edits.
                    setEmailSaveUI()
                } else {
                    mBinding.btnEmailSave.setBackgroundResource(R.drawable.ic_disable_btn_bg)
                    mBinding.btnEmailSave.isClickable = false
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /*
    * This method is set UI for the Change Password
    */
    private fun setUIForPassword() {
        mBinding.clName.hide()
        mBinding.clEmail.hide()
        mBinding.clChangePassword.show()
        mBinding.header.tvTitle.text = getString(R.string.text_change_password)
        // The password panel relies on btnSave, so the header save stays hidden. btnSave starts
        // unclickable until all three fields have text.
        mBinding.header.tvSave.hide()
        mBinding.header.tvSave.isClickable = false
        mBinding.btnSave.isClickable = false
        mBinding.etCurrentPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Unlike the name and email watchers, these check the raw text, so a single space
            // already shows the eye icon and counts as filled.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    mBinding.ivCurrentEye.show()
                    mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                } else {
                    mBinding.ivCurrentEye.hide()
                    mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                }
                // Each keystroke in any of the three fields updates both the bottom button and the
                // header text colour, from the current contents of all three fields.
                setSaveBtnUI()
                setSaveUIForPassword()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        mBinding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    mBinding.ivEye.show()
                    mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                } else {
                    mBinding.ivEye.hide()
                    mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                }
                setSaveBtnUI()
                setSaveUIForPassword()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        mBinding.etConfirmPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    mBinding.ivConfirmEye.show()
                    mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                } else {
                    mBinding.ivConfirmEye.hide()
                    mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                }
                setSaveBtnUI()
                setSaveUIForPassword()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // The Done or Enter handler is attached only to the confirm field, and only when the
        // password panel is set up.
        setActionListener()
    }

    /*
    * This method is setting UI for the password
    */
    fun setSaveUIForPassword() {
        // A field counts as filled here as soon as it holds any character. Length and match rules
        // are checked only in isValid.
        if (mBinding.etCurrentPassword.text.toString().isNotEmpty() &&
            mBinding.etPassword.text.toString().isNotEmpty() &&
            mBinding.etConfirmPassword.text.toString().isNotEmpty()
        ) {
            mBinding.header.tvSave.isClickable = true
            mBinding.header.tvSave.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.color_btn_stroke_color
                )
            )
        } else {
            mBinding.header.tvSave.isClickable = false
            mBinding.header.tvSave.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.color_gray_unselected
                )
            )
        }
    }

    /*
    * This method is setting for the email UI
    */
    fun setEmailSaveUI() {

        // Hides a stale error from an earlier failed validation as soon as the field changes.
        if (mBinding.tvEmailError.isVisible)
            mBinding.tvEmailError.hide()
        // The code treats a true result from validateEmptyEditText as a failed (empty) check, so
        // the button is enabled only when the field has content.
        if (!UtilsValidation.validateEmptyEditText(mBinding.etEmail)) {
            mBinding.btnEmailSave.setBackgroundResource(R.drawable.ic_rounded_button)
            mBinding.btnEmailSave.isClickable = true
        } else {
            mBinding.btnEmailSave.setBackgroundResource(R.drawable.ic_disable_btn_bg)
            mBinding.btnEmailSave.isClickable = false
        }

        val currentEmail = SharedPrefsHelper.getUserDetails()!!.email.trim().toString()
            .lowercase(Locale.ROOT)
        val newEmail = mBinding.etEmail.text.toString().trim().toString()
            .lowercase(Locale.ROOT)
        // This runs after the emptiness check and overrides it, so a non-empty address equal to
        // the stored one, ignoring case and surrounding spaces, still leaves the button disabled.
        if (currentEmail == newEmail) {
            mBinding.btnEmailSave.setBackgroundResource(R.drawable.ic_disable_btn_bg)
            mBinding.btnEmailSave.isClickable = false
        }
    }

    /*
* This method is setting for the name
*/
    fun setSaveUIForEmailName(et: AppCompatEditText) {
        // Shared by the name and email panels. It only changes the header save's clickability and
        // colour from whether the given field has any text.
        if (et.text.toString().isNotEmpty()) {
            mBinding.header.tvSave.isClickable = true
            mBinding.header.tvSave.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.color_btn_stroke_color
                )
            )
        } else {
            mBinding.header.tvSave.isClickable = false
            mBinding.header.tvSave.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.color_gray_unselected
                )
            )
        }
    }

    /*
* This method hide and show the password
*/
    private fun showHidePassword(
        etPassword: AppCompatEditText,
        isFromConfirmPassword: Boolean,
        isFromCurrentPassword: Boolean
    ) {
        // The field's current transformation is compared with the shared masking instance. If they
        // match, the password is revealed and the eye shows the revealed icon. Otherwise it is
        // masked again.
        if (etPassword.transformationMethod.equals(PasswordTransformationMethod.getInstance())) {
            // The flags pick which eye icon to swap. Confirm is checked before current, and with
            // both false the new-password eye is used.
            when {
                isFromConfirmPassword -> {
                    mBinding.ivConfirmEye.setImageResource(R.drawable.ic_show_pass)
                }
                isFromCurrentPassword -> {
                    mBinding.ivCurrentEye.setImageResource(R.drawable.ic_show_pass)
                }
                else -> {
                    mBinding.ivEye.setImageResource(R.drawable.ic_show_pass)
                }
            }
            // Errors are cleared only when revealing, not when masking again.
            handleErrorUI()
            etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            when {
                isFromConfirmPassword -> {
                    mBinding.ivConfirmEye.setImageResource(R.drawable.ic_eye)
                }
                isFromCurrentPassword -> {
                    mBinding.ivCurrentEye.setImageResource(R.drawable.ic_eye)
                }
                else -> {
                    mBinding.ivEye.setImageResource(R.drawable.ic_eye)
                }
            }
            etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // Moves the cursor to the end of the text after the transformation swap, so further typing
        // appends.
        etPassword.setSelection(etPassword.length())
    }

    /*
* This method is using for the setup for the particular UI using for the name, password and email
*/
    private fun setUI() {
        // The extra is matched against resolved resource strings, so the caller must pass exactly
        // the text of those resources in the current locale.
        when (from) {
            getString(R.string.text_name) -> {
                setUIForName()
            }
            getString(R.string.text_email) -> {
                setUIForEmail()
            }
            getString(R.string.text_password) -> {
                setUIForPassword()
            }
        }
    }

    private fun setActionListener() {
        // `&&` binds tighter than `||`, so this reads as Done, or Enter pressed down (an action
        // without a key event is neither). Returning true consumes the action after clearing focus
        // and hiding the keyboard.
        mBinding.etConfirmPassword.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                // Clearing focus on all three fields and resetting their backgrounds leaves no
                // field highlighted once editing ends from the keyboard.
                mBinding.etPassword.clearFocus()
                mBinding.etConfirmPassword.clearFocus()
                mBinding.etCurrentPassword.clearFocus()
                mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
                val imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mBinding.etConfirmPassword.windowToken, 0)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * A null view is ignored, and ids with no branch here do nothing.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.ivEye -> {
                    onEyeClick()
                }
                R.id.ivClearEmail -> {
                    mBinding.etEmail.setText("")
                }
                R.id.ivConfirmEye -> {
                    onConfirmEyeClick()
                }
                R.id.ivCurrentEye -> {
                    onCurrentEyeClick()
                }
                R.id.tvSave -> {
                    onSaveClick()
                }
                R.id.ivBack -> {
                    onBackPressed()
                }
                R.id.btnSave -> {
                    // Acts only while the password panel is visible. The keyboard is hidden first,
                    // and the request is sent only when isValid passes, after handleUI clears
                    // focus and errors again.
                    if (mBinding.clChangePassword.isVisible) {
                        Globals.hideKeyboard(this)
                        if (isValid()) {
                            handleUI()
                            resetPassword()
                        }
                    }
                }
                R.id.btnEmailSave -> {
                    // Only a non-empty, well-formed address leads to setEmailUI, which resets the
                    // field and hides the keyboard, and then to the send request.
                    if (isValidEmail()) {
                        setEmailUI()
                        sendMail()
                    }
                }
            }
        }
    }

    /**
     * Drops focus and the highlight, removes any email error and the clear icon, and hides the
     * keyboard, leaving the field idle while the request runs.
     */
    private fun setEmailUI() {
        mBinding.etEmail.clearFocus()
        mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
        if (mBinding.tvEmailError.isVisible) {
            mBinding.tvEmailError.hide()
            mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
        }
        mBinding.ivClearEmail.hide()
        Globals.hideKeyboard(this)
    }

    /**
     * Returns true only when the field is non-empty and passes the format check, and in that case
     * re-enables the button. Otherwise it shows an error and disables the button until the watcher
     * re-enables it on the next edit.
     */
    private fun isValidEmail(): Boolean {
        // The clear icon is hidden at the start of every check, whatever the result.
        if (mBinding.ivClearEmail.isVisible)
            mBinding.ivClearEmail.hide()
        if (!UtilsValidation.validateEmptyEditText(mBinding.etEmail) && UtilsValidation.isValidEmail(
                mBinding.etEmail.text.toString()
            )
        ) {
            mBinding.btnEmailSave.setBackgroundResource(R.drawable.ic_rounded_button)
            mBinding.btnEmailSave.isClickable = true
            return true
        }
        // Both error checks can fire. The empty check runs second, so when both fail its message
        // overwrites the format message.
        if (!UtilsValidation.isValidEmail(mBinding.etEmail.text.toString())) {
            setEmailErrorUI()
            mBinding.tvEmailError.text = getString(R.string.error_email_valid)
        }
        if (UtilsValidation.validateEmptyEditText(mBinding.etEmail)) {
            setEmailErrorUI()
            mBinding.tvEmailError.text = getString(R.string.error_email_empty)
        }
        mBinding.btnEmailSave.setBackgroundResource(R.drawable.ic_disable_btn_bg)
        mBinding.btnEmailSave.isClickable = false
        return false
    }

    private fun setEmailErrorUI() {
        mBinding.etEmail.setBackgroundResource(R.drawable.ic_error_bg)
        mBinding.tvEmailError.show()
    }

    private fun onEyeClick() {
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        showHidePassword(mBinding.etPassword, isFromConfirmPassword = false, false)
    }

    private fun onConfirmEyeClick() {
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        showHidePassword(mBinding.etConfirmPassword, isFromConfirmPassword = true, false)
    }

    private fun onCurrentEyeClick() {
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        showHidePassword(mBinding.etCurrentPassword, isFromConfirmPassword = false, true)
    }

    /**
     * Reached from the header save and from a successful send. For the name panel it only resets
     * the field UI. For the email panel it opens ConformationCodeActivity with the typed address
     * under "Email" and a ResultReceiver under "AccountDetailActivity".
     */
    private fun onSaveClick() {
        when {
            mBinding.clName.isVisible -> {
                handleNameEmailUI(true)
            }
            mBinding.clEmail.isVisible -> {
                handleNameEmailUI(false)
                startActivity(
                    Intent(
                        applicationContext,
                        ConformationCodeActivity::class.java
                    ).apply {
                        putExtra("Email", mBinding.etEmail.text.toString())
                        this.putExtra("AccountDetailActivity", object : ResultReceiver(null) {
                                override fun onReceiveResult(
                                    resultCode: Int,
                                    resultData: Bundle?
                                ) {
                                    // Any result sent back through this receiver closes this
                                    // activity, whatever the result code, so the user returns past
                                    // the account screen once confirmation reports back.
                                    finish()
                                }
                            })
                    })
            }
        }
        // Runs whichever panel is visible, including when none of the branches matched.
        Globals.hideKeyboard(this)
    }

    /**
     * Reset the name or email field UI and hide its clear button
     */
    private fun handleNameEmailUI(isFromName: Boolean) {
        // true resets the name field and false resets the email field. Only the background and the
        // clear icon change, and the text stays.
        if (isFromName) {
            mBinding.etName.setBackgroundResource(R.drawable.ic_edit_text_bg)
            mBinding.ivClearName.hide()
        } else {
            mBinding.etEmail.setBackgroundResource(R.drawable.ic_edit_text_bg)
            mBinding.ivClearEmail.hide()
        }
    }

    /**
     * To validate inputs field for change password
     * @return Boolean
     */
    private fun isValid(): Boolean {
        // Clears the previous errors and focus first, so only this run's failures are shown. It
        // returns true only when none of the six field checks fails and the new and confirm
        // passwords match. A true result from any validate call counts as a failure.
        handleUI()
        return if (!(UtilsValidation.validateEmptyEditText(mBinding.etCurrentPassword) ||
                    UtilsValidation.validatePassEditText(mBinding.etPassword) ||
                    UtilsValidation.validatePassEditText(mBinding.etConfirmPassword) ||
                    UtilsValidation.validatePassword(mBinding.etCurrentPassword) ||
                    UtilsValidation.validatePassword(mBinding.etPassword) ||
                    UtilsValidation.validatePassword(mBinding.etConfirmPassword) ||
                    !(UtilsValidation.matchNewAndConfirmPassword(
                        mBinding.etPassword,
                        mBinding.etConfirmPassword
                    ))
                    )
        )
            true
        else {
            // Errors are written in a fixed order, and a later write to the same error view
            // replaces an earlier one. For the confirm field, a mismatch is written first, then
            // the length error, then the empty error, so when the confirm field also fails the
            // empty check, the empty message is what shows.
            if (!(UtilsValidation.matchNewAndConfirmPassword(
                    mBinding.etPassword,
                    mBinding.etConfirmPassword
                ))
            ) {
                setConfirmPasswordErrorUI()
                mBinding.tvConfirmPassError.text = getString(R.string.error_not_same_pass)
            }
            // The current password is checked against the same length rule as the new one and gets
            // the same message.
            if (UtilsValidation.validatePassword(mBinding.etCurrentPassword)) {
                setCurrentErrorUI()
                mBinding.tvCurrentPasswordError.text = getString(R.string.error_pass_length)
            }

            if (UtilsValidation.validatePassword(mBinding.etPassword)) {
                setPasswordErrorUI()
                mBinding.tvPasswordError.text = getString(R.string.error_pass_length)
            }

            if (UtilsValidation.validatePassword(mBinding.etConfirmPassword)) {
                setConfirmPasswordErrorUI()
                mBinding.tvConfirmPassError.text = getString(R.string.error_pass_length)
            }

            // The empty-field message is written after the length message for the current
            // password, so an empty field shows the empty message.
            if (UtilsValidation.validateEmptyEditText(mBinding.etCurrentPassword)) {
                setCurrentErrorUI()
                mBinding.tvCurrentPasswordError.text = getString(R.string.error_current_pass_empty)
            }

            if (UtilsValidation.validatePassEditText(mBinding.etPassword)) {
                setPasswordErrorUI()
                mBinding.tvPasswordError.text = getString(R.string.error_password_empty)
            }

            if (UtilsValidation.validatePassEditText(mBinding.etConfirmPassword)) {
                setConfirmPasswordErrorUI()
                mBinding.tvConfirmPassError.text = getString(R.string.error_password_empty)
            }
            false
        }
    }

    /**
     * Enables the bottom button only from emptiness. Length and match failures are caught when the
     * button is tapped.
     */
    fun setSaveBtnUI() {
        if (UtilsValidation.validateEmptyEditText(mBinding.etCurrentPassword) ||
            UtilsValidation.validatePassEditText(mBinding.etPassword) ||
            UtilsValidation.validatePassEditText(mBinding.etConfirmPassword)
        ) {
            mBinding.btnSave.setBackgroundResource(R.drawable.ic_disable_btn_bg)
            mBinding.btnSave.isClickable = false
        } else {
            mBinding.btnSave.setBackgroundResource(R.drawable.ic_rounded_button)
            mBinding.btnSave.isClickable = true
        }
    }

    private fun setCurrentErrorUI() {
        mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_error_bg)
        mBinding.tvCurrentPasswordError.show()
    }

    private fun setPasswordErrorUI() {
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_error_bg)
        mBinding.tvPasswordError.show()
    }

    private fun setConfirmPasswordErrorUI() {
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_error_bg)
        mBinding.tvConfirmPassError.show()
    }

    /**
     * Handle UI event for edittext focus change
     */
    private fun setUiForCurrentPassword() {
        // Highlights the focused field and resets the other two. The shared error cleanup then
        // restores the default background on any field that was showing an error.
        mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        handleErrorUI()
    }

    /**
     * Handle UI event for edittext focus change
     */
    private fun setUiForPassword() {
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
        mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        handleErrorUI()
    }

    /**
     * Handle UI event for edittext focus change
     */
    private fun setUiForConfirmPassword() {
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        handleErrorUI()
    }

    /**
     * Only fields whose error text is visible are touched, so a field with no error keeps its
     * current highlight.
     */
    private fun handleErrorUI() {
        if (mBinding.tvCurrentPasswordError.isVisible) {
            mBinding.tvCurrentPasswordError.hide()
            mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        }

        if (mBinding.tvPasswordError.isVisible) {
            mBinding.tvPasswordError.hide()
            mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        }

        if (mBinding.tvConfirmPassError.isVisible) {
            mBinding.tvConfirmPassError.hide()
            mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        }
    }

    /**
     * Handle UI Event clear error and field
     */
    private fun handleUI() {
        // Resets all three backgrounds and drops focus before clearing errors. isValid and the
        // btnSave branch both rely on this, so errors from an earlier attempt never mix with the
        // new ones.
        mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_bg)
        mBinding.etCurrentPassword.clearFocus()
        mBinding.etPassword.clearFocus()
        mBinding.etConfirmPassword.clearFocus()
        handleErrorUI()
    }

    /**
     * The same branch runs whether the field gains or loses focus, so the field still receives the
     * selected background when it loses focus. It only returns to default when another of the
     * three gains focus or handleUI runs. The extra handleErrorUI call repeats the cleanup already
     * done inside the setUiFor method.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v != null) {
            when (v.id) {
                R.id.etCurrentPassword -> {
                    setUiForCurrentPassword()
                    handleErrorUI()
                    if (hasFocus) {
                        mBinding.etCurrentPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    }
                }
                R.id.etPassword -> {
                    setUiForPassword()
                    handleErrorUI()
                    if (hasFocus) {
                        mBinding.etPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    }
                }
                R.id.etConfirmPassword -> {
                    setUiForConfirmPassword()
                    handleErrorUI()
                    if (hasFocus) {
                        mBinding.etConfirmPassword.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    }
                }
            }
        }
    }
}
