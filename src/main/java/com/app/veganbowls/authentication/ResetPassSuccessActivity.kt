/*
 * Its only behaviour is the click handler set up in onCreate; the binding must be inflated before
 * setContentView and before the listener is attached.
 */
package com.app.veganbowls.authentication

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.app.veganbowls.databinding.ActivityResetPassSuccessBinding

/**
 * Confirms the new password. Its button returns to the sign-in screen under the reset screens,
 * closing them.
 */
class ResetPassSuccessActivity : AppCompatActivity() {

    lateinit var mBinding: ActivityResetPassSuccessBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityResetPassSuccessBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        mBinding.tvSignIn.setOnClickListener {
            // When a SignInActivity is already in the task, CLEAR_TOP closes the screens above it,
            // and SINGLE_TOP hands it this intent through onNewIntent instead of creating a second
            // sign-in screen.
            startActivity(
                Intent(this, SignInActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
            // This screen also leaves the stack when no SignInActivity sits below it.
            finish()
        }
    }
}
