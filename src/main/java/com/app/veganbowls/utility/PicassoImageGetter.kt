package com.app.veganbowls.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.squareup.picasso.Picasso

/**
 * Loads the <img> images of HTML text with Picasso. Each image starts empty and, once loaded, is
 * scaled to the text view's width and the text is laid out again.
 */
class PicassoImageGetter(private val textView: TextView, private val context: Context) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val holder = DrawableHolder()
        if (!source.isNullOrEmpty()) Picasso.get().load(source).into(holder)
        return holder
    }

    /** The drawable Html puts in the text; it draws the loaded image. The text keeps it referenced. */
    private inner class DrawableHolder : BitmapDrawable(context.resources, null as Bitmap?), com.squareup.picasso.Target {
        private var image: Drawable? = null

        override fun draw(canvas: Canvas) {
            image?.draw(canvas)
        }

        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            val loaded = BitmapDrawable(context.resources, bitmap)
            val available = textView.width - textView.paddingLeft - textView.paddingRight
            val width = if (available > 0) available else loaded.intrinsicWidth
            val height = if (loaded.intrinsicWidth > 0) width * loaded.intrinsicHeight / loaded.intrinsicWidth else 0
            loaded.setBounds(0, 0, width, height)
            setBounds(0, 0, width, height)
            image = loaded
            textView.text = textView.text
        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        }
    }
}
