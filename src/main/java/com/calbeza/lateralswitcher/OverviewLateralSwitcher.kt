package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.EntityIds
import com.calbeza.gen6.data.TopicStem

class OverviewLateralSwitcher(context: Context) : LateralSwitcherView(context) {

    override fun createOverlayItem(with: TopicStem): FixtureCardView {
        // This uses the same participant test as ParticipantLateralSwitcher, so overlay items
        // match its cards.
        if (with.hashKey == EntityIds.Standard) {
            return super.createOverlayItem(with)
        }

        val rootStem = ParticipantLateralSwitcher.findParticipantStem(with)

        return if (rootStem != null && rootStem.hashKey == EntityIds.Participant) {
            ParticipantFixtureView(context).apply {
                setStem(with)
                setParticipantStem(rootStem)
            }
        } else {
            super.createOverlayItem(with)
        }
    }

    // The classification is always taken from the stem itself
    override fun addOverlayItem(stem: TopicStem, ovStem: TopicStem, classification: String) {
        // The classification argument is discarded. A missing value is passed on as an empty
        // string.
        super.addOverlayItem(stem, ovStem, stem.stemData.getString(EntityIds.Classification) ?: "")
    }
}
