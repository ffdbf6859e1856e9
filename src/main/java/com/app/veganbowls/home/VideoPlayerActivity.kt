/*
 * Hosts a WebView that loads YouTube's embed url with the "Data" extra appended. JavaScript is
 * enabled before loadUrl because the embedded player runs on it.
 */
package com.app.veganbowls.home

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.app.veganbowls.databinding.ActivityVideoPlayerBinding

/**
 * Plays the YouTube video whose id comes in the "Data" extra, in YouTube's embedded player.
 */
class VideoPlayerActivity : AppCompatActivity() {

    lateinit var mBinding: ActivityVideoPlayerBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityVideoPlayerBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        mBinding.webView.settings.javaScriptEnabled = true
        // The extra is appended unchanged. If it is absent, Kotlin string concatenation appends
        // the text "null".
        mBinding.webView.loadUrl("https://www.youtube.com/embed/" + intent.getStringExtra("Data"))
    }
}
