package com.app.veganbowls.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.squareup.picasso.Picasso

// Both forms are called, hide(view) and view.hide(); the function forms take other JVM names so
// the two do not clash.

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

@JvmName("hideView")
fun hide(view: View) = view.hide()

@JvmName("showView")
fun show(view: View) = view.show()

fun Context.openActivity(cls: Class<*>) {
    startActivity(Intent(this, cls))
}

@JvmName("openActivityFrom")
fun openActivity(context: Context, cls: Class<*>) = context.openActivity(cls)

/** Lays the activity out under a transparent status bar. Called with and without the activity. */
@Suppress("DEPRECATION")
fun Activity.makeStatusBarTransparent(activity: Activity = this) {
    activity.window.apply {
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        statusBarColor = Color.TRANSPARENT
    }
}

/** Loads the image at url; an empty url leaves the view empty. */
fun ImageView.loadImage(url: String?) {
    if (url.isNullOrEmpty()) setImageDrawable(null)
    else Picasso.get().load(url).into(this)
}

/** App drawables are set directly: Picasso decodes bitmaps only, not vector or shape drawables. */
fun ImageView.loadImage(@DrawableRes resId: Int) {
    setImageResource(resId)
}

/** Shows placeholder until the image at url has loaded, and keeps it if the load fails. */
fun ImageView.loadImagePlaceHolder(url: String?, placeholder: Drawable) {
    if (url.isNullOrEmpty()) setImageDrawable(placeholder)
    else Picasso.get().load(url).placeholder(placeholder).error(placeholder).into(this)
}

fun ImageView.loadImagePlaceHolder(@DrawableRes resId: Int, placeholder: Drawable) {
    setImageResource(resId)
}

/** A YouTube thumbnail (http://img.youtube.com/vi/<id>/0.jpg), with the placeholder until it loads. */
fun ImageView.loadYoutubeImage(url: String?, placeholder: Drawable?) {
    if (placeholder == null) loadImage(url) else loadImagePlaceHolder(url, placeholder)
}
