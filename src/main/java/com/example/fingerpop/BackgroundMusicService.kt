/*
 * Runs as a started service that plays a repeating four-tone sequence through a ToneGenerator on
 * the music stream for as long as the service lives. onCreate builds the generator and launches
 * the loop on a main-thread coroutine scope. onDestroy releases the audio objects and cancels that
 * scope, which ends the loop at its next delay. onStartCommand returns START_STICKY, so the system
 * may recreate the service after killing it.
 */
package com.example.fingerpop

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.os.IBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BackgroundMusicService : Service() {

    private var mediaPlayer: MediaPlayer? = null
    private var toneGenerator: ToneGenerator? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope; cancel in onDestroy
     * ends every coroutine launched here.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onCreate() {
        super.onCreate()
        initializeBackgroundMusic()
    }

    private fun initializeBackgroundMusic() {
        try {
            // Create a gentle ambient sound generator
            mediaPlayer = MediaPlayer()
            // The volume of 50 is on ToneGenerator's 0 to 100 scale.
            toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 50)

            serviceScope.launch {
                playBackgroundLoop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun playBackgroundLoop() {
        // Simulate background music by repeating a short sequence of tones forever
        val gentleTones = listOf(
            ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE,
            ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE,
            ToneGenerator.TONE_CDMA_PIP,
            ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE
        )

        // This loop never returns by itself; only cancellation of serviceScope, surfacing at
        // delay, stops it.
        while (true) {
            gentleTones.forEach { tone ->
                toneGenerator?.startTone(tone, 2000)
                // Each 2000 ms tone is followed by 1 s of silence, so one pass of four tones takes
                // 12 s.
                delay(3000) // 3 seconds between tone starts
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        toneGenerator?.release()
        serviceScope.cancel()
    }
}
