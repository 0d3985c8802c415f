/*
 * Turns game events into short tones on one shared ToneGenerator on the music stream. Taps get a
 * random pick from the list below, and achievements get a longer acknowledgement tone, until
 * release frees the generator.
 */
package com.example.fingerpop

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

/**
 * Plays the game's sound effects on a ToneGenerator, as BackgroundMusicService plays its music.
 */
class SoundManager(context: Context) {

    /**
     * 80 is the volume on ToneGenerator's 0 to 100 scale.
     */
    private val toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 80)

    // Six DTMF digits, each a two-note chord of its own
    private val musicalTones = listOf(
        ToneGenerator.TONE_DTMF_1,
        ToneGenerator.TONE_DTMF_2,
        ToneGenerator.TONE_DTMF_3,
        ToneGenerator.TONE_DTMF_4,
        ToneGenerator.TONE_DTMF_5,
        ToneGenerator.TONE_DTMF_6
    )

    fun playRandomMusicalSound() {
        // Each tap tone lasts 150 ms.
        toneGenerator.startTone(musicalTones.random(), 150)
    }

    fun playAchievementSound() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 1000)
    }

    fun release() {
        toneGenerator.release()
    }
}
