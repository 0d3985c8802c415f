package com.example.fingerpop

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class GameScreenLockPressHandler(private val onLockToggle: (Boolean) -> Unit, private val lockPressStartTime: MutableState<Long>, private val isLocked: MutableState<Boolean>) {
    // A press held for at least two seconds toggles the lock.
    suspend operator fun invoke(scope: PressGestureScope, offset: Offset) {
        lockPressStartTime.value = System.currentTimeMillis()
        // Suspends until the press ends. A cancelled press leaves the lock alone.
        if (!scope.tryAwaitRelease()) return
        val pressDuration = System.currentTimeMillis() - lockPressStartTime.value
        if (pressDuration >= 2000) {
            isLocked.value = !isLocked.value
            // The callback receives the new lock state after the flip.
            onLockToggle(isLocked.value)
        }
    }
}
