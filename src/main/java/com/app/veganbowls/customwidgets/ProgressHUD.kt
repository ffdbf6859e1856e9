/*
 * Provides a modal loading dialog. build makes a new ProgressHUD from this one's context, inflates
 * progress_hud, shows or hides the message, and makes it non-cancelable, centred and dimmed; the
 * caller then shows it. Once shown, focus changes start the spinner animation, and setMessage can
 * change the text later.
 */
package com.app.veganbowls.customwidgets

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.app.veganbowls.R

/**
 * The ProgressHUD creates custom dialog with message
 */
class ProgressHUD(context: Context) :
    Dialog(context, R.style.ProgressHUD) {
    /**
     * Runs on every focus gain or loss, so start is called again each time; the cast throws unless
     * ivSpinner's background is an AnimationDrawable.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        val imageView = findViewById<View>(R.id.ivSpinner) as AppCompatImageView
        val spinner = imageView.background as AnimationDrawable
        spinner.start()
    }

    /**
     * The content view must already be set, as build does, or the tvMessage lookup fails; null or
     * empty text hides the view.
     */
    fun setMessage(message: CharSequence?) {
        if (message != null && message.length > 0) {
            findViewById<View>(R.id.tvMessage).visibility = View.VISIBLE
            val txt = findViewById<View>(R.id.tvMessage) as AppCompatTextView
            txt.text = message
            txt.invalidate()
        }else{
            findViewById<View>(R.id.tvMessage).visibility = View.GONE
        }
    }

    fun build(): ProgressHUD {
        return build("")

    }

    // Creates a new, non-cancelable HUD dialog on this dialog's context
    fun build(
        message: CharSequence?
    ): ProgressHUD {


        val progressHUD = ProgressHUD(context)
        progressHUD.setTitle("")
        progressHUD.setContentView(R.layout.progress_hud)
        if (message == null || message.length == 0) {
            progressHUD.findViewById<View>(R.id.tvMessage).visibility = View.GONE
        } else {
            progressHUD.findViewById<View>(R.id.tvMessage).visibility =
                View.VISIBLE
            val txt = progressHUD.findViewById<View>(R.id.tvMessage) as AppCompatTextView
            txt.text = message
        }
        progressHUD.setCancelable(false)
        progressHUD.window!!.attributes.gravity = Gravity.CENTER
        progressHUD.window!!.attributes.windowAnimations = R.style.ProgressAnimation
        val lp = progressHUD.window!!.attributes
        // dimAmount runs from 0 to 1; 0.6 darkens the window behind fairly strongly.
        lp.dimAmount = 0.6f
        progressHUD.window!!.attributes = lp
        return progressHUD
    }
}
