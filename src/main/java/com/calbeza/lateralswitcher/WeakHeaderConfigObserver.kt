package com.calbeza.lateralswitcher

import java.lang.ref.WeakReference

/**
 * Holds an observer only through a [WeakReference], so the observer can be garbage-collected.
 */
internal data class WeakHeaderConfigObserver(
    var observer: WeakReference<Refreshable2>
){
    /**
     * Prints the WeakReference object itself, not the observer it refers to.
     */
    override fun toString(): String {
        return "WeakHeaderConfigObserver(observer=" + observer + ")"
    }
}
