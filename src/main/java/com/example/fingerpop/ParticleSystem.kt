/*
 * Draws particles on a canvas from one looping clock and builds the bursts that feed it.
 * ParticleSystem works out each particle's position, fade and shrink from the shared time, so a
 * particle never changes after it is created. createParticleBurst spaces particles evenly around a
 * circle. createConfettiBurst scatters them at random angles, with faster speeds and a wider range
 * of lives.
 */
package com.example.fingerpop

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

@Composable
fun ParticleSystem(
    particles: List<Particle>,
    modifier: Modifier = Modifier
) {
    val infiniteTransition = rememberInfiniteTransition(label = "particles")
    // Every particle shares this clock, which runs from 0 to 1 over two seconds and jumps back to
    // 0. A particle's progress therefore depends on where the loop is, not on when the particle
    // was added.
    val time by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "time"
    )
    
    Canvas(modifier = modifier) {
        particles.forEach { particle ->
            val progress = (time / particle.life).coerceAtMost(1f)
            val alpha = 1f - progress
            
            // At full progress a particle has moved its velocity times 200 pixels. A speed of 2
            // ends 400 pixels from the centre.
            val currentPosition = Offset(
                x = particle.initialPosition.x + particle.velocity.x * progress * 200f,
                y = particle.initialPosition.y + particle.velocity.y * progress * 200f
            )
            
            // The radius shrinks in a straight line to half its size as progress goes to 1.
            drawCircle(
                color = particle.color.copy(alpha = alpha),
                radius = particle.size * (1f - progress * 0.5f),
                center = currentPosition
            )
        }
    }
}

fun createParticleBurst(
    center: Offset,
    animationId: Long,
    count: Int = 15
): List<Particle> {
    return List(count) { i ->
        val angle = (i * 360f / count) * (PI / 180f)
        // Speed falls between 0.5 and 2.5.
        val speed = (0.5f + Random.nextFloat() * 2f)
        
        Particle(
            id = i.toLong() + System.currentTimeMillis(),
            animationId = animationId,
            initialPosition = center,
            velocity = Offset(
                x = (cos(angle) * speed).toFloat(),
                y = (sin(angle) * speed).toFloat()
            ),
            color = listOf(Color.Red, Color.Blue, Color.Green, Color.Yellow, Color.Magenta, Color.Cyan, Color.White).random(),
            size = 4f + Random.nextFloat() * 8f,
            life = 0.5f + Random.nextFloat() * 0.5f
        )
    }
}

fun createConfettiBurst(
    center: Offset,
    animationId: Long,
    count: Int = 20
): List<Particle> {
    return List(count) { i ->
        val angle = (Random.nextFloat() * 360f) * (PI / 180f)
        val speed = (1f + Random.nextFloat() * 3f)
        
        Particle(
            id = i.toLong() + System.currentTimeMillis(),
            animationId = animationId,
            initialPosition = center,
            velocity = Offset(
                x = (cos(angle) * speed).toFloat(),
                y = (sin(angle) * speed).toFloat()
            ),
            color = listOf(
                Color(0xFFFF6B6B), Color(0xFFFFE66D), Color(0xFF4ECDC4),
                Color(0xFF45B7D1), Color(0xFF96CEB4), Color(0xFFFFEAA7),
                Color(0xFFDDA0DD), Color(0xFF98D8C8)
            ).random(),
            size = 3f + Random.nextFloat() * 6f,
            life = 0.2f + Random.nextFloat() * 0.8f
        )
    }
}
