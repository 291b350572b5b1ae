package com.calbeza.gen6.ui

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Tweens run on the frame ticker and stop at their end value. */
@RunWith(RobolectricTestRunner::class)
class TweenTest {

    @Test
    fun aTweenReachesItsEndValue() {
        val values = mutableListOf<Float>()
        var completed = false
        createTween({ values.add(it) }, { 10f }, { 30f }, 0.5f, Easing.easeInOutFunction)
            .onComplete { completed = true }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // eased from the start to the end value, one value a frame
        assertEquals(10f, values.first())
        assertEquals(30f, values.last())
        assertTrue(values.size > 2 && values.zipWithNext().all { (a, b) -> b >= a })
        assertTrue(completed)
        // no frame after the end
        val count = values.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(count, values.size)
    }

    @Test
    fun startStopsATweenWhereItIs() {
        val values = mutableListOf<Float>()
        val tween = createTween({ values.add(it) }, { 0f }, { 100f }, 10f)
        // a few frames, one task each
        repeat(5) { shadowOf(Looper.getMainLooper()).runOneTask() }
        tween.start()
        val stoppedAt = values.last()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(stoppedAt, values.last())
        assertTrue(stoppedAt < 100f)
    }
}
