/*
 * Callback interface that is told when the selected competition, or a fixture within it, changes.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.TopicStem

interface CompetitionListener {
    fun onCompetitionChanged(competition: TopicStem)
    fun onFixtureChanged(competition: TopicStem, fixture: TopicStem)
}
