/*
 * Derives display data from a TopicStem: a title from its breadcrumb or fallback fields, whether
 * it counts as active, and a two-sided split of a fixture name. Internal wrappers expose the
 * private helpers.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem

// ==================== STEM HELPERS ====================

private fun buildStemTitle(stem: TopicStem): String {
    val parsed = stem.stemData.getString(ComponentRegistry.breadCrumbKey)
        ?.let { parseBreadCrumb(it) }

    if (parsed != null) return parsed

    // The override key is read only when the fallback title exists; otherwise the default title,
    // or an empty string, is returned.
    val fallback = stem.stemData.getString(ComponentRegistry.fallbackTitleKey) ?: return (stem.stemData.getString(ComponentRegistry.defaultTitleKey) ?: "")

    return stem.stemData.getString(ComponentRegistry.titleOverrideKey) ?: fallback
}

private fun parseBreadCrumb(breadCrumb: String): String? {
    if (breadCrumb == "") {
        return null
    }

    val parts = breadCrumb.split("¬")
    if (parts.size <= 1) return null

    // For "a¬b,c" the last part "b,c" yields "b"; text with no "¬" yields null.
    val fixtureParts = parts[parts.size - 1].split(",")
    return if (fixtureParts.isNotEmpty() && fixtureParts[0] != "") fixtureParts[0] else null
}

private fun isSelectable(stem: TopicStem): Boolean {
    val topic = stem.stemData.getString(ComponentRegistry.topicKey)
    if (topic != null && topic.contains("#")) {
        val topics = topic.split("#")
        if (topics.isNotEmpty() && topics.contains(GlobalState.sessionId)) {
            return false
        }
    }

    // A missing or non-numeric score counts as 0, so the stem is inactive.
    val score = stem.stemData.getString(ComponentRegistry.scoreKey)?.toIntOrNull() ?: 0
    return score > 0
}

private fun splitFixture(fixtureName: String): List<String> {
    val separators = listOf(" @ ", " v ", " V ", " vs ", " VS ")

    for (sep in separators) {
        if (fixtureName.contains(sep)) {
            val parts = fixtureName.split(sep)
            // Separators are tried in order; "A v B v C" gives three parts under " v ", so the
            // next separator is tried.
            if (parts.size == 2) return parts
        }
    }

    return emptyList()
}

internal fun getStemTitle(stem: TopicStem) = buildStemTitle(stem)
internal fun isActive(stem: TopicStem) = isSelectable(stem)
internal fun splitFixtureName(fixtureName: String) = splitFixture(fixtureName)
