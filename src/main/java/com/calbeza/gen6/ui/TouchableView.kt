/*
 * Base view that makes subclasses supply a touchesBegan callback.
 */
package com.calbeza.gen6.ui

import android.content.Context

abstract class TouchableView(context: Context) : ComponentView(context) {
    abstract var touchesBegan: () -> Unit
}
