/*
 * Derives identifying strings and a type flag from a TopicStem's data and returns null when a
 * required field is missing.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem

// ==================== STEM EXTENSIONS ====================

val TopicStem.stemPrefix: String?
    get() = stemData.getString(ComponentRegistry.stemCodeKey)?.let { "6V$it" }

val TopicStem.stemKey: String?
    get() {
        val home = stemData.getString(ComponentRegistry.homeKey) ?: return null
        val away = stemData.getString(ComponentRegistry.awayKey) ?: return null
        val time = stemData.getString(ComponentRegistry.timeKey) ?: return null
        val status = stemData.getString(ComponentRegistry.statusKey) ?: return null
        // The parent's stem code takes priority; the stem's own fallback key is used only when
        // there is no parent or the parent has no code.
        val stemCode = parent?.stemData?.getString(ComponentRegistry.stemCodeKey)
            ?: stemData.getString(ComponentRegistry.fallbackStemKey)
            ?: return null

        val version = GlobalState.user.languageId + "_" + GlobalState.user.zoneId
        // For example home A, away B, time t, status s, code c, language 1 and zone 2 give
        // "ABtsMc_1_2".
        return home + away + time + status + "M" + stemCode + "_" + version
    }

val TopicStem.isSpecialStem: Boolean
    get() = stemData.getString(ComponentRegistry.typeKey) == "1" ||
            stemData.getString(ComponentRegistry.typeKey) == "2"
