/*
 * Lets the user confirm an e-mail change by entering a code, or ask for the code to be resent.
 * init reads the target address from the "Email" extra, wires the views and builds the title text.
 * setUpObserver then listens to the view model's two request streams. A confirm tap sends the
 * address and code; on success the stored user record is rewritten with the new address, the
 * caller's ResultReceiver is notified and the screen closes. init must run before setUpObserver
 * because it assigns viewModel.
 */
package com.app.veganbowls.settings.account

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.ActivityConformationCodeBinding
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.settings.viewmodel.SettingsViewModel
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.hide

/**
 * The activity is the click and focus listener for its own views, and onClick dispatches on the
 * view id.
 */
class ConformationCodeActivity : AppCompatActivity(), View.OnFocusChangeListener, View.OnClickListener {
    lateinit var mBinding: ActivityConformationCodeBinding
    private lateinit var viewModel: SettingsViewModel
    /**
     * Stays empty if the "Email" extra is missing, and is then sent and stored as an empty string.
     */
    var email = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityConformationCodeBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        init()
        setUpObserver()
    }

    /**
     * Order matters here: email is read before setTitleText, because the title text is formatted
     * from it.
     */
    private fun init() {
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        intent.getStringExtra("Email")?.let {
            email = it
        }
        mBinding.header.tvTitle.text = getText(R.string.text_confirm_code)
        mBinding.header.ivBack.setOnClickListener(this)
        mBinding.tvConfirm.setOnClickListener(this)
        mBinding.etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Whitespace-only input counts as empty, so the clear icon stays hidden and the
            // confirm button keeps its unselected look.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().trim().length > 0) {
                    mBinding.ivClear.visibility = View.VISIBLE
                    if (s.trim().length > 0) {
                        mBinding.tvConfirm.setBackgroundResource(R.drawable.ic_rounded_button)
                    }
                    mBinding.etCode.setBackgroundResource(R.drawable.ic_edit_text_selected)
                } else {
                    mBinding.ivClear.visibility = View.GONE
                    mBinding.tvConfirm.setBackgroundResource(R.drawable.ic_unselected_btn)
                    mBinding.etCode.setBackgroundResource(R.drawable.ic_edit_text_bg)
                }
            }
        })
        mBinding.ivClear.setOnClickListener(this)
        mBinding.tvResendCode.setOnClickListener(this)
        mBinding.etCode.onFocusChangeListener = this
        setTitleText()
        setActionListener()
    }

    private fun setUpObserver() {
        // Both request streams follow the same pattern: Running shows the progress indicator, and
        // Success or Failed hides it before doing anything else.
        viewModel.changeMail().observe(this) {
            when (it) {
                is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }

                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                   // The stored record is updated before finish(), so the caller reads the new
                   // address once it is notified.
                   setData()

                    // Notify the caller that the e-mail has changed and close
                    val resultReceiver = intent.getParcelableExtra<Parcelable>("AccountDetailActivity") as? ResultReceiver
                    // The result code is 0 with an empty Bundle; if the caller passed no receiver,
                    // the activity only finishes.
                    resultReceiver?.send(0, Bundle())
                    finish()
                }

                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this, it.msg)
                }
            }
        }
        // A resend only reports the server's message; it leaves the field and stored data
        // unchanged.
        viewModel.sendMail().observe(this) {
            when (it) {
                is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    Globals.showToast(this,it.msg)
                }
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this, it.msg)
                }
            }
        }
    }

    /**
     * Rebuilds the stored user record by copying every field except the address, which is replaced
     * with the trimmed email; the !! throws if no user details are stored.
     */
    private fun setData() {
        var data = SharedPrefsHelper.getUserDetails()
        val model = SignUpDataModel(
            data!!.user_id,
            email.trim(),
            data.unit_preference,
            data.user_role,
            data.device_model,
            data.os_version,
            data.build_version,
            data.device_token,
            data.platform_type,
            data.access_token,
            data.google_client_id,
            data.apple_client_id,
            data.is_guest,
            data.userNotificationPreference,
            data.user_login_type

        )
        SharedPrefsHelper.setUserDetails(model)
    }

    /**
     * Only starts the request; the outcome arrives through the changeMail observer.
     */
    private fun changeMail() {
        val json = HTTPMethods.changeEmailJSON(
            email.trim(),
            mBinding.etCode.text.toString().trim()
        )
        viewModel.changeMail(json)
    }

    private fun setTitleText() {
        // The span offsets are fixed positions in this formatted string. The end of the bold range
        // is counted back from the string's end, so it grows with the address. For an 80-character
        // text, the medium font covers 0–38 and the bold dark-grey span covers 39–63.
        val text = String.format(getString(R.string.text_resend_code_title), email)

        val spannable = SpannableStringBuilder(text)

        // Medium font for the fixed prefix, bold dark grey for the e-mail address
        spannable.setSpan(
            CustomTypefaceSpan(
                ResourcesCompat.getFont(this, R.font.nunito_medium)
            ), 0, 38, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannable.setSpan(
            CustomTypefaceSpan(
                ResourcesCompat.getFont(this, R.font.nunito_bold)
            ), 39, spannable.length - 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.color_dark_grey)
            ),
            39,
            spannable.length - 17,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mBinding.tvCodeTitle.text = spannable
    }

    /**
     * Extends MetricAffectingSpan, so the typeface is applied both when measuring and when
     * drawing, which keeps line widths consistent with the rendered glyphs.
     */
    class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.setTypeface(typeface)
        }

        override fun updateMeasureState(paint: TextPaint) {
            paint.setTypeface(typeface)
        }
    }

    private fun setActionListener() {
        // Handles the IME Done action or an Enter key-down: it resets the field's look, hides the
        // clear icon and the keyboard, and consumes the event. Any other action returns false, so
        // default handling goes on.
        mBinding.etCode.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                event?.keyCode == KeyEvent.KEYCODE_ENTER &&
                event.action == KeyEvent.ACTION_DOWN
            ) {
                mBinding.etCode.setBackgroundResource(R.drawable.ic_edit_text_bg)
                mBinding.ivClear.hide()
                val imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mBinding.etCode.windowToken, 0)
                return@OnEditorActionListener true
            }
            false
        })
    }

    /**
     * Only the gained-focus case is handled here; the Done and confirm paths restore the
     * unselected background.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v?.id == R.id.etCode && hasFocus) {
            mBinding.etCode.setBackgroundResource(R.drawable.ic_edit_text_selected)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.tvResendCode -> {
                sendMail()
            }
            R.id.ivClear -> {
                mBinding.etCode.setText("")
            }
            // An empty code sends no request, but the field's look, the keyboard and the focus are
            // still reset.
            R.id.tvConfirm -> {
                if (mBinding.etCode.text.toString().trim().isNotEmpty()) {
                    changeMail()
                }
                mBinding.etCode.setBackgroundResource(R.drawable.ic_edit_text_bg)
                mBinding.ivClear.hide()
                Globals.hideKeyboard(this)
                mBinding.etCode.clearFocus()

            }
        }
    }

    /**
     * Sends the new address, the currently stored address and the constant 3; the !! throws if no
     * user details are stored.
     */
    private fun sendMail() {
        val json = HTTPMethods.sendmailJSON(
            email.trim(),
            SharedPrefsHelper.getUserDetails()!!.email.trim(),
            3
        )
        viewModel.sendMail(json)
    }
}
