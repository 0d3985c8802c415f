/*
 * Drives MainActivity through its whole start and passes the service intent it issued to a
 * BackgroundMusicService built by Robolectric. It then lets one second of main-looper time run,
 * draws the window's decor view into a bitmap and writes that bitmap out as a PNG.
 */
package com.example.fingerpop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric as Android would, with the music service that MainActivity
 * asks for, and saves the screen to target/fingerpop.png. The README's start command runs it;
 * the test command does not.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun launch() {
        // Frames come only as the clock moves, so the endless background animations let it idle
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().visible().get()
        val musicIntent = shadowOf(activity).nextStartedService
        // Flags 0 and start id 1 stand for a single startService call.
        Robolectric.buildService(BackgroundMusicService::class.java, musicIntent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val view = activity.window.decorView
        // visible() attached the window, so the decor view has a laid-out size; without it width
        // and height would be zero and createBitmap would throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/fingerpop.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
