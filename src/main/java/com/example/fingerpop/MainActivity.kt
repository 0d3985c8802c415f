/*
 * Hosts a tapping game. The activity starts the background music service, hands a SoundManager to
 * the Compose GameScreen, and toggles a lock mode that hides the system bars and swallows the back
 * key. GameScreen keeps all game state in remembered Compose state. Each tap on the backdrop
 * raises the score, plays a sound, appends a TapAnimation and its particles, and passes the state
 * holders to helper coroutines. TapAnimationView and AchievementPopup each animate themselves from
 * a flag set in a LaunchedEffect, and drawStar supplies the star shape. onDestroy releases the
 * SoundManager and stops the service.
 */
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
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.graphicsLayer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.launch

/**
 * Owns the lock flag and the SoundManager for its lifetime; the Compose tree reports lock changes
 * back through onLockToggle.
 */
class MainActivity : ComponentActivity() {
    /**
     * Mirrors the Compose lock state so that onKeyDown, which runs outside composition, can read
     * it; only the onLockToggle callback writes it.
     */
    private var isLocked = false
    private lateinit var soundManager: SoundManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be created before setContent, because GameScreen receives this instance and its tap
        // handlers call it.
        soundManager = SoundManager(this)

        // Start background music service
        val musicIntent = Intent(this, BackgroundMusicService::class.java)
        // The service is started rather than bound, so it keeps running until stopService in
        // onDestroy or until the system stops it.
        startService(musicIntent)

        // Enable edge-to-edge display
        enableEdgeToEdge()

