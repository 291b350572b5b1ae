/*
 * Supplies a Firebase registrar processor that adds nothing of its own: the list it returns is the
 * registrar's own components property, read at call time.
 */
package com.calbeza.atozmenumodule

import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.ComponentRegistrarProcessor

/** Passes a registrar's components through unchanged. */
class AppComponentRegistrar : ComponentRegistrarProcessor {
    override fun processRegistrar(registrar: ComponentRegistrar): List<Component<*>> =
        registrar.components
}
