/*
 * Marks an object for one updateFrame call in the next ValidationManager pass.
 */
package com.calbeza.gen6.validation

interface FrameInvalidatable {
    var frameInvalidated: Boolean
    fun updateFrame();
}
