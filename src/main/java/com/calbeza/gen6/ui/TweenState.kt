/*
 * Reports whether a tween is Done or StillGoing.
 */
package com.calbeza.gen6.ui

enum class TweenState {
    Done,
    StillGoing
}
