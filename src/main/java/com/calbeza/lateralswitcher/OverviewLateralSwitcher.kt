/*
 * Overview list of the lateral switcher. A non-standard stem whose first-child chain reaches a
 * participant stem is shown as a participant fixture view; any other stem gets the base item.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem

class OverviewLateralSwitcher(context: Context) : LateralSwitcherView(context) {

    override fun createOverlayItem(with: TopicStem): FixtureCardView {
        if (with.hashKey == ComponentRegistry.Standard) {
            return super.createOverlayItem(with)
        }

        val rootStem = ParticipantLateralSwitcher.findParticipantStem(with)

        return if (rootStem != null && rootStem.hashKey == ComponentRegistry.Participant) {
            ParticipantFixtureView(context).apply {
                stem = with
                participantStem = rootStem
            }
        } else {
            super.createOverlayItem(with)
        }
    }

    // The classification is always taken from the stem itself
    override fun addOverlayItem(stem: TopicStem, ovStem: TopicStem, classification: String) {
        // A stem without a classification value passes an empty string.
        super.addOverlayItem(stem, ovStem, stem.stemData.getString(ComponentRegistry.Classification) ?: "")
    }
}
