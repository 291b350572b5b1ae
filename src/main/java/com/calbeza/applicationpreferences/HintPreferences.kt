package com.calbeza.applicationpreferences

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.util.Serializable2 as JsonSerializable
import com.calbeza.gen6.util.JsonUtil

/**
 *  Manages what hints to show and how often to show them based on the preferences
 */
class HintPreferences : JsonSerializable {

    var hintsEnabled: Boolean = true

    var reminderHintEnabled: Boolean = true

    var tourHintEnabled: Boolean = true

    /**
     *  pending state for the first stem hint
     */
    private var firstStemHintPending: Boolean = true

    /**
     *  pending state for the second stem hint
     */
    private var secondStemHintPending: Boolean = true

    /**
     *  determines if the first stem hint should be shown and clears the pending state
     *
     *  @param stem the [TopicStem] for the first stem
     *  @return true if the hint should show, or false if it should not
     */
    fun shouldShowFirstStemHint(stem: TopicStem?): Boolean {
        // A null stem returns false but keeps the hint pending for a later call.
        if (stem == null || !firstStemHintPending) {
            return false
        }

        val nextChildren = stem.getChildren().firstOrNull()
        // Only the exact string "1" counts as flagged.
        val hasFlag = nextChildren?.stemData?.getString(ComponentRegistry.flagKey) == "1"

        // A flagged first child needs more than 2 children. A labelled, unflagged one needs more
        // than 1. Anything else needs more than 2. For example, 2 children with a label shows the
        // hint.
        val requiredSize = when {
            hasFlag -> 2
            nextChildren?.stemData?.getString(ComponentRegistry.labelKey) != null -> 1
            else -> 2
        }

        val result = firstStemHintPending && stem.getChildren().size > requiredSize
        // Cleared on any non-null check, so the hint is considered at most once per instance, even
        // when the result is false.
        firstStemHintPending = false

        return result
    }

    /**
     *  determines if the second stem hint should be shown and clears the pending state
     *
     *  @param stem the [TopicStem] for the second stem
     *  @return true if the hint should show, or false if it should not
     */
    fun shouldShowSecondStemHint(stem: TopicStem?): Boolean {
        if (stem == null || !secondStemHintPending) {
            return false
        }

        val nextChildren = stem.getChildren().firstOrNull()
        val hasFlag = nextChildren?.stemData?.getString(ComponentRegistry.flagKey) == "1"

        // Same rules as the first stem hint, with pending state tracked separately.
        val requiredSize = when {
            hasFlag -> 2
            nextChildren?.stemData?.getString(ComponentRegistry.labelKey) != null -> 1
            else -> 2
        }

        val result = secondStemHintPending && stem.getChildren().size > requiredSize
        secondStemHintPending = false

        return result
    }

    /**
     *  Serialises the class to a JSON object and returns the result
     *
     *  @return The JSON object serialised to a [String]
     */
    override fun serialize(): String = JsonUtil.toJson(this)
}
