package com.app.veganbowls

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.app.veganbowls.splash.SplashActivity
import com.app.veganbowls.stubs.apiserver.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as its host would (README: "Start the app"): the API replacement on a free
 * loopback port, SplashActivity, then the screen the splash opens after its 3 s delay, drawn into
 * target/start-app.png. Not a test: surefire's default includes skip it; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = ApiServer.start(0)
        System.setProperty("veganbowls.api.url", server.baseUrl())

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val intent = shadowOf(splash).nextStartedActivity
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        repeat(30) { // let the screen's first requests come back
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start-app.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${screen.simpleName} (API replacement at ${server.baseUrl()}); screenshot: ${file.absolutePath}")
        server.stop()
    }
}
