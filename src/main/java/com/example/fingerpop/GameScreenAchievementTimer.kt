/*
 * Waits three seconds, then sets the shared achievement state to null, hiding the achievement that
 * was showing.
 */
package com.example.fingerpop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class GameScreenAchievementTimer(private val showAchievement: MutableState<Achievement?>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        delay(3000)
        showAchievement.value = null
    }
}
