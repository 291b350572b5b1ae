/*
 * Pairs a mutable RectF area with a no-argument callback.
 */
package com.calbeza.gen6.ui

import android.graphics.RectF

data class TextTouchRect(var rect: RectF, var callback: () -> Unit)
