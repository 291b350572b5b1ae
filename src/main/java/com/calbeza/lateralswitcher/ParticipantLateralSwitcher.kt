/*
 * Lateral switcher for participant stems. It accepts stems that reach a participant through first
 * children, provided the participant has all three detail values. It draws those stems as
 * participant fixture views, colours them by classification and opens their menus in a fresh
 * overview switcher.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem

class ParticipantLateralSwitcher(context: Context) : LateralSwitcher2(context) {
    companion object {
        // Follows the first child down until a participant stem is reached
        fun findParticipantStem(stem: TopicStem): TopicStem? {
            var currentStem: TopicStem = stem

            // A stem that is itself a participant is returned as is; reaching a leaf first yields
            // null.
            while (currentStem.hashKey != ComponentRegistry.Participant) {
                if (currentStem.getChildren().size > 0) {
                    currentStem = currentStem.getChildren()[0] as TopicStem
                } else {
                    return null
                }
            }

            return currentStem
        }
    }

    override fun createStemView(with: TopicStem): FixtureCardView {
        if (with.hashKey == ComponentRegistry.Standard) {
            return super.createStemView(with)
        }

        val rootStem = findParticipantStem(with)

        return if (rootStem != null && rootStem.hashKey == ComponentRegistry.Participant) {
            ParticipantFixtureView(context).apply {
                stem = with
                participantStem = rootStem
            }
        } else {
            super.createStemView(with)
        }
    }

    override fun updateMenu(stem: TopicStem, id: String) {
        // A new overview switcher replaces the menu on each call, before the base class fills it.
        menu = OverviewLateralSwitcher(context)
        super.updateMenu(stem, id)
    }

    override fun setGradient(stem: TopicStem) {
        val stemData = stem.stemData
        // Only an own-classification flag of "1" uses the stem's own value, or an empty string if
        // it has none; otherwise the parent's classification is used, and "1" when there is none.
        if (stemData.getString(ComponentRegistry.OwnClassification) == "1") {
            applyClassificationColors(stem.stemData.getString(ComponentRegistry.Classification) ?: "", stem)
        } else {
            stem.parent?.stemData?.getString(ComponentRegistry.Classification)?.let { classification ->
                applyClassificationColors(classification, stem)
            } ?: applyClassificationColors("1", stem)
        }
    }

    override fun canHandleStem(stem: TopicStem): Boolean {
        // Stems the base class accepts need no participant check.
        if (super.canHandleStem(stem)) {
            return true
        }

        val rootStem = findParticipantStem(stem)
        return rootStem?.let { nonNullRootStem ->
            if (nonNullRootStem.hashKey == ComponentRegistry.Participant) {
                with (nonNullRootStem.stemData) {
                    // If any of the three detail values is null or empty, the stem is rejected.
                    if (getString(ComponentRegistry.ParticipantPrimaryDetail).isNullOrEmpty() || getString(ComponentRegistry.ParticipantSecondaryDetail).isNullOrEmpty() || getString(ComponentRegistry.ParticipantExtraDetail).isNullOrEmpty()) {
                        return false
                    }
                }
                true
            } else {
                false
            }
        } ?: false
    }
}
