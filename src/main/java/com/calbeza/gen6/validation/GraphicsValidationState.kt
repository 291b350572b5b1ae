/*
 * A graphics client is Invalidated while queued and Validating while validateGraphics runs.
 */
package com.calbeza.gen6.validation

enum class GraphicsValidationState {
    Normal,
    Invalidated,
    Validating;
}
