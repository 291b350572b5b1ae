package app.dispatch

import kotlin.reflect.KClass

// Maps a type key to the view class used for it.
val primaryFactories: Map<String, KClass<StemValueView>> = mapOf(
    "1" to StemValueView::class,
)

/**
 * Uses the same single key as primaryFactories.
 */
val secondaryFactories: Map<String, KClass<HighlightTextView>> = mapOf(
    "1" to HighlightTextView::class,
)