        setContent {
            FingerPopTheme {
                // The lock callback updates isLocked and switches the system bars in one step,
                // then confirms the change with a Toast.
                GameScreen(
                    soundManager = soundManager,
                    onLockToggle = { locked ->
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
        // With decor fitting turned off, window content is laid out under the system bars while
        // they are hidden.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, window.decorView).let { controller ->
            controller.hide(WindowInsetsCompat.Type.systemBars())
            // An edge swipe shows the bars only briefly as overlays, and they hide again, so the
            // lock mode stays in force.
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    private fun showSystemUI() {
        // Turns fitting back on, so content is laid out inside the restored bars again.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        WindowInsetsControllerCompat(window, window.decorView).let { controller ->
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    // Prevent back button when locked
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key only while locked; other keys, and back when
        // unlocked, fall through to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && isLocked) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The SoundManager is released first, then stopService ends the service started in
        // onCreate, whose own onDestroy cancels its tone loop.
        soundManager.release()
        // Stop background music service when the activity is destroyed
        val musicIntent = Intent(this, BackgroundMusicService::class.java)
        stopService(musicIntent)
    }
}

/**
 * Draws the whole game: an animated gradient backdrop that takes taps, a top bar with the lock
 * control and score, an optional achievement popup, particles, and one view per live tap effect.
 * Box children stack in declaration order, so the tap effects are drawn on top of everything else.
 */
@Composable
fun GameScreen(soundManager: SoundManager, onLockToggle: (Boolean) -> Unit) {
    var score by remember { mutableStateOf(0) }
    // Several states are kept both as holder objects and as delegated vars, so the holders
    // themselves can be passed to the helper objects that run in coroutines.
    val isLockedState = remember { mutableStateOf(false) }
    var isLocked by isLockedState
    // Lists are replaced with new lists on each change and never mutated, so every update is a new
    // state value that triggers recomposition.
    val animationsState = remember { mutableStateOf(listOf<TapAnimation>()) }
    var animations by animationsState
    val particlesState = remember { mutableStateOf(listOf<Particle>()) }
    var particles by particlesState
    val showAchievementState = remember { mutableStateOf<Achievement?>(null) }
    var showAchievement by showAchievementState
    // Only GameScreenLockPressHandler uses this holder; GameScreen itself never reads it.
    val lockPressStartTime = remember { mutableStateOf(0L) }
    // The scope is tied to this composition, so coroutines launched from taps are cancelled when
    // GameScreen leaves composition.
    val scope = rememberCoroutineScope()

    // Visual achievement levels
    val achievementLevels = listOf(50, 100, 200, 300, 500, 750, 1000, 1500, 2000)
    // Messages pair with achievementLevels by index: score 200 is index 2 and gives "Amazing!".
    // Both lists must keep the same length of nine.
    val achievementMessages = listOf(
        "Yay! You're doing great!",
        "Woah! Great Job!",
        "Amazing!",
        "Fantastic!",
        "Keep Going!",
        "You're on fire!",
        "Incredible!",
        "Unstoppable!",
        "Legendary!"
    )

    val infiniteTransition = rememberInfiniteTransition(label = "background")
    // The angle runs from 0 to 360 degrees every 20 s and then restarts at 0; since 360 and 0 are
    // the same angle, the spin looks continuous.
    val backgroundAnimation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(20000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )

    // The scale swings from 0.8 to 1.2 over 15 s and back, so the gradient radius moves between
    // 800 and 1200 px.
    val backgroundScale by infiniteTransition.animateFloat(
        initialValue = 0.8f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(15000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "scale"
    )


    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0xFFFF6B6B),
                        Color(0xFFFFE66D),
                        Color(0xFF4ECDC4),
                        Color(0xFF45B7D1),
                        Color(0xFF96CEB4),
                        Color(0xFFFFEAA7),
                        Color(0xFFDDA0DD),
                        Color(0xFF98D8C8)
                    ),
                    center = Offset(0.5f, 0.5f),
                    radius = backgroundScale * 1000f
                )
            )
            .pointerInput(Unit) {
                // The Unit key means this handler is never restarted, but it still sees current
                // values because score, animations and particles are read through their state
                // objects on every tap. The offset is in this Box's pixels.
                detectTapGestures { offset ->
                    score++
                    soundManager.playRandomMusicalSound()

                    // Each tap picks one of the eight types with equal chance.
                    val animationType = AnimationType.values().random()
                    // The millisecond timestamp serves as both the id and the Compose key for this
                    // tap's view, so ids differ only between taps in different milliseconds.
                    val newAnimation = TapAnimation(
                        id = System.currentTimeMillis(),
                        position = offset,
                        type = animationType
                    )
                    animations = animations + newAnimation

                    // Create particles for the animation
                    val newParticles = when (animationType) {
                        // CONFETTI uses its own burst builder. RAINBOW and SPARKLE pass counts of
                        // 25 and 30, and every other type uses the two-argument call.
                        AnimationType.CONFETTI -> createConfettiBurst(offset, newAnimation.id)
                        AnimationType.RAINBOW -> createParticleBurst(offset, newAnimation.id, 25)
                        AnimationType.SPARKLE -> createParticleBurst(offset, newAnimation.id, 30)
                        else -> createParticleBurst(offset, newAnimation.id)
                    }
                    particles = particles + newParticles

                    // Check for visual achievements
                    val level = achievementLevels.indexOf(score)
                    if (level != -1) {
                        soundManager.playAchievementSound()
                        // Any popup still on screen is replaced by the new achievement.
                        showAchievement = Achievement(
                            message = achievementMessages[level],
                            score = score
                        )

                        // The state holder is passed rather than its value, so the helper can
                        // write it later. The helper object is invoked with this coroutine's
                        // scope.
                        scope.launch { GameScreenAchievementTimer(showAchievementState)(this) }
                    }

                    // Remove animation and particles after delay
                    scope.launch { GameScreenTapAnimationRemover(animationsState, newAnimation, particlesState)(this) }
                }
            }
    ) {
        // Background animation elements
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Six faint circles orbit the canvas centre. Circle i starts at i·60° plus the spin
            // angle, at a distance of 200 + 50i px, with a radius of 50 + 20i; for i = 2 that is
            // 300 px out with a radius of 90.
            val centerX = size.width / 2
            val centerY = size.height / 2

            repeat(6) { i ->
                val angle = (i * 60f + backgroundAnimation) * (PI / 180)
                val radius = 200f + i * 50f

                val x = centerX + (radius * cos(angle)).toFloat()
                val y = centerY + (radius * sin(angle)).toFloat()

                // rotate pivots on the canvas centre and adds i·30° plus the spin again, so circle
                // i ends up at an angle of i·90° plus twice the spin, turning at double the base
                // rate.
                rotate(i * 30f + backgroundAnimation) {
                    drawCircle(
                        color = Color.White.copy(alpha = 0.1f),
                        radius = 50f + i * 20f,
                        center = Offset(x, y)
                    )
                }
            }
        }

