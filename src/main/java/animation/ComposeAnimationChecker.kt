/*
 * Reports whether the Compose tooling library's ComposeAnimationType enum has an UNSUPPORTED
 * constant, and its factory builds a checker only when it does.
 */
package animation

import androidx.compose.animation.tooling.ComposeAnimation
import androidx.compose.animation.tooling.ComposeAnimationType

class ComposeAnimationChecker : ComposeAnimation {

    override val type: ComposeAnimationType = ComposeAnimationType.UNSUPPORTED

    companion object {
        // True when the tooling library knows the UNSUPPORTED animation type
        @JvmField
        val hasUnsupportedType: Boolean = ComposeAnimationType.values().any { it.name == "UNSUPPORTED" }
    }

    class Factory {
        companion object {
            @JvmStatic
            fun create(): ComposeAnimationChecker? {
                // This check comes first because building the object evaluates type, which reads
                // ComposeAnimationType.UNSUPPORTED directly; when the constant is absent, null is
                // returned instead.
                return if (hasUnsupportedType) {
                    ComposeAnimationChecker()
                } else {
                    null
                }
            }
        }
    }

}
