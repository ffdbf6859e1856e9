package com.app.veganbowls.utility

import android.util.Patterns
import android.widget.EditText

/**
 * Field checks of the sign-up, sign-in and password screens. The validate* functions return true
 * when the field FAILS; isValidEmail and matchNewAndConfirmPassword return true when it passes.
 * Values are checked trimmed, as the screens send them.
 */
object UtilsValidation {
    /** The length error_pass_length names. */
    private const val MIN_PASSWORD_LENGTH = 8

    fun validateEmptyEditText(editText: EditText?): Boolean = editText?.text?.trim().isNullOrEmpty()

    fun validatePassEditText(editText: EditText): Boolean = editText.text.trim().isEmpty()

    fun validatePassword(editText: EditText): Boolean = editText.text.trim().length < MIN_PASSWORD_LENGTH

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    fun matchNewAndConfirmPassword(pass: EditText, confirm: EditText): Boolean =
        pass.text.toString().trim() == confirm.text.toString().trim()
}
