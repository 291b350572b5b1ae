/*
 * Animates a float value frame by frame through the shared FrameTicker. createTween registers one
 * callback that records the start frame time and reads the target from to(). A second callback
 * computes progress from elapsed time each frame, eases it and passes the interpolated value to
 * set. The Tween object holds the shared state, and its flags let that callback stop, wait,
 * restart its timing or finish. after runs a closure through ValidationManager once a delay has
 * passed.
 */
package com.calbeza.gen6.ui

import com.calbeza.gen6.validation.ValidationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

val defaultEase: (Float) -> Float = { it }

fun tween(
    set: (Float) -> Unit,
    from: Float = 0f,
    to: Float,
    duration : Float = 0f,
    ease: (Float) -> Float = defaultEase,
    delay : Float = 0f
): Tween {
    return createTween(set, { from }, { to }, duration, ease, delay)
}

fun createTween(
    set: (Float) -> Unit,
    from: () -> Float,
    to: () -> Float,
    seconds: Float = 0f,
    ease: (Float) -> Float = defaultEase,
    delay: Float = 0f
): Tween {

    val tween = Tween()
    // Here startValue holds the length in seconds and targetValue the delay; below, delay holds
    // the start frame time and duration the last processed frame time.
    tween.startValue = seconds
    tween.easing = ease
    tween.targetValue = delay

    val stop = Ref.FloatRef()
    val start = Ref.FloatRef()

    try {
        var started = false

        FrameTicker.instance.addTick { d ->
            if (tween.isStarted) return@addTick TweenState.Done

            if (tween.isCompleted) {
                tween.isCompleted = false
                start.element = from()
                // Moves the start time forward by the gap since the last processed frame, so
                // progress resumes where it stood, and re-reads the start value.
                tween.delay = d - (tween.duration - tween.delay)
            }

            if (tween.isActive) return@addTick TweenState.StillGoing

            // With start time 10.0, delay 0.5 and length 2, a frame at d = 11.5 gives (11.5 -
            // 10.5) / 2 = 0.5; a length of 0 finishes on the first frame.
            var tick = if (tween.startValue == 0f) {
                1f
            } else {
                (d - (tween.delay + tween.targetValue)).div(tween.startValue).toFloat()
            }

            // Clamp to the end once finished or overshot; before the start time keep waiting
            if (tween.isFinished || tick > 1f) {
                tick = 1f
            } else {
                if (tick < 0) return@addTick TweenState.StillGoing
                // from() is read on the first frame at or past the start time, not when the tween
                // is created.
                if (!started) start.element = from()
                started = true
            }

            tween.duration = d
            val eased = tween.easing(tick)
            set(start.element + (stop.element - start.element) * eased)

            if (tick == 1f) {
                tween.isFinished = true
                tween.next?.cancel()
                tween.onComplete?.invoke()
                TweenState.Done
            } else TweenState.StillGoing
        }

    } finally {
        // Records the start time and reads the target value before the tween runs
        FrameTicker.instance.addTick { d ->
            tween.delay = d
            tween.duration = d
            stop.element = to()
            TweenState.Done
        }
    }

    return tween
}

/**
 * 1_500_000_000 nanoseconds gives 1.5.
 */
val Long.nanosToSeconds: Double get() = this / 1_000_000_000.0

fun after(seconds: Float, closure: () -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        // At 1 second or more the whole seconds and the fraction are added, so 2.7 waits 2700 ms.
        if (seconds < 1f) delay((seconds * 1000).toLong()) else delay (TimeUnit.SECONDS.toMillis(seconds.toLong()) + ((seconds % 1f) * 1000).toLong())
        // The closure is posted to ValidationManager rather than run directly inside the
        // coroutine.
        ValidationManager.instance.postCallback(closure)
    }
}
