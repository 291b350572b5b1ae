package com.calbeza.footermodule

/**
 * Told by a footer accordion when its open or close animation starts, steps and ends, so the
 * footer can hold back size updates until the animation is over.
 */
interface FooterAnimationDelegate {
    fun footerAnimationWillStart()

    fun footerAnimationDidUpdate()

    fun footerAnimationDidComplete()
}
