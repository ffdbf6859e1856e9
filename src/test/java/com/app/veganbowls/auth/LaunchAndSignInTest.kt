/*
 * Drives the app's entry screens under Robolectric. Each test builds an activity, types into or
 * clicks its bound views, and follows the intents the app starts by building the next activity
 * from them. Started intents are read from the application's shadow, and each nextIntent call
 * consumes one of them, so the tests take them in a fixed order. Sessions and settings live in
 * SharedPrefsHelper: some tests seed them directly, others register through TestSupport against
 * the API replacement, and the asserts read the stored user back. The activities built during a
 * test are destroyed after it.
 */
package com.app.veganbowls.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.app.veganbowls.R
import com.app.veganbowls.TestSupport
import com.app.veganbowls.authentication.CheckMailActivity
import com.app.veganbowls.authentication.NewPasswordActivity
import com.app.veganbowls.authentication.ResetPassSuccessActivity
import com.app.veganbowls.authentication.ResetPasswordActivity
import com.app.veganbowls.authentication.SignInActivity
import com.app.veganbowls.authentication.SignUpActivity
import com.app.veganbowls.dashboard.DashboardActivity
import com.app.veganbowls.splash.CompleteSignUp
import com.app.veganbowls.splash.OnBoardingActivity
import com.app.veganbowls.splash.SelectMetricsActivity
import com.app.veganbowls.splash.SplashActivity
import com.app.veganbowls.subscription.SubscriptionActivity
import com.app.veganbowls.utility.SharedPrefsHelper as Prefs
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** From SplashActivity through the sign-up and sign-in screens, then their branches. */
@RunWith(RobolectricTestRunner::class)
class LaunchAndSignInTest {
    /**
     * Every activity the app starts is recorded on this application's shadow, which nextIntent and
     * awaitStart both read.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Destroys every activity TestSupport.launch built during the test, newest first, and forgets
     * them, so no screen or cached tab carries over into the next test.
     */
    @After
    fun close() = TestSupport.close()

    /** The intent of the activity the app started last, which must be [cls]. */
    private fun nextIntent(cls: Class<*>): Intent =
        shadowOf(app).nextStartedActivity.also { assertEquals(cls.name, it?.component?.className) }

    /**
     * Fails before building anything when the recorded intent names another class, so a wrong
     * route is reported as a class mismatch rather than as a missing view.
     */
    private fun <T : Activity> next(cls: Class<T>): T = TestSupport.launch(nextIntent(cls))

