/*
 * Shows the welcome layout through view binding. Tapping tvGetStarted starts
 * SelectMetricsActivity; this activity does not finish, so it stays on the back stack.
 */
package com.app.veganbowls.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.app.veganbowls.databinding.ActivityOnBoardingBinding
import com.app.veganbowls.utility.openActivity

/**
 * First-run welcome; "Get started" leads to the unit choice.
 */
class OnBoardingActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any use.
     */
    lateinit var mBinding: ActivityOnBoardingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityOnBoardingBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        mBinding.tvGetStarted.setOnClickListener { openActivity(SelectMetricsActivity::class.java) }
    }
}
