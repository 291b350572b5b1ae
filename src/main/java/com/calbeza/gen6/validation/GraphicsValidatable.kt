/*
 * Lets ValidationManager queue an object for a validateGraphics call and track its state.
 */
package com.calbeza.gen6.validation

interface GraphicsValidatable {
    var graphicsValidationState: GraphicsValidationState
    var graphicsInvalidated: Boolean
    fun validateGraphics()
}
