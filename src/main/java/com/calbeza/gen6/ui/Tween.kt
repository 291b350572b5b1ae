package com.calbeza.gen6.ui

/**
 * A lightweight tween class for GUI animations.
 * Supports chaining with another tween via [then].
 */
class Tween {
    var duration: Double = 0.0
    var startValue: Float = 0f
    var targetValue: Float = 0f
    var delay: Double = 0.0
    var onComplete: (() -> Unit)? = null
    var easing: (Float) -> Float = defaultEase

    var isActive: Boolean = false
    var isFinished: Boolean = false
    var isStarted: Boolean = false
    var next: Tween? = null
    var isCompleted = false

    /**
     * Starts this tween. It also starts any chained tween.
     */
    fun start() {
        // This marks every tween down the chain as started, recursively.
        isStarted = true
        next?.start()
    }

    /**
     * Marks this tween as no longer active and finished.
     */
    fun finish() {
        // This does not set completed; only cancel does.
        isActive = false
        isFinished = true
    }

    /**
     * Chains another tween to run after this one. Returns the chained tween.
     */
    fun then(tw: () -> Tween): Tween {
        val m = tw()
        next = m
        // The chained tween is active at once, and any earlier next is replaced.
        m.isActive = true
        return m
    }

    fun resume() {
        isActive = true
    }

    fun cancel() {
        isActive = false
        // A cancelled tween is completed but not finished.
        isCompleted = true
    }

    /**
     * Sets the function to call when the tween has completed.
     */
    fun onComplete(cb: () -> Unit): Tween {
        // Returns this, so calls can be chained.
        onComplete = cb
        return this
    }
}
