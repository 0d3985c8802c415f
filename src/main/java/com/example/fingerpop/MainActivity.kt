package com.example.fingerpop

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.example.fingerpop.ui.theme.FingerPopTheme

class MainActivity : ComponentActivity() {
    /**
     * Mirrors the lock state reported by GameScreen so onKeyDown can read it.
     */
    private var isLocked = false
    private lateinit var soundManager: SoundManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        soundManager = SoundManager(this)

        // Start background music service
        val musicIntent = Intent(this, BackgroundMusicService::class.java)
        // Started rather than bound; onDestroy below stops it.
        startService(musicIntent)

        // Enable edge-to-edge display
        enableEdgeToEdge()

        setContent {
            FingerPopTheme {
                GameScreen(
                    soundManager = soundManager,
                    onLockChange = { locked ->
                        isLocked = locked
                        if (locked) {
                            hideSystemUI()
                            Toast.makeText(this, "🔒 App Locked - Long press to unlock", Toast.LENGTH_SHORT).show()
                        } else {
                            showSystemUI()
                            Toast.makeText(this, "🔓 App Unlocked", Toast.LENGTH_SHORT).show()
                        }
                    }
                )
            }
        }
    }

    private fun hideSystemUI() {
        // Content draws behind the bars while they are hidden; a swipe shows them only
        // transiently, so the locked screen returns to full-screen.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, window.decorView).let { controller ->
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    private fun showSystemUI() {
        // Restores inset fitting so content no longer draws under the visible bars.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        WindowInsetsControllerCompat(window, window.decorView).let { controller ->
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    // Prevent back button when locked
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes Back while locked, so the activity is not closed; other keys get
        // default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && isLocked) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        soundManager.release()
        // Stop background music service when the activity is destroyed
        val musicIntent = Intent(this, BackgroundMusicService::class.java)
        stopService(musicIntent)
    }
}
