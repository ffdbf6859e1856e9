/*
 * Shows a screen where the user types a four-digit code for the email address passed in the
 * "Email" extra, and sends that code off to be checked. onCreate inflates the binding, then init
 * wires the view models and listeners, setUpObserver subscribes to both request streams, and setUI
 * adds the auto-advance watchers. Tapping tvCheckMail checks that all four digit fields are
 * filled, joins them into one integer and hands it to SignInViewModel. A success clears the fields
 * and opens NewPasswordActivity with the trimmed email. tvResendCode asks SettingsViewModel to
 * send the mail again, and both requests drive the progress indicator and toasts through their
 * NetworkStatus states.
 */
package com.app.veganbowls.authentication

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.authentication.viewmodel.SignInViewModel
import com.app.veganbowls.databinding.ActivityCheckMailBinding
import com.app.veganbowls.settings.viewmodel.SettingsViewModel
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.UtilsValidation

/**
 * The activity is its own click and focus listener, so one onClick and one onFocusChange handle
 * every registered view by switching on its id.
 */
class CheckMailActivity : AppCompatActivity(), View.OnClickListener, View.OnFocusChangeListener {

    lateinit var mBinding: ActivityCheckMailBinding
    private lateinit var viewModel: SettingsViewModel
    private lateinit var signInViewModel: SignInViewModel
    /**
     * Filled once in init and then reused for the title text, the resend request, the verify
     * request and the extra passed to the next screen.
     */
    var email : String =""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityCheckMailBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // init must run before setUpObserver because the lateinit view models are assigned there,
        // and reading them earlier would throw.
        init()
        setUpObserver()
        setUI()
    }

    private fun init() {
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        signInViewModel = ViewModelProvider(this)[SignInViewModel::class.java]

        // If the extra is absent, getStringExtra gives null, and calling toString on that yields
        // the text "null" rather than an empty string.
        email = intent.getStringExtra("Email").toString()
        setTitleText()

        mBinding.tvCheckMail.setOnClickListener(this)
        mBinding.ivBack.setOnClickListener(this)
        mBinding.tvResendCode.setOnClickListener(this)

        mBinding.etDigit1.onFocusChangeListener = this
        mBinding.etDigit2.onFocusChangeListener = this
        mBinding.etDigit3.onFocusChangeListener = this
        mBinding.etDigit4.onFocusChangeListener = this
    }

    private fun setTitleText() {
        val subText = getString(R.string.text_sub_confirm_mail)
        // The email is substituted into the placeholder of the string resource, so the email's
        // length moves where the text ends but not where it starts.
        val fulltext = String.format(subText, email)
        val spannableString = SpannableStringBuilder(fulltext)

        // Apply the regular font
        val typeface1: Typeface? = ResourcesCompat.getFont(this, R.font.nunito_regular)
        // The span offsets are fixed, so they depend on the resource's wording before the email.
        // For example, with a 45-character result, indices 0–28 get the regular font and gray,
        // 30–44 get bold and dark grey, and index 29 keeps the TextView's default style. The
        // formatted text must be at least 30 characters long, or setSpan rejects the range.
        spannableString.setSpan(
            CustomTypefaceSpan(typeface1),
            0, 29,  // Apply font 1 to the first part of the text
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // Apply the bold font
        val typeface2: Typeface? =
            ResourcesCompat.getFont(this, R.font.nunito_bold)
        spannableString.setSpan(
            CustomTypefaceSpan(typeface2),
            30, spannableString.length,  // Apply font 2 to the second part of the text
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_gray_scale_80)), 0, 29,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_dark_grey)), 30,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Set the styled text to the TextView
        mBinding.tvSubText.text = spannableString
    }

    private fun setUI() {
        //otp fields
        mBinding.etDigit1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Focus moves on only when the field holds exactly one non-blank character. Typing "7"
            // moves focus to etDigit2, while a lone space trims to empty and focus stays. The same
            // rule is repeated for fields two and three, and etDigit4 has no watcher, so focus
            // stays on the last box.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //setting auto focus to next edit text
                if (s.toString().trim().isNotEmpty()) {
                    if (s.toString().length == 1) {
                        mBinding.etDigit2.requestFocus()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        mBinding.etDigit2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //setting auto focus to next edit text
                if (s.toString().trim().isNotEmpty()) {
                    if (s.toString().length == 1) {
                        mBinding.etDigit3.requestFocus()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        mBinding.etDigit3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //setting auto focus to next edit text
                if (s.toString().trim().isNotEmpty()) {
                    if (s.toString().length == 1) {
                        mBinding.etDigit4.requestFocus()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setUpObserver() {

        // Running shows the progress indicator, and either outcome hides it and toasts the server
        // message. A resend therefore never changes the digit fields.
        viewModel.sendMail().observe(this) {
            when (it) {
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this, it.msg)
                }
                is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    Globals.showToast(this, it.msg)

                }
            }
        }

        // Only a verification success leaves the screen. Failure just toasts, so the user can
        // correct the digits and tap again.
        signInViewModel.verifyOtp().observe(this) {
            when (it) {
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this, it.msg)
                }
                is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    Globals.showToast(this, it.msg)
                    // Clearing the fields also fires the watchers, but empty text fails their
                    // non-blank check, so no focus jump happens here.
                    mBinding.etDigit1.setText("")
                    mBinding.etDigit2.setText("")
                    mBinding.etDigit3.setText("")
                    mBinding.etDigit4.setText("")
                    val intent = Intent(this,NewPasswordActivity::class.java)
                    intent.putExtra("Email",email.trim())
                    startActivity(intent)
                }
            }
        }

    }

    private fun sendMail(){
        // Builds the request body from the current email with the fixed extra arguments shown. The
        // outcome reaches the user only through the sendMail observer set up in setUpObserver.
        val obj = HTTPMethods.sendmailJSON(email,"",1)
        viewModel.sendMail(obj)
    }

    /**
     * The fields are checked in order, and the first one that validateEmptyEditText flags stops
     * the check. The shared message is toasted once, not once per empty field.
     */
    private fun isValid(): Boolean {
        if (UtilsValidation.validateEmptyEditText(mBinding.etDigit1)) {
            val msg = getString(R.string.text_validate_msg)
            Globals.showToast(applicationContext, msg)
            return false
        } else if (UtilsValidation.validateEmptyEditText(mBinding.etDigit2)) {
            val msg = getString(R.string.text_validate_msg)
            Globals.showToast(applicationContext, msg)
            return false
        } else if (UtilsValidation.validateEmptyEditText(mBinding.etDigit3)) {
            val msg = getString(R.string.text_validate_msg)
            Globals.showToast(applicationContext, msg)
            return false
        } else if (UtilsValidation.validateEmptyEditText(mBinding.etDigit4)) {
            val msg = getString(R.string.text_validate_msg)
            Globals.showToast(applicationContext, msg)
            return false
        }
        return true
    }

    private fun verifyOtp() {
        // Each field is trimmed and the four are concatenated before conversion. Digits 0, 4, 2, 7
        // become "0427" and then the integer 427, so a leading zero is not kept in the value sent.
        // Any non-digit character makes toInt throw NumberFormatException.
        val otpString = mBinding.etDigit1.text.toString().trim() + mBinding.etDigit2.text.toString().trim() +
                mBinding.etDigit3.text.toString().trim() + mBinding.etDigit4.text.toString().trim()
        val obj = HTTPMethods.verifyOtpJSON(email,otpString.toInt())
        signInViewModel.verifyOtp(obj)
    }

    override fun onClick(v: View?) {
        v?.let {
            when(it.id){
                R.id.tvCheckMail ->{
                    if (isValid()){
                        verifyOtp()
                    }
                    // This cleanup runs whether or not validation passed: the keyboard is hidden,
                    // every box gets its unselected background and focus is cleared from all four.
                    Globals.hideKeyboard(this)
                    mBinding.etDigit1.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    mBinding.etDigit2.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    mBinding.etDigit3.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    mBinding.etDigit4.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    mBinding.etDigit1.clearFocus()
                    mBinding.etDigit2.clearFocus()
                    mBinding.etDigit3.clearFocus()
                    mBinding.etDigit4.clearFocus()
                }

                R.id.ivBack ->{
                    onBackPressed()
                }

                // A resend sends a new request without clearing or validating the digit fields.
                R.id.tvResendCode ->{
                    sendMail()
                }
            }
        }
    }

    /**
     * Each digit field shows the selected drawable while it has focus and the normal drawable once
     * it loses focus. This keeps only the focused box highlighted as the watchers move focus
     * forward.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        v?.let {
            when(it.id){
                R.id.etDigit1->{
                    if(hasFocus){
                        mBinding.etDigit1.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    }else
                    {
                        mBinding.etDigit1.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    }
                }

                R.id.etDigit2->{
                    if(hasFocus){
                        mBinding.etDigit2.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    }else
                    {
                        mBinding.etDigit2.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    }
                }

                R.id.etDigit3->{
                    if(hasFocus){
                        mBinding.etDigit3.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    }else
                    {
                        mBinding.etDigit3.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    }
                }

                R.id.etDigit4->{
                    if(hasFocus){
                        mBinding.etDigit4.setBackgroundResource(R.drawable.ic_edit_text_selected)
                    }else
                    {
                        mBinding.etDigit4.setBackgroundResource(R.drawable.ic_edit_text_bg)
                    }
                }
            }
        }
    }

    /**
     * Extends MetricAffectingSpan so the typeface applies both when text is measured and when it
     * is drawn, keeping line widths in step with the glyphs. A null typeface sets the paint back
     * to the default face.
     */
    class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {
        override fun updateDrawState(tp: TextPaint) {
            tp.typeface = typeface
        }

        override fun updateMeasureState(tp: TextPaint) {
            tp.typeface = typeface
        }
    }

}
