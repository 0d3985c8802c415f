/*
 * Lists the eight tap effects; GameScreen picks one at random for each tap.
 */
package com.example.fingerpop

enum class AnimationType {
    CIRCLE, EMOJI, RIPPLE, CONFETTI, STAR, RAINBOW, SPARKLE, BUBBLE
}
