/*
 * Builds and shows the app's modal dialogs from inflated view bindings. Each method creates a
 * fresh dialog, sizes and styles its window, wires the button clicks and shows it. Clicks are
 * reported back through the small callback interfaces at the end of the class, and most buttons
 * dismiss the dialog after calling their callback. The feedback dialog chains into a second dialog
 * on its No button, and that dialog can open an email chooser prefilled with device details read
 * from SharedPrefsHelper. The account-delete dialog and the mail path both force-unwrap
 * SharedPrefsHelper.getUserDetails(), so a stored user must exist when they run.
 */
package com.app.veganbowls.utility

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import com.app.veganbowls.BuildConfig
import com.app.veganbowls.R
import com.app.veganbowls.authentication.SignInActivity
import com.app.veganbowls.authentication.SignUpActivity
import com.app.veganbowls.databinding.DialogAlertBinding
import com.app.veganbowls.databinding.DialogDeleteAccountBinding
import com.app.veganbowls.databinding.DialogDeleteFavoriteBinding
import com.app.veganbowls.databinding.DialogDeleteShoppingBinding
import com.app.veganbowls.databinding.DialogFeedbackBinding
import com.app.veganbowls.databinding.DialogItemAddedBinding
import com.app.veganbowls.databinding.DialogNotNowBinding
import com.app.veganbowls.databinding.DialogNotificationBinding
import com.app.veganbowls.databinding.DialogRateBinding
import com.orhanobut.logger.Logger

/**
 * Holds no state, so one instance can serve many calls, and a throwaway instance works just as
 * well, as openNotNowDialog shows.
 */
class DialogUtil {
    /**
     * Cancel calls onCancel and then dismisses. Delete passes the password field to onDelete but
     * does not dismiss, so the dialog stays open after the callback returns. Because
     * setCancelable(false) is set, back presses and outside taps do not close it.
     */
    fun openDeleteDialog(context: Context, deleteDialogInterface: DeleteDialogInterface) {
        val binding = DialogDeleteAccountBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(binding.root)
        // Full-width, content-height window. The transparent background set next leaves only the
        // layout's own drawn background visible instead of the default window frame.
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Login type 2 has no password to confirm, so the password field is hidden
        if (SharedPrefsHelper.getUserDetails()!!.user_login_type == 2) {
            hide(binding.view2)
            hide(binding.etPassword)
            hide(binding.ivEye)
        } else {
            show(binding.view2)
            show(binding.etPassword)
        }
        // The eye toggle is shown only while the field holds text. Typing the first character
        // shows it, and clearing the field hides it again.
        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) show(binding.ivEye) else hide(binding.ivEye)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding.tvCancel.setOnClickListener {
            deleteDialogInterface.onCancel()
            dialog.dismiss()
        }