        // Declared after the Canvas, so the top bar sits above the background circles and below
        // the popup, particles and tap effects.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Lock button
            Box(
                modifier = Modifier
                    .pointerInput(Unit) {
                        // onPress runs on each press down. Passing this PressGestureScope lets the
                        // handler wait for release or cancellation, and it also gets the
                        // start-time and lock holders.
                        detectTapGestures(
                            onPress = { offset ->
                                GameScreenLockPressHandler(onLockToggle, lockPressStartTime, isLockedState)(this, offset)
                            }
                        )
                    }
                    .padding(8.dp)
            ) {
                // Reading isLocked here makes the content description follow the lock state on
                // recomposition.
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = if (isLocked) "Unlock" else "Lock",
                    modifier = Modifier.size(32.dp),
                    tint = Color.White
                )
            }

            // Score display
            Card(
                modifier = Modifier.padding(horizontal = 16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.9f))
            ) {
                // Reading score here makes the text recompose on every tap.
                Text(
                    text = "Score: $score",
                    modifier = Modifier.padding(16.dp),
                    color = Color.Black,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Achievement popup
        showAchievement?.let { achievement ->
            AchievementPopup(achievement)
        }


        // Particles
        ParticleSystem(
            particles = particles,
            modifier = Modifier.fillMaxSize()
        )

        // Tap animations
        animations.forEach { animation ->
            key(animation.id) {
                // Wrapping each view in key(animation.id) keeps its remembered animation state
                // tied to its own tap when earlier entries leave the list, so the remaining
                // effects don't restart.
                TapAnimationView(animation)
            }
        }
    }
}

/**
 * Shows the achievement message and score on a centred card that pops in. A second achievement
 * that replaces one still on screen reuses this call site, so shown is already true and the card
 * swaps its text without popping in again.
 */
@Composable
fun AchievementPopup(achievement: Achievement) {
    // Shared by the popup's scale; the full-size Box centres the card over the whole screen.
    // Pops in from scale 0 once shown.
    var shown by remember { mutableStateOf(false) }
    // Setting the flag only after the first composition makes animateFloatAsState animate up from
    // 0 instead of starting at 1.
    LaunchedEffect(Unit) { shown = true }
    // EaseOutBack overshoots past 1 before settling, which gives the pop.
    val scale by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(500, easing = EaseOutBack),
        label = "achievement"
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Scale comes before padding, so the 32 dp margin scales together with the card.
        Card(
            modifier = Modifier
                .scale(scale)
                .padding(32.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.95f)),
            elevation = CardDefaults.cardElevation(defaultElevation = 16.dp)
        ) {
            Column(
                modifier = Modifier.padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "\uD83C\uDF1F",
                    fontSize = 48.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = achievement.message,
                    color = Color.Black,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Score: ${achievement.score}",
                    color = Color.Gray,
                    fontSize = 18.sp
                )
            }
        }
    }
}

/**
 * Draws one tap effect at the tap point, chosen by its type, and animates it from nothing to full
 * size while it fades out.
 */
