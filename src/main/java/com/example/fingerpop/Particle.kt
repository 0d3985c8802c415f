/*
 * Holds one particle's starting values; animationId links it to the tap animation that removes it.
 */
package com.example.fingerpop

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

data class Particle(
    val id: Long,
    val animationId: Long,
    val initialPosition: Offset,
    val velocity: Offset,
    val color: Color,
    val size: Float,
    val life: Float
)
