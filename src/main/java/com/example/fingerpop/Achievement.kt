/*
 * Holds an achievement message and the score at which it was earned.
 */
package com.example.fingerpop

data class Achievement(val message: String, val score: Int)