        binding.tvDelete.setOnClickListener {
            deleteDialogInterface.onDelete(binding.etPassword)
        }
        binding.ivEye.setOnClickListener {
            showHidePassword(binding.etPassword, binding.ivEye)
        }
        dialog.show()
    }

    /**
     * Decides the current state by comparing against the shared PasswordTransformationMethod
     * instance. If the field is masked, it switches to plain text and the ic_show_pass icon;
     * otherwise it re-masks the field and restores ic_eye.
     */
    private fun showHidePassword(
        etPassword: AppCompatEditText, ivEye: AppCompatImageView
    ) {
        if (etPassword.transformationMethod == PasswordTransformationMethod.getInstance()) {
            ivEye.setImageResource(R.drawable.ic_show_pass)
            etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            ivEye.setImageResource(R.drawable.ic_eye)
            etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // Puts the cursor at the end of the text after the transformation swap, so editing
        // continues from the last character.
        etPassword.setSelection(etPassword.length())
    }


    /**
     * Bottom-anchored sheet with three actions. The "delete checked" option and its divider appear
     * only when isItemChecked is true. Each of the three buttons calls its callback and then
     * dismisses.
     */
    fun openShoppingDeleteDialog(
        isItemChecked: Boolean, context: Context, deleteShoppingItemInterface: DeleteShoppingItemInterface
    ) {
        val dialog = Dialog(context)
        val binding = DialogDeleteShoppingBinding.inflate(LayoutInflater.from(context))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(binding.root)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        if (isItemChecked) {
            show(binding.tvDeleteChecked)
            show(binding.view2)
        } else {
            hide(binding.tvDeleteChecked)
            hide(binding.view2)
        }
        binding.btCancel.setOnClickListener {
            deleteShoppingItemInterface.onCancel()
            dialog.dismiss()
        }
        binding.tvDeleteChecked.setOnClickListener {
            deleteShoppingItemInterface.onDeleteCheckedItem()
            dialog.dismiss()
        }
        binding.tvDeleteAll.setOnClickListener {
            deleteShoppingItemInterface.onDeleteAll()
            dialog.dismiss()
        }
        dialog.show()
    }

    fun openAlertDialog(context: Context) {
        val binding = DialogAlertBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(binding.root)
        dialog.window!!.setGravity(Gravity.CENTER)
        // Width is 90% of the screen width in pixels, truncated by toInt(). For example, a 1080 px
        // wide screen gives 972 px.
        dialog.window!!.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.90).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        ) //Controlling width and height.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The close icon dismisses without starting anything. The other two buttons open the
        // sign-up or sign-in activity through openActivity, then dismiss.
        binding.ivClose.setOnClickListener {
            dialog.dismiss()
        }
        binding.tvCreateAccount.setOnClickListener {
            openActivity(context, SignUpActivity::class.java)
            dialog.dismiss()
        }
        binding.tvSignIn.setOnClickListener {
            openActivity(context, SignInActivity::class.java)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * A transient notice with no buttons. The title depends on the two flags: shopping with
     * multiple items gives the plural "items removed" text, shopping with one item gives the
     * singular text, and a non-shopping call gives the recipe text whatever isMultiple is.
     */
    fun showSuccessDialog(
        context: Context, isFromShopping: Boolean, isMultiple: Boolean
    ) {
        val binding = DialogItemAddedBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(binding.root)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        if (isFromShopping) {
            if (isMultiple) {
                binding.tvTitle.text = context.getText(R.string.text_items_removed)
            } else {
                binding.tvTitle.text = context.getText(R.string.text_item_removed)
            }
        } else {
            binding.tvTitle.text = context.getText(R.string.text_recipe_removed)
        }
        dialog.show()
        // Posted to the main looper so the dismiss runs on the UI thread 2000 ms after the dialog
        // is shown.
        Handler(Looper.getMainLooper()).postDelayed({
            dialog.dismiss()
        }, 2000)
    }

    /**
     * Uses an appcompat AlertDialog instead of a plain Dialog. setCanceledOnTouchOutside(false)
     * blocks outside taps, but the dialog is not made non-cancelable, so a back press can close it
     * without calling any callback.
     */
    fun openFavouriteDeleteDialog(
        isItemSelected: Boolean, context: Context, deleteFavouriteItemInterface: DeleteFavouriteItemInterface
    ) {
        val dialog = AlertDialog.Builder(context).create()
        val binding = DialogDeleteFavoriteBinding.inflate(LayoutInflater.from(context))
        binding.root.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        dialog.setView(binding.root)
        dialog.setCanceledOnTouchOutside(false)


        // The window attributes are read, changed to bottom gravity and written back. The safe
        // calls skip this step when the window is null.
        val wmlp = dialog.window?.attributes
        wmlp?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = wmlp


        // Fills the window background with the gray-scale color, unlike the transparent
        // backgrounds of the other dialogs.
        dialog.window?.setBackgroundDrawable(ContextCompat.getColor(context, R.color.color_gray_scale_05).toDrawable())


        if (isItemSelected) {
            show(binding.tvDeleteChecked)
            show(binding.view2)
        } else {
            hide(binding.tvDeleteChecked)
            hide(binding.view2)
        }

        binding.btCancel.setOnClickListener {
            deleteFavouriteItemInterface.onCancel()
            dialog.dismiss()
        }
        binding.tvDeleteChecked.setOnClickListener {
            deleteFavouriteItemInterface.onDeleteCheckedItem()
            dialog.dismiss()
        }
        binding.tvDeleteAll.setOnClickListener {
            deleteFavouriteItemInterface.onDeleteAll()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The dialog is shown before its listeners are attached. Both buttons report their click and
     * then dismiss.
     */
    fun showRateDialog(context: Context, onRateDialogInterface: RateDialogInterface) {
        val binding = DialogRateBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(binding.root)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        binding.tvSubmit.setOnClickListener {
            onRateDialogInterface.onSubmitClick()
            dialog.dismiss()
        }
        binding.tvNotNow.setOnClickListener {
            onRateDialogInterface.onNotNowClick()
            dialog.dismiss()
        }
    }

    /**
     * No reports onNotClick, dismisses, and then opens the follow-up dialog through
     * openNotNowDialog. Yes reports onYesClick and only dismisses.
     */
    fun showFeedBackDialog(context: Context, onFeedBackInterface: FeedBackInterface) {
        val binding = DialogFeedbackBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(binding.root)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        binding.clNot.setOnClickListener {
            onFeedBackInterface.onNotClick()
            dialog.dismiss()
            openNotNowDialog(context)

        }
        binding.clYes.setOnClickListener {
            onFeedBackInterface.onYesClick()
            dialog.dismiss()
        }


    }

    /**
     * The feedback button reports the click, dismisses, and then opens the email chooser. The
     * "maybe" button only reports the click and dismisses.
     */
    private fun showNotNowDialog(context: Context, onNotNowInterface: NotNowInterface) {
        val binding = DialogNotNowBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(binding.root)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        binding.tvFeedback.setOnClickListener {
            onNotNowInterface.onSendFeedbackClick()
            dialog.dismiss()
            openMailbox(context)

        }
        binding.tvMayBe.setOnClickListener {
            onNotNowInterface.onNotNowClick()
            dialog.dismiss()
        }
    }

    /**
     * Has a single settings button, which dismisses the dialog before calling openSetting, the
     * reverse of the order used elsewhere. Back presses and outside taps do not close it.
     */
    fun showNotificationPermissionDialog(
        context: Context, notificationInterface: NotificationInterface
    ) {
        val binding = DialogNotificationBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(binding.root)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        binding.tvSettings.setOnClickListener {
            dialog.dismiss()
            notificationInterface.openSetting()
        }
    }


    /**
     * Passes a callback with empty bodies, so the only effects of the follow-up dialog are its own
     * dismissal and, for the feedback button, the mail chooser.
     */
    private fun openNotNowDialog(context: Context) {
        DialogUtil().showNotNowDialog(context, object : NotNowInterface {
            override fun onNotNowClick() {
            }

            override fun onSendFeedbackClick() {
            }
        })
    }

    private fun openMailbox(context: Context) {

        // Logs the build's version name and version code at error level through Logger before
        // composing the mail.
        Logger.e("Data123::${BuildConfig.VERSION_NAME} ${BuildConfig.VERSION_CODE}")

        val model: String? = SharedPrefsHelper.getUserDetails()!!.device_model
        val version: String? = SharedPrefsHelper.getUserDetails()!!.os_version
        val version_no: String? = SharedPrefsHelper.getUserDetails()!!.build_version

        val message =
            "I am using an " + model + " with Operating System " + version + ". App Version " + version_no + "."
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. The recipient,
        // subject and body are supplied as extras, and the chooser is titled with the app name.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(
            Intent.EXTRA_EMAIL, arrayOf(
                "support@app-maker.example"
            )
        )
        intent.putExtra(
            Intent.EXTRA_SUBJECT, "Vegan Bowls: Android Support"
        )
        intent.putExtra(Intent.EXTRA_TEXT, message)
        context.startActivity(
            Intent.createChooser(
                intent, context.getString(R.string.app_name)
            )
        )
    }


    /**
     * onDelete receives the password field itself rather than its text, so the implementer reads
     * the field, and the dialog stays open after the call.
     */
    interface DeleteDialogInterface {
        fun onDelete(etPassword: AppCompatEditText)

        fun onCancel()
    }

    /**
     * Called from the rate dialog, with each method matching one button. The dialog dismisses
     * itself after either call.
     */
    interface RateDialogInterface {
        fun onNotNowClick()

        fun onSubmitClick()
    }

    /**
     * onNotClick is followed by the follow-up dialog opening. onYesClick is followed only by the
     * dismissal.
     */
    interface FeedBackInterface {
        fun onYesClick()

        fun onNotClick()
    }

    /**
     * The class's own caller, openNotNowDialog, implements both methods as no-ops.
     */
    interface NotNowInterface {
        fun onNotNowClick()

        fun onSendFeedbackClick()
    }

    /**
     * Has the same shape as DeleteFavouriteItemInterface but is a separate type, so each screen
     * implements only the one it uses.
     */
    interface DeleteShoppingItemInterface {
        fun onCancel()

        fun onDeleteCheckedItem()

        fun onDeleteAll()
    }

    interface DeleteFavouriteItemInterface {
        fun onCancel()

        fun onDeleteCheckedItem()

        fun onDeleteAll()
    }

    /**
     * Called after the dialog has already been dismissed.
     */
    interface NotificationInterface {
        fun openSetting()
    }


}
