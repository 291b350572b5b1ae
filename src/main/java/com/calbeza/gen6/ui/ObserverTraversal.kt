package com.calbeza.gen6.ui

import android.view.ViewGroup

// Walks the children from last to first so detaching cannot disturb the indices still to visit
fun notifyObservers(nonObserver: ViewGroup) {
    val children = (0 until nonObserver.childCount).map(nonObserver::getChildAt)
    for (i in children.count() - 1 downTo 0) {
        val it = children.elementAt(i)
        // An observer handles its own subtree, so the search stops there; other groups are
        // searched deeper.
        val observer = it as? StemObserver
        if (observer != null) {
            observer.recursiveDetachStem()
            continue
        }
        (it as? ViewGroup)?.let {
            notifyObservers(it) // Recursive call
        }}}
