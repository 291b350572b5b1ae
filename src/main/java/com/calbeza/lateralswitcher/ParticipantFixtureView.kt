/*
 * A fixture card that can also render from a separate participant stem. Stems with the fixture
 * component get the FixtureCardView behaviour unchanged. For any other stem the argument is set
 * aside, and participantStem supplies the team names, kit data and fixture info, provided it
 * carries the participant component.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem

class ParticipantFixtureView(context: Context) : FixtureCardView(context) {

    /** Participant stem supplying the team names and kit data. */
    var participantStem: TopicStem? = null

    override fun parseTeamNames(stem: TopicStem): List<String> {
        if (stem.hashKey == ComponentRegistry.fixtureComponent) {
            return super.parseTeamNames(stem)
        }
        // Any missing piece (no participant stem, the wrong component, or either name absent)
        // yields an empty list rather than a partial pair.
        val participantStem = participantStem ?: return emptyList()
        if (participantStem.hashKey != ComponentRegistry.participantComponent) return emptyList()
        val home = participantStem.stemData.getString(ComponentRegistry.team1NameAttribute) ?: return emptyList()
        val away = participantStem.stemData.getString(ComponentRegistry.team2NameAttribute) ?: return emptyList()
        return listOf(home, away)
    }

    override fun bindStem(with: TopicStem) {
        if (with.hashKey == ComponentRegistry.fixtureComponent) {
            super.bindStem(with)
            return
        }

        val participantStem = participantStem ?: return
        if (participantStem.hashKey != ComponentRegistry.participantComponent) return
        val names = parseTeamNames(participantStem)

        // Names are written only while one of them is still empty, so names already set are kept;
        // an empty list leaves both untouched.
        if ((team1Info.teamName.isNullOrEmpty() || team2Info.teamName.isNullOrEmpty())
            && names.size == 2
        ) {
            team1Info.teamName = names[0]
            team2Info.teamName = names[1]
            markLayoutPending()
        }

        setTeamKitData(participantStem)
        fixtureInfo.bindStem(participantStem)
    }
}
