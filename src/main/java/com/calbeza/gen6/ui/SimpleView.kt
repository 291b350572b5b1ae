/*
 * A LocalizedTextView subclass that only passes its context on.
 */
package com.calbeza.gen6.ui

import android.content.Context

open class SimpleView : LocalizedTextView {
    constructor(context: Context):        super(context)
}
