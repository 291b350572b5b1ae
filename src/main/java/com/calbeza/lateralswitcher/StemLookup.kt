/*
 * Keeps one shared classification style map that callers set and read, and derives stem labels and
 * style keys. A label comes from the nearest ancestor, or the stem itself, that carries a
 * non-empty classification code or event classification. A style key comes from a branch's cKey or
 * from a classification stem found in the global registry by an id built from the stem's
 * classification id and the user's language and zone. Stems under a group whose hidden flag is "1"
 * get no key.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.BranchNode
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem

// Looks up labels and style keys for stems.

object StemLookup {
    /**
     * Null until setStyles is called; shared by every caller of this object.
     */
    private var styleMap: Map<String, ClassificationStyle>? = null

    fun getStemLabel(stem: TopicStem?): String = findStemLabel(stem)

    /** Returns the stored classification style map. */
    fun getStyles(): Map<String, ClassificationStyle>? = styleMap

    /** Replaces the stored classification style map. */
    fun setStyles(styles: Map<String, ClassificationStyle>?) {
        styleMap = styles
    }

    /** Builds a style key from a stem's attributes, or null when none applies. */
    fun buildStyleKey(stem: TopicStem): String? {
        // Suppression is checked first, so even a branch with a cKey gets null under a hidden
        // group.
        if (isSuppressed(stem)) return null
        val branch = stem as? BranchNode
        if (branch != null) {
            val ckey = branch.cKey
            // For example, a cKey of 42 gives "#IP#EV42#".
            if (ckey != null) return "#IP#EV${ckey}#"
        }
        // The registry id is "L{classificationId}_{languageId}_{zoneId}", e.g. "L7_2_3"; a missing
        // classification id gives "L_2_3", and an unknown id returns null.
        val classification = GlobalState.stemRegistry.findStem(
            "L${stem.stemData.getString(ComponentRegistry.classificationId()) ?: ""}_${GlobalState.user.languageId}_${GlobalState.user.zoneId}"
        ) ?: return null
        // Missing codes become empty strings, so a key is still produced; codes A, B, C, D and
        // stem classification 9 give "#IP#EVABCDC9#".
        val classIp = classification.stemData.getString(ComponentRegistry.ipCode()) ?: ""
        val classEv = classification.stemData.getString(ComponentRegistry.evCode()) ?: ""
        val classSp = classification.stemData.getString(ComponentRegistry.spCode()) ?: ""
        val classMg = classification.stemData.getString(ComponentRegistry.mgCode()) ?: ""
        val stemSp = stem.stemData.getString(ComponentRegistry.classification()) ?: ""
        return "#IP#EV${classIp}${classEv}${classSp}${classMg}C${stemSp}#"
    }

    private fun findStemLabel(from: TopicStem?): String {
        var stem = from

        // The walk starts at the stem itself, and the first match wins; empty values are skipped
        // and the walk continues, and reaching the root returns "".
        while (stem != null) {
            if (stem.hashKey == ComponentRegistry.classification() && stem.stemData.getString(ComponentRegistry.classificationCode())?.isNotEmpty() == true) {
                return stem.stemData.getString(ComponentRegistry.classificationCode()) ?: ""
            } else if (stem.hashKey == ComponentRegistry.event() && stem.stemData.getString(ComponentRegistry.classification())?.isNotEmpty() == true) {
                return stem.stemData.getString(ComponentRegistry.classification()) ?: ""
            }
            stem = stem.parent
        }
    return ""
}

private const val baseInset = 23f

    /** True when the parent is a group stem whose flag attribute is "1". */
    private fun isSuppressed(stem: TopicStem): Boolean {
    // A stem without a parent is never suppressed.
    val parent = stem.parent ?: return false
        return parent.hashKey == ComponentRegistry.group() &&
            parent.stemData.getString(ComponentRegistry.hiddenFlag()) == "1"
    }
}
