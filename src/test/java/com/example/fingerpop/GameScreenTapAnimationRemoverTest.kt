/*
 * Runs two overlapping removers on shared animation and particle state under virtual time. It
 * checks that each one removes only its own animation and particles two seconds after it starts,
 * leaving the other's untouched.
 */
package com.example.fingerpop

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class GameScreenTapAnimationRemoverTest {

    @Test
    fun removesItsAnimationWithExactlyItsParticlesAfterTwoSeconds() = runTest {
        val first = TapAnimation(id = 1L, position = Offset(10f, 10f), type = AnimationType.CIRCLE)
        val second = TapAnimation(id = 2L, position = Offset(20f, 20f), type = AnimationType.CONFETTI)
        val animations = mutableStateOf(listOf(first))
        val particles = mutableStateOf(createParticleBurst(first.position, first.id))
        launch { GameScreenTapAnimationRemover(animations, first, particles)(this) }

        // The second remover starts at 1000 ms, so it is due at 3000 ms, while the first is due at
        // 2000 ms.
        advanceTimeBy(1000)
        animations.value += second
        particles.value += createConfettiBurst(second.position, second.id)
        launch { GameScreenTapAnimationRemover(animations, second, particles)(this) }

        advanceTimeBy(999)
        assertEquals(listOf(first, second), animations.value)
        // At 2001 ms only the first remover has fired.
        advanceTimeBy(2)
        assertEquals(listOf(second), animations.value)
        // All of the first burst's particles are gone, and the confetti burst's 20 remain.
        assertEquals(List(20) { second.id }, particles.value.map { it.animationId })
    }
}
