/*
 * Exercises the account screens reached from settings: changing the email through a confirmation
 * code, changing the password, and deleting an account with or without a password. account opens
 * AccountActivity from the settings fragment's account row. The open extension from TestSupport
 * clicks a view and returns the activity that the click starts. The tests check both the user
 * stored in SharedPrefsHelper and the server, by logging in again through TestSupport.login.
 */
package com.app.veganbowls.settings

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.TestSupport.open
import com.app.veganbowls.settings.account.AccountActivity
import com.app.veganbowls.settings.account.AccountDetailActivity
import com.app.veganbowls.settings.account.ConformationCodeActivity
import com.app.veganbowls.splash.OnBoardingActivity
import com.app.veganbowls.utility.SharedPrefsHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @After
    fun close() = TestSupport.close()

    private fun account(): AccountActivity {
        val s = TestSupport.settings()
        return s.requireActivity().open(s.mBinding.clAccountDetail)
    }

    /**
     * Polls until the latest toast has exactly this text.
     */
    private fun toast(text: String) = TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun changeEmailRefusesWrongCode() {
        // signIn returns the signed-in user. Its email is the baseline that must survive a wrong
        // code.
        val old = TestSupport.signIn().email
        val account = account()
        assertEquals(old, account.mBinding.tvEmail.text.toString())
        val detail = account.open<AccountDetailActivity>(account.mBinding.clEmail)
        val email = TestSupport.newEmail()
        detail.mBinding.etEmail.setText(email)
        val code = detail.open<ConformationCodeActivity>(detail.mBinding.btnEmailSave)
        // 0000 is a wrong code here: the code screen stays open and the stored email is unchanged.
        code.mBinding.etCode.setText("0000")
        code.mBinding.tvConfirm.performClick()
        toast("Invalid code")
        assertFalse(code.isFinishing)
        assertEquals(old, SharedPrefsHelper.getUserDetails()!!.email)
        // lastCode reads the code that was issued for the new email.
        code.mBinding.etCode.setText(TestSupport.lastCode(email))
        code.mBinding.tvConfirm.performClick()
        // The right code closes both the code screen and the detail screen beneath it.
        TestSupport.waitFor { code.isFinishing && detail.isFinishing }
        assertEquals(email, SharedPrefsHelper.getUserDetails()!!.email)
        // A login with the new email succeeds, so the change reached the server.
        assertNotNull(TestSupport.login(email))
    }

    @Test
    fun changePasswordChecksCurrentOne() {
        val email = TestSupport.signIn().email
        val account = account()
        val a = account.open<AccountDetailActivity>(account.mBinding.clPassword)
        val d = a.mBinding
        d.etCurrentPassword.setText("wrongpass1")
        d.etPassword.setText("newpass123")
        d.etConfirmPassword.setText("newpass123")
        d.etConfirmPassword.onEditorAction(EditorInfo.IME_ACTION_NEXT) // an action with no key event
        d.btnSave.performClick()
        // The wrong current password is refused, and the screen stays open.
        toast("Current password is incorrect")
        assertFalse(a.isFinishing)
        // password1 is the password these tests use for accounts made by signIn.
        d.etCurrentPassword.setText("password1")
        d.btnSave.performClick()
        TestSupport.waitFor { a.isFinishing }
        // The new password is checked by logging in with it on the server.
        assertNotNull(TestSupport.login(email, "newpass123"))
    }

    @Test
    fun deleteNeedsTheRightPassword() {
        val email = TestSupport.signIn().email
        val account = account()
        account.mBinding.clAccountDelete.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etPassword).setText("wrongpass1")
        dialog.findViewById<View>(R.id.tvDelete).performClick()
        toast("Incorrect password")
        assertNotNull(SharedPrefsHelper.getUserDetails())
        dialog.findViewById<EditText>(R.id.etPassword).setText("password1")
        // With the right password, tvDelete leads to OnBoardingActivity. The stored user is
        // cleared, and a login with the old email finds nothing.
        account.open<OnBoardingActivity>(dialog.findViewById(R.id.tvDelete))
        assertNull(SharedPrefsHelper.getUserDetails())
        assertNull(TestSupport.login(email))
    }

    @Test
    fun googleAccountDeletesWithoutPassword() {
        // A Google account has no password row, and its delete dialog hides the password field.
        val user = TestSupport.google()
        val account = account()
        assertEquals(View.GONE, account.mBinding.clPassword.visibility)
        account.mBinding.clAccountDelete.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.etPassword).visibility)
        account.open<OnBoardingActivity>(dialog.findViewById(R.id.tvDelete))
        assertEquals("", SharedPrefsHelper.getAuthToken())
        // Signing in with Google again under the same email yields a different user_id, which
        // shows the old account was removed.
        assertNotEquals(user.user_id, TestSupport.google(user.email).user_id)
    }
}
