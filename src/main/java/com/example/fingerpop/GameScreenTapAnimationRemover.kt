/*
 * Waits two seconds, then drops one tap animation and every particle whose animationId matches it
 * from the shared lists.
 */
package com.example.fingerpop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class GameScreenTapAnimationRemover(private val animations: MutableState<List<TapAnimation>>, private val animation: TapAnimation, private val particles: MutableState<List<Particle>>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        delay(2000)
        // Assigning a new filtered list to the state lets Compose readers see the change.
        animations.value = animations.value.filter { it.id != animation.id }
        particles.value = particles.value.filter { it.animationId != animation.id }
    }
}
