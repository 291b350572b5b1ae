/*
 * Exposes the LocalLifecycleOwner key, reusing the key Compose UI defines when reflection can
 * reach it at initialization; otherwise it uses a StaticLocalKey built with a factory that throws
 * IllegalStateException.
 */
package app.lifecycle

import androidx.lifecycle.LifecycleOwner
import app.annotations.ObsoleteApi
import app.composition.LocalKey
import app.composition.StaticLocalKey

val LocalLifecycleOwner: LocalKey<LifecycleOwner> =
    findLifecycleOwnerProvider()
        ?: StaticLocalKey<LifecycleOwner>(MissingLifecycleOwnerFactory.MISSING_PROVIDER)

// Reuses the platform's LocalLifecycleOwner when it is present and not marked obsolete
private fun findLifecycleOwnerProvider(): LocalKey<LifecycleOwner>? = try {
    val xClass = LifecycleOwner::class.java.classLoader!!
        .loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt")
    val getter = xClass.getMethod("getLocalLifecycleOwner")
    // A getter marked ObsoleteApi is rejected, so the fallback key is used.
    if (getter.annotations.any { it is ObsoleteApi }) {
        null
    } else {
        @Suppress("UNCHECKED_CAST")
        getter.invoke(null) as? LocalKey<LifecycleOwner>
    }
} catch (e: Throwable) {
    // Any failure while loading the class, finding the getter or invoking it gives null, which
    // selects the fallback.
    null
}

private class MissingLifecycleOwnerFactory private constructor() : () -> Nothing {
    companion object {
        @JvmStatic
        val MISSING_PROVIDER = MissingLifecycleOwnerFactory()
    }

    override operator fun invoke(): Nothing = throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present")
}
