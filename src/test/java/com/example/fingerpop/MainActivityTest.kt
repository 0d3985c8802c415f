/*
 * Runs MainActivity under Robolectric through a Compose test rule and checks scored taps and their
 * tones, the achievement at fifty, the long-press lock that blocks Back, the music service's start
 * and stop, and two drawing cases. Lock presses idle the main looper between down and up so that a
 * hold time can pass. The drawing tests swap in a bare ComposeView, stop the clock from running on
 * its own and read pixels from the drawn window.
 */
package com.example.fingerpop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.ToneGenerator
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator
import java.time.Duration

@RunWith(AndroidJUnit4::class)
@Config(instrumentedPackages = ["com.example.fingerpop"])
class MainActivityTest {

    /**
     * Launches MainActivity before each test and gives access to its nodes, clock and activity.
     */
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Holds the same six tones SoundManager picks from, so any random tap tone passes.
     */
    private val tapTones = listOf(
        ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
        ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6
    )

    /**
     * Clicks the centre of the root node; the tests count each such click as one scored tap.
     */
    private fun tap() = composeRule.onRoot().performTouchInput { click(center) }

    private fun pressLock(millis: Long, description: String) {
        val lock = composeRule.onNodeWithContentDescription(description)
        lock.performTouchInput { down(center) }
        // Idling the main looper for millis keeps the pointer down, so a hold timer has that long
        // to fire or not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        lock.performTouchInput { up() }
        // Waits for recomposition so that the new content description can be found.
        composeRule.waitForIdle()
    }

    /** Sends Back to the activity and tells whether it closed. */
    private fun backCloses(): Boolean {
        // Both down and up are sent, since Back is acted on when the key is released.
        composeRule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        composeRule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        return composeRule.activity.isFinishing
    }

    @Test
    fun startShowsGameScreenAndStartsMusicUntilDestroyed() {
        composeRule.onNodeWithText("Score: 0").assertExists()
        composeRule.onNodeWithContentDescription("Lock").assertExists()
        val activity = shadowOf(composeRule.activity)
        assertEquals(BackgroundMusicService::class.java.name, activity.nextStartedService.component?.className)
        // Moving to DESTROYED must stop the same service that the activity started as it came up.
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        assertEquals(BackgroundMusicService::class.java.name, activity.nextStoppedService.component?.className)
    }

    @Test
    fun tapAddsOneToScoreAndPlaysATone() {
        tap()
        composeRule.onNodeWithText("Score: 1").assertExists()
        val played = ShadowToneGenerator.getPlayedTones()
        assertEquals(1, played.size)
        assertTrue(played[0].type() in tapTones)
        tap()
        composeRule.onNodeWithText("Score: 2").assertExists()
    }

    @Test
    fun fiftiethTapShowsAchievementForThreeSeconds() {
        // 49 taps stay one short of the achievement.
        repeat(49) { tap() }
        composeRule.onNodeWithText("Score: 49").assertExists()
        composeRule.onNodeWithText("Yay! You're doing great!").assertDoesNotExist()
        tap()
        composeRule.onNodeWithText("Yay! You're doing great!").assertExists()
        // While the achievement shows, two nodes read Score: 50; after it goes, only one is left.
        composeRule.onAllNodesWithText("Score: 50").assertCountEquals(2)
        // The last tone of the fiftieth tap is the achievement tone, not a tap tone.
        assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().last().type())
        // Three seconds on the compose clock hide the message again.
        composeRule.mainClock.advanceTimeBy(3000)
        composeRule.onNodeWithText("Yay! You're doing great!").assertDoesNotExist()
        composeRule.onAllNodesWithText("Score: 50").assertCountEquals(1)
    }

    @Test
    fun longPressOnLockTogglesLockAndBack() {
        // A 2100 ms hold is long enough to toggle the lock; the 1000 ms hold below is not.
        pressLock(2100, "Lock")
        assertEquals("🔒 App Locked - Long press to unlock", ShadowToast.getTextOfLatestToast())
        composeRule.onNodeWithContentDescription("Unlock").assertExists()
        assertFalse(backCloses())

        // A one-second hold leaves the lock on, and Back stays blocked.
        pressLock(1000, "Unlock")
        composeRule.onNodeWithContentDescription("Unlock").assertExists()
        assertFalse(backCloses())

        pressLock(2100, "Unlock")
        assertEquals("🔓 App Unlocked", ShadowToast.getTextOfLatestToast())
        composeRule.onNodeWithContentDescription("Lock").assertExists()
        // Once unlocked, Back closes the activity again.
        assertTrue(backCloses())
    }

    /** Shows [content] on black, lets [millis] of the clock pass and returns the drawn screen. */
    private fun drawn(millis: Long, content: @Composable () -> Unit): Bitmap {
        // With autoAdvance off the clock moves only through the explicit advance below, so
        // animations started at composition have run for exactly millis when the frame is drawn.
        composeRule.mainClock.autoAdvance = false
        composeRule.runOnUiThread {
            composeRule.activity.setContentView(ComposeView(composeRule.activity).apply {
                setContent {
                    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) { content() }
                }
            })
        }
        composeRule.mainClock.advanceTimeBy(millis)

        // The bitmap takes the decor view's size, so pixel coordinates match the screen's.
        val view = composeRule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tapAnimationShapeShowsWhileItLasts() {
        val bitmap = drawn(300) {
            TapAnimationView(TapAnimation(id = 1L, position = Offset(150f, 150f), type = AnimationType.CIRCLE))
        }
        // The circle's centre: the tap's position is taken in dp
        val centre = with(composeRule.density) { 150.dp.roundToPx() }
        // A red channel above half shows the circle is still drawn at its centre 300 ms in.
        assertTrue(Color(bitmap.getPixel(centre, centre)).red > 0.5f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun particleIsGoneOnceItsLifeHasPassed() {
        val particle = Particle(
            id = 1L, animationId = 1L, initialPosition = Offset(150f, 150f), velocity = Offset.Zero,
            color = Color.Red, size = 20f, life = 0.5f
        )
        // Half of the two-second clock is this particle's whole life
        val bitmap = drawn(1500) { ParticleSystem(particles = listOf(particle)) }
        // Zero velocity keeps the particle at its start point, so no red there means it is no
        // longer drawn.
        assertEquals(0f, Color(bitmap.getPixel(150, 150)).red)
    }
}
