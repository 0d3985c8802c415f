/*
 * Checks that BackgroundMusicService asks to be restarted and plays a two-second tone every three
 * seconds on the main looper. It also checks that no further tone comes once the service is
 * destroyed.
 */
package com.example.fingerpop

import android.app.Service
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class BackgroundMusicServiceTest {

    @Test
    fun playsToneLoopUntilDestroyed() {
        val looper = shadowOf(Looper.getMainLooper())
        val service = Robolectric.buildService(BackgroundMusicService::class.java).create()
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1))
        looper.idle()
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        // At 2999 ms the second tone is not yet due, so the count stays at one.
        looper.idleFor(Duration.ofMillis(2999))
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        // 2999 + 6001 reaches 9000 ms, so tones at 0, 3000, 6000 and 9000 make four.
        looper.idleFor(Duration.ofMillis(6001))
        val tones = ShadowToneGenerator.getPlayedTones()
        assertEquals(listOf(94, 94, 44, 94), tones.map { it.type() })
        assertEquals(List(4) { Duration.ofMillis(2000) }, tones.map { it.duration() })

        service.destroy()
        // Six more seconds would bring two tones if the loop were still scheduled.
        looper.idleFor(Duration.ofSeconds(6))
        assertEquals(4, ShadowToneGenerator.getPlayedTones().size)
    }
}
