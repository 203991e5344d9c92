package de.elronex.timeclock

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import de.elronex.timeclock.stub.TimeClockStubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: does the host's part only. It runs the TimeClock server stand-in (stubs/) on 127.0.0.1,
 * points the API setting at it, launches MainActivity in Robolectric and saves what the app shows as
 * target/start.png. Run it with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {
    @Test
    fun start() {
        val server = TimeClockStubServer.start(0)
        // The property is set before the activity is built, so the app reads the stub's address at
        // start-up.
        System.setProperty("timeclock.apiBaseUrl", server.baseUrl)
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Let the bootstrap's network call come back and the screen settle.
            repeat(30) {
                // This runs 30 rounds of idling plus 100 ms sleeps, about 3 s in all. Replies
                // arriving on other threads get posted back and run.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            val view = activity.window.decorView
            // The bitmap takes the decor view's size, which setup() measured at w411dp-h891dp.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val out = File("target/start.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${out.absolutePath}")
        } finally {
            // Running this in finally stops the stub even if the launch or drawing throws.
            server.stop()
        }
    }
}
