/*
 * Pairs a weakly held translation observer with an optional string transform.
 */
package com.calbeza.gen6.util

import java.lang.ref.WeakReference

data class WeakObserver(
    var observer: WeakReference<TranslationObserver>?,
    var transform: ((String) -> String)?
)