@Composable
fun TapAnimationView(animation: TapAnimation) {
    // Starts at scale 0 and alpha 1; once shown, grows to scale 1 and fades to alpha 0.
    var shown by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { shown = true }
    // Scale reaches 1 after 1 s with an overshoot while alpha fades linearly over 2 s, so at the 1
    // s mark the effect is fully grown and about half visible.
    val scale by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(1000, easing = EaseOutBack),
        label = "scale"
    )

    val alpha by animateFloatAsState(
        targetValue = if (shown) 0f else 1f,
        animationSpec = tween(2000, easing = LinearEasing),
        label = "alpha"
    )

    // Tap coordinates are converted with .dp and shifted by 50, which is half of the 100 dp box
    // most effects use.
    Box(
        modifier = Modifier
            .offset(
                x = (animation.position.x - 50).dp,
                y = (animation.position.y - 50).dp
            )
            .scale(scale)
            .graphicsLayer(alpha = alpha),
        contentAlignment = Alignment.TopStart
    ) {
        // Several branches scale their drawing by the scale value inside a box that is already
        // scaled, so their visible size grows with the square of scale: at scale 0.5, the RIPPLE
        // ring has radius 25 inside a half-size box.
        when (animation.type) {
            AnimationType.CIRCLE -> {
                Box(
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.8f))
                )
            }

            AnimationType.EMOJI -> {
                val emojis = listOf(
                    "\uD83C\uDF89", "\u2728", "\uD83C\uDF88", "\uD83C\uDF8A",
                    "\u2B50", "\uD83D\uDCAB", "\uD83C\uDF1F", "\uD83C\uDFAA"
                )
                val emoji = emojis.random()
                Text(
                    text = emoji,
                    modifier = Modifier.size(100.dp),
                    fontSize = 48.sp
                )
            }

            AnimationType.RIPPLE -> {
                // Draws a 4 px outlined ring rather than a filled circle.
                Canvas(modifier = Modifier.size(100.dp)) {
                    drawCircle(
                        color = Color.White.copy(alpha = 0.6f),
                        radius = scale * 50f,
                        style = Stroke(width = 4f)
                    )
                }
            }

            AnimationType.CONFETTI -> {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Stacks five 8 dp rounded squares vertically; i sets each square's offset.
                    repeat(5) { i ->
                        val colors = listOf(
                            Color.Red,
                            Color.Blue,
                            Color.Green,
                            Color.Yellow,
                            Color.Magenta,
                            Color.Cyan
                        )
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(colors.random(), RoundedCornerShape(4.dp))
                                .offset(x = (i * 10 - 20).dp, y = (i * 5).dp)
                        )
                    }
                }
            }
            
            AnimationType.STAR -> {
                Canvas(modifier = Modifier.size(100.dp)) {
                    // drawStar builds the shape; its radius follows scale up to 40.
                    drawStar(
                        color = Color.Yellow.copy(alpha = 0.8f),
                        center = Offset(50f, 50f),
                        radius = 40f * scale
                    )
                }
            }
            
            AnimationType.RAINBOW -> {
                // Seven circles are spaced evenly, 360/7 ≈ 51.4° apart, around (60, 60); at scale
                // 1 each sits 50 px out with a radius of 15.
                Canvas(modifier = Modifier.size(120.dp)) {
                    val colors = listOf(
                        Color.Red, Color(0xFFFF8E53), Color.Yellow,
                        Color.Green, Color.Blue, Color.Magenta,
                        Color.Cyan
                    )
                    
                    colors.forEachIndexed { index, color ->
                        val angle = (index * 360f / colors.size) * (PI / 180)
                        val radius = 50f * scale
                        val x = 60f + (radius * cos(angle)).toFloat()
                        val y = 60f + (radius * sin(angle)).toFloat()
                        
                        drawCircle(
                            color = color.copy(alpha = 0.7f),
                            radius = 15f * scale,
                            center = Offset(x, y)
                        )
                    }
                }
            }
            
            AnimationType.SPARKLE -> {
                Canvas(modifier = Modifier.size(100.dp)) {
                    // Eight dots sit 45° apart and 40·scale from (50, 50); at scale 1 the dot at i
                    // = 2 (90°) lands at (50, 90), since y grows downward.
                    repeat(8) { i ->
                        val angle = (i * 45f) * (PI / 180)
                        val radius = 40f * scale
                        val x = 50f + (radius * cos(angle)).toFloat()
                        val y = 50f + (radius * sin(angle)).toFloat()
                        
                        drawCircle(
                            color = Color.White.copy(alpha = 0.9f),
                            radius = 8f * scale,
                            center = Offset(x, y)
                        )
                    }
                }
            }
            
            AnimationType.BUBBLE -> {
                // This scale modifier comes after clip and background, so it shrinks only the
                // inner canvas, on top of the scale the parent Box already applies.
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.3f))
                        .scale(scale)
                ) {
                    Canvas(modifier = Modifier.size(80.dp)) {
                        // Bubble highlight
                        drawCircle(
                            color = Color.White.copy(alpha = 0.6f),
                            radius = 35f * scale,
                            center = Offset(40f, 40f)
                        )
                        // A small bright dot up and to the left of centre acts as the bubble's
                        // highlight.
                        drawCircle(
                            color = Color.White.copy(alpha = 0.8f),
                            radius = 10f * scale,
                            center = Offset(30f, 30f)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds a closed five-point star from ten vertices that alternate between radius and 0.4·radius,
 * then fills it. Radius 40 gives tips 40 px out and notches 16 px out. The first tip points along
 * +x.
 */
fun DrawScope.drawStar(color: Color, center: Offset, radius: Float) {
    val points = 5
    val outerRadius = radius
    val innerRadius = radius * 0.4f
    
    val path = Path()
    for (i in 0 until points * 2) {
        // Each step is π/5 = 36°, so even i give tips at 0°, 72°, 144° and so on, and odd i give
        // the notches halfway between them.
        val angle = i * PI / points
        val currentRadius = if (i % 2 == 0) outerRadius else innerRadius
        val x = center.x + (currentRadius * cos(angle)).toFloat()
        val y = center.y + (currentRadius * sin(angle)).toFloat()
        
        // Only the first vertex starts the path; every later vertex adds an edge from the one
        // before.
        if (i == 0) {
            path.moveTo(x, y)
        } else {
            path.lineTo(x, y)
        }
    }
    // Closing joins the last notch at 324° back to the first tip.
    path.close()
    
    drawPath(path, color = color)
}

/**
 * The id is the tap's millisecond timestamp and also its Compose key; position is the tap point in
 * the game Box's pixels.
 */
data class TapAnimation(
    val id: Long,
    val position: Offset,
    val type: AnimationType
)
