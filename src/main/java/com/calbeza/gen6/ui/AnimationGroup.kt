/*
 * Groups tweens so that one call starts, stops, resets or finishes each of them in array order.
 * The constructor's optional settings are written into every tween once.
 */
package com.calbeza.gen6.ui

class AnimationGroup (ease: ((Float) -> Float)? = null, seconds: Float? = null, delay: Float? = null, list: Array<Tween>) {
    private val animations: Array<Tween> = list

    init {
        animations.forEach {
            if(ease != null){
                it.easing = ease
            }
            // seconds is written only into tweens whose startValue is still 0f, while delay
            // overwrites every tween's targetValue.
            if(it.startValue == 0f && seconds != null){
                it.startValue = seconds
            }
            if(delay != null){
                it.targetValue = delay
            }
        }
    }

    fun start() = animations.forEach { it.start() }

    fun stop() = animations.forEach { it.finish() }

    fun reset() = animations.forEach { it.resume() }

    fun finish() = animations.forEach { it.finish() }
}