    /**
     * Peeking leaves the intent recorded, so the wait can repeat until the intent nextIntent would
     * return names cls. nextIntent then checks it and consumes it. If that intent names another
     * class, the wait ends only at the TestSupport timeout.
     */
    private fun awaitStart(cls: Class<*>): Intent {
        TestSupport.waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == cls.name }
        return nextIntent(cls)
    }

    /** The dashboard opened after a sign-in starts a new task in place of the sign-in screens. */
    private fun assertNewTask(intent: Intent) {
        // Masks just these two flags, so any other flags the app adds don't fail the check, while
        // a missing one does.
        val task = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(task, intent.flags and task)
    }

    /**
     * A toast already showing this text satisfies the wait at once, so the text alone, not a fresh
     * toast, is what gets checked.
     */
    private fun awaitToast(text: String) = TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == text }

    /**
     * setClass fills in the target, so callers may pass an intent that carries only data or
     * extras.
     */
    private fun <T : Activity> build(cls: Class<T>, intent: Intent = Intent()): T = TestSupport.launch(intent.setClass(app, cls))

    /**
     * idleFor advances the main looper's clock by 3 s and runs the tasks that fall due in that
     * time. Afterwards the splash has started its next activity, which callers read with next or
     * nextIntent.
     */
    private fun splash(data: Uri? = null) {
        build(SplashActivity::class.java, Intent().setData(data))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    /** A later launch, once the unit was chosen. */
    private fun completeSignUp(): CompleteSignUp {
        // With a unit stored and marked as chosen, the splash opens CompleteSignUp.
        // onboardingStoresTheChosenUnit starts without these values and reaches onboarding
        // instead.
        Prefs.setStringToPref("Unit", "2")
        Prefs.setBooleanToPref("isUnitSelection", true)
        splash()
        return next(CompleteSignUp::class.java)
    }

    /**
     * Only the text is set, with no key events, so the screens see the values just as their field
     * checks read them.
     */
    private fun type(vararg pairs: Pair<TextView, String>) = pairs.forEach { (v, s) -> v.setText(s) }

    /**
     * Checks both that the error is visible and that it shows exactly the string of res.
     */
    private fun shown(v: TextView, res: Int) {
        assertEquals(View.VISIBLE, v.visibility)
        assertEquals(app.getString(res), v.text.toString())
    }

    @Test
    fun launchCountAndLinksRouteToTheDashboard() {
        completeSignUp()
        assertEquals("1", Prefs.getIntFromPref("launch_count"))
        TestSupport.signIn()
        // The target address travels in a query parameter named link. As the asserts show, its
        // first path segment becomes the isPremium extra (0 or 1), and the recipeId or guideId
        // query value becomes the matching extra.
        fun link(l: String) = Uri.parse("https://veganbowls.page.link/").buildUpon().appendQueryParameter("link", l).build()
        splash(link("https://recipes.example/0/?recipeId=3"))
        val recipe = nextIntent(DashboardActivity::class.java)
        assertEquals("3" to "0", recipe.getStringExtra("recipeId") to recipe.getStringExtra("isPremium"))
        splash(link("https://veganbowls.com/1/?guideId=3"))
        val guide = nextIntent(DashboardActivity::class.java)
        assertEquals("3" to "1", guide.getStringExtra("guideId") to guide.getStringExtra("isPremium"))
        assertEquals("3", Prefs.getIntFromPref("launch_count"))
    }

    @Test
    fun onboardingStoresTheChosenUnit() {
        splash()
        next(OnBoardingActivity::class.java).mBinding.tvGetStarted.performClick()
        val metrics = next(SelectMetricsActivity::class.java)
        metrics.mBinding.clImperial.performClick()
        metrics.mBinding.tvNext.performClick()
        nextIntent(CompleteSignUp::class.java)
        assertEquals("1", Prefs.getStringFromPref("Unit"))
        assertTrue(Prefs.getBooleanFromPref("isUnitSelection"))
    }

    @Test
    fun browseAsGuestSavesAGuestSession() {
        // The guest session comes back with is_guest 1 and unit 2, the unit completeSignUp stored.
        // Its access token must also be stored as the auth token.
        completeSignUp().mBinding.clBrowseUser.performClick()
        awaitStart(DashboardActivity::class.java)
        val user = Prefs.getUserDetails()!!
        assertEquals(1 to 2, user.is_guest to user.unit_preference)
        assertEquals(user.access_token, Prefs.getAuthToken())
    }

    @Test
    fun emailSignUpOpensTheDashboardThenSubscription() {
        // Sign-up starts the dashboard with new-task flags and then the subscription screen. The
        // subscription intent is read first, as the one started last, and the dashboard intent
        // comes after it.
        completeSignUp().mBinding.clEmail.performClick()
        val b = next(SignUpActivity::class.java).mBinding
        val email = TestSupport.newEmail()
        type(b.etEmail to email, b.etPassword to "password1", b.etConfirmPassword to "password1")
        b.tvSignUp.performClick()
        awaitStart(SubscriptionActivity::class.java)
        assertNewTask(nextIntent(DashboardActivity::class.java))
        assertEquals(email to 0, Prefs.getUserDetails()!!.let { it.email to it.is_guest })
    }

    @Test
    fun emailSignInOpensTheDashboard() {
        completeSignUp().mBinding.tvSignIn.performClick()
        val b = next(SignInActivity::class.java).mBinding
        // The seed's demo account is used. The Done action is fired from the password field before
        // the button is clicked.
        type(b.etEmail to "demo@example.com", b.etPassword to "vegan123")
        b.etPassword.onEditorAction(EditorInfo.IME_ACTION_DONE)
        b.tvSignIn.performClick()
        awaitStart(DashboardActivity::class.java)
        assertEquals("demo@example.com", Prefs.getUserDetails()!!.email)
    }

    @Test
    fun googleSignInFromEachScreenOpensTheDashboard() {
        // Each of the three screens must start the Google request for result with code 101. The
        // test answers it with an email and id in the GoogleSignIn extras, and each answer must
        // open the dashboard as a new task and store a login type 2 account.
        val complete = completeSignUp()
        val signIn = build(SignInActivity::class.java)
        val signUp = build(SignUpActivity::class.java)
        for ((screen, button) in listOf(complete to complete.mBinding.clGoogle,
                signIn to signIn.mBinding.clSocialLogin, signUp to signUp.mBinding.clSocialLogin)) {
            // Cleared in every round, so the email checked below can only come from the session
            // this round made.
            Prefs.setUserDetails(null)
            val email = TestSupport.newEmail()
            button.performClick()
            val request = shadowOf(screen).nextStartedActivityForResult
            assertEquals(101, request.requestCode)
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_ID, "g-$email"))
            assertNewTask(awaitStart(DashboardActivity::class.java))
            assertEquals(email to 2, Prefs.getUserDetails()!!.let { it.email to it.user_login_type })
        }
    }

    @Test
    fun forgottenPasswordIsResetByMailedCode() {
        // The account is registered with the old password, and then the session is cleared, so the
        // reset starts from a signed-out sign-in screen.
        val email = TestSupport.newEmail()
        TestSupport.signIn(email, "oldpass123")
        Prefs.setUserDetails(null)
        Prefs.setAuthToken("")
        build(SignInActivity::class.java).mBinding.tvForgotPassword.performClick()
        val reset = next(ResetPasswordActivity::class.java).mBinding
        reset.etEmail.setText(email)
        reset.tvSendCode.performClick()
        val check = TestSupport.launch<CheckMailActivity>(awaitStart(CheckMailActivity::class.java))
        // The resend must mail a second code: the outbox then holds two lines for this email, and
        // lastCode takes the newest.
        check.mBinding.tvResendCode.performClick()
        TestSupport.waitFor { outbox(email) == 2 }
        val c = check.mBinding
        val code = TestSupport.lastCode(email)
        // The code is split into one digit per field, so this assumes a four-digit code (the last
        // field gets everything from the fourth character on).
        type(c.etDigit1 to code.substring(0, 1), c.etDigit2 to code.substring(1, 2),
            c.etDigit3 to code.substring(2, 3), c.etDigit4 to code.substring(3))
        c.tvCheckMail.performClick()
        val np = TestSupport.launch<NewPasswordActivity>(awaitStart(NewPasswordActivity::class.java)).mBinding
        type(np.etPassword to "newpass123", np.etConfirmPassword to "newpass123")
        np.btnConfirmPassword.performClick()
        val done = TestSupport.launch<ResetPassSuccessActivity>(awaitStart(ResetPassSuccessActivity::class.java))
        done.mBinding.tvSignIn.performClick()
        // Going to sign-in from the success screen must finish that screen. The sign-in then works
        // only with the new password.
        assertTrue(done.isFinishing)
        val b = next(SignInActivity::class.java).mBinding
        type(b.etEmail to email, b.etPassword to "newpass123")
        b.tvSignIn.performClick()
        awaitStart(DashboardActivity::class.java)
        assertEquals(email, Prefs.getUserDetails()!!.email)
    }

    /**
     * Reads the same outbox file as TestSupport.lastCode and counts the lines that begin with the
     * email followed by a space.
     */
    private fun outbox(email: String) =
        File(System.getProperty("veganbowls.outbox", "target/api-server-outbox.txt")).readLines()
            .count { it.startsWith("$email ") }

    @Test
    fun signInFieldChecksAndRefusedLogin() {
        Prefs.setStringToPref("Unit", "2")
        val b = build(SignInActivity::class.java).mBinding
        fun submit(email: String, password: String) {
            type(b.etEmail to email, b.etPassword to password)
            b.tvSignIn.performClick()
        }
        submit("", "vegan123")
        shown(b.tvEmailError, R.string.error_email_empty)
        submit("demo@example", "vegan123")
        shown(b.tvEmailError, R.string.error_email_valid)
        submit("demo@example.com", "vegan12")
        shown(b.tvPasswordError, R.string.error_pass_length)
        assertEquals(View.GONE, b.tvEmailError.visibility)
        TestSupport.settle(300)
        assertNull(ShadowToast.getTextOfLatestToast())
        submit("demo@example.com", "wrongpass1")
        awaitToast("Invalid email or password")
        assertNull(Prefs.getUserDetails())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun signUpPasswordChecks() {
        Prefs.setStringToPref("Unit", "2")
        val b = build(SignUpActivity::class.java).mBinding
        type(b.etEmail to TestSupport.newEmail(), b.etPassword to "password1", b.etConfirmPassword to "password2")
        b.tvSignUp.performClick()
        shown(b.tvConfirmPassError, R.string.error_not_same_pass)
        assertEquals(View.GONE, b.tvPasswordError.visibility)
        type(b.etPassword to "pass", b.etConfirmPassword to "pass")
        b.tvSignUp.performClick()
        shown(b.tvPasswordError, R.string.error_pass_length)
        TestSupport.settle(300)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(Prefs.getUserDetails())
    }

    @Test
    fun emptyAndWrongCodeAreRefused() {
        val email = TestSupport.newEmail()
        TestSupport.signIn(email)
        val c = build(CheckMailActivity::class.java, Intent().putExtra("Email", email)).mBinding
        c.tvCheckMail.performClick()
        awaitToast(app.getString(R.string.text_validate_msg))
        c.tvResendCode.performClick()
        awaitToast("A code has been sent to $email")
        // Turns a four-digit code into the next one, with 9999 wrapping to 1000, so the result
        // always has four digits and never equals the code. For 4321: 4321 - 999 = 3322, 3322 %
        // 9000 = 3322, plus 1000 is 4322. For 9999: 9000 % 9000 = 0, plus 1000 is 1000.
        val wrong = (TestSupport.lastCode(email).toInt() - 999) % 9000 + 1000
        "$wrong".forEachIndexed { i, d -> listOf(c.etDigit1, c.etDigit2, c.etDigit3, c.etDigit4)[i].setText("$d") }
        c.tvCheckMail.performClick()
        awaitToast("Invalid code")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun unknownTokenLeadsBackToCompleteSignUp() {
        TestSupport.signIn()
        Prefs.setAuthToken("revoked-token")
        splash()
        next(DashboardActivity::class.java)
        awaitStart(CompleteSignUp::class.java)
        assertNull(Prefs.getUserDetails())
        assertEquals("", Prefs.getAuthToken())
    }
}
