/*
 * Builds a vertical menu of the user's favourites, grouped under competition labels. onFirstAttach
 * installs the stack layout and runs populateFavouriteStems for each favourite class node. That
 * pass adds a ClassificationLabel per competition through addCompetition, then adds rows through
 * addCompetitionItems or addFixture, and queues loose fixtures and categories for a second pass.
 * addFixture chooses between an overlay item and a SelectableStemRow and records each stem in
 * addedStems, which addCompetitionItems resets and uses to avoid listing a child twice. Every view
 * is appended with addChild, so the order of these calls is the on-screen order.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.verticalStack
import comparators.NullSafeComparator
import app.favourites.FavouritesManager

class LateralSwitcher3(context: Context) :
    CompetitionMenuView(context) {

    var favouritesStems = ArrayList<TopicStem>()

    /**
     * Maps a competition's label attribute to the index of its label in subviews; competitions
     * without a label all share the key "" and the latest one wins.
     */
    private val competitionIndexByTitle = mutableMapOf<String,Int>()
    /**
     * Class stems already used as the stem of a competition label, so each class stem heads at
     * most one label.
     */
    private val pinnedStems = mutableListOf<TopicStem>()

    /**
     * Returns the favourites manager's market nodes whatever stem is passed.
     */
    override fun filterChildStems(stem : TopicStem): ArrayList<TopicStem> {
        return FavouritesManager.getInstance().collectMarketNodes()
    }

    private fun addFixture(fixture : TopicStem) {
        // Recorded before the parent check, so a parentless fixture still counts as added even
        // though it gets no view.
        addedStems.add(fixture)
        val competition = fixture.parent ?: return
        titles.add(fixture.stemData.getString(ComponentRegistry.TITLE_ATTRIBUTE) ?: "")

        val compId = competition.stemData.getString(ComponentRegistry.COMPETITION_ID_ATTRIBUTE) ?: ""
        val label = fixture.stemData.getString(ComponentRegistry.LABEL_ATTRIBUTE) ?: ""

        // An overlay item is used only when the label contains "OV" in exactly that case, a
        // primary renderer is registered under the competition id, and the competition type is not
        // "2"; every other case gets a plain row.
        if (label.contains("OV", ignoreCase = false) && RendererRegistry.primaryRenderers[compId] != null) {
            if (competition.stemData.getString(ComponentRegistry.TYPE_ATTRIBUTE) != "2") {
                addOverlayItem(fixture, fixture, compId)
            } else {
                addStemView(fixture)
            }
        } else {
            addStemView(fixture)
        }
    }

    override fun addCompetition(competition: TopicStem) {
        val competitionLabel =
            ClassificationLabel(context)

        // Type "2" competitions with children show the competition component attribute and set the
        // whole switcher's scaleFactor to 0.7, which stays set for later rows.
        if (competition.getChildren().size > 0 &&
            competition.stemData.getString(ComponentRegistry.TYPE_ATTRIBUTE) == "2"
        ) {
            competitionLabel.text.stemAttributeName =
                ComponentRegistry.competitionComponent
            scaleFactor = 0.7f
        }

        competitionLabel.setPercentWidth(ScreenMetrics.fullWidth())

        // An untitled competition borrows its parent as the label stem only when that parent is a
        // class component not yet pinned; otherwise the label is added without a stem.
        when {
            competition.stemData.getString(ComponentRegistry.TITLE_ATTRIBUTE) != null ->
                competitionLabel.stem = competition

            else -> competition.parent?.takeIf {
                (it.hashKey == ComponentRegistry.classComponent) &&
                        !pinnedStems.contains(it)
            }?.let {
                competitionLabel.stem = it
                pinnedStems.add(it)
            }
        }

        competitionLabel.height = 45f

        competitionLabel.delegate = this
        addChild(competitionLabel)

        // Read after addChild so that indexOf finds the label just appended.
        competitionIndexByTitle[
            competition.stemData.getString(ComponentRegistry.LABEL_ATTRIBUTE) ?: ""
        ] = subviews.indexOf(competitionLabel)
    }

    /**
     * Ignores index and always appends the row at the end.
     */
    override fun addStemView(stem : TopicStem, index : Int?) {
        val stemView = SelectableStemRow(context)
        stemView.stem = stem
        stemView.lineColor = lineColor
        stemView.enforcedScaleFactor = 0.7f
        stemView.delegate=this
        addChild(stemView)
    }


    /**
     * Reset by each addCompetitionItems call; addFixture calls made from populateFavouriteStems
     * append to whichever list is current.
     */
    private var addedStems = ArrayList<TopicStem>()
    override fun addCompetitionItems(competition : TopicStem) {

        val favourites = FavouritesManager.getInstance().parentNodes
        addedStems = ArrayList()

        // Keeps favourites that are children or grandchildren of the competition, ordered by
        // TitleComparator. With children A, B, C, and favourites B and a category under C where B
        // sorts first, the rows come out as B, then C (reached through its category), then A from
        // the loop below.
        val favStems = favourites.filter {
            it.parent == competition || it.parent?.parent == competition
        }.sortedWith(TitleComparator())

        for (stem in favStems) {
            if (stem in addedStems) continue

            // A favourite below a fixture is shown through its fixture
            if ((stem.hashKey == ComponentRegistry.categoryComponent) &&
                (stem.parent?.hashKey == ComponentRegistry.fixtureComponent)) {
                stem.parent?.let {
                addFixture(it)
            }
            }else {addFixture(stem)}
        }

        // The remaining children follow in their own order; the addedStems check keeps favourites
        // from appearing again.
        competition.getChildren().forEach {
            if (it !in addedStems) addFixture(it)
        }
    }

    override fun onFirstAttach() {
        verticalStack(10f, 20f, 0f, 40f).also { layout = it }

        FavouritesManager.getInstance().buildFavouriteNodes().forEach {
            populateFavouriteStems(it)
        }
    }

    private fun populateFavouriteStems(classStem: TopicStem) {
        val favourites = FavouritesManager.getInstance().resolveKeyedNodes()
        val handledParents = mutableListOf<TopicStem>()
        val topLevelFavourites = mutableListOf<TopicStem>()
        // Runs once per class stem, so the delegate hears a reset for each class that is
        // populated.
        delegate?.onItemsReset()

        classStem.getChildren().forEach { competition ->
            val fixtures = competition.getChildren()
            favourites.forEach { favouriteStem ->
                when {
                    // A favourited competition gets its label and its full item list at once.
                    favouriteStem == competition
                            && favouriteStem.hashKey == ComponentRegistry.competitionComponent -> {
                        addCompetition(competition)
                        handledParents.add(competition)
                        addCompetitionItems(competition)
                    }

                    favouriteStem.hashKey == ComponentRegistry.fixtureComponent -> {
                        // Here the class's direct child is itself the favourite fixture, so the
                        // class stem is labelled once and the fixture is added directly.
                        if (competition == favouriteStem) {
                            if (!handledParents.contains(classStem)) {
                                addCompetition(classStem)
                                handledParents.add(classStem)
                            }
                            addFixture(competition)
                        } else {
                            // A favourite fixture inside this competition is queued for the second
                            // pass.
                            fixtures.forEach { fixture ->
                                if (favouriteStem == fixture) topLevelFavourites.add(fixture)
                            }
                        }
                    }

                    favouriteStem.hashKey == ComponentRegistry.categoryComponent
                            && favouriteStem.parent?.hashKey == ComponentRegistry.fixtureComponent -> {

                        // Inside run, the receiver is the category's fixture. A fixture that is a
                        // direct child of the class is labelled and filled through
                        // addCompetitionItems, while a fixture under the current competition only
                        // queues the category.
                        favouriteStem.parent?.run {
                            when {
                                this == competition -> {
                                    if (!handledParents.contains(this)) {
                                        addCompetition(this)
                                        handledParents.add(this)
                                    }
                                    // The qualified this is needed because a bare this inside run
                                    // is the fixture stem.
                                    this@LateralSwitcher3.scaleFactor = 0.7f
                                    addCompetitionItems(this)
                                }
                                this.parent?.hashKey == ComponentRegistry.competitionComponent
                                && this.parent == competition -> {
                                    topLevelFavourites.add(favouriteStem)
                                }
                            }
                        }
                    }
                }
            }
        }
        // A snapshot of the parents labelled in the first pass. Competitions labelled later in
        // this loop stay out of it, so several queued favourites of one competition share a single
        // label.
        val populatedParents = handledParents.toList()
        topLevelFavourites.forEach { favouriteStem ->
                var p = favouriteStem.parent ?: return

                // A category under a fixture is grouped by its competition, two levels up.
                if ((favouriteStem.hashKey == ComponentRegistry.categoryComponent)
                    && !(p.hashKey == ComponentRegistry.competitionComponent)
                    && p.parent?.hashKey == ComponentRegistry.competitionComponent) {
                    p.parent?.let { p = it }
                }

                // A competition already filled by addCompetitionItems shows this fixture already.
                if (populatedParents.contains(p)) return@forEach

                if (!handledParents.contains(p)) {
                    addCompetition(p)
                    handledParents.add(p)
                }

                // For a category, the category stem itself is passed as the row.
                addFixture(favouriteStem)
            }
    }


    /**
     * Orders stems by their sort-order attribute string, as NullSafeComparator ranks them, not by
     * title.
     */
    private class TitleComparator : Comparator<TopicStem> {
        override fun compare(o1: TopicStem, o2: TopicStem): Int {
            val score1 = o1.stemData.getString(ComponentRegistry.sortOrderAttribute)
            val score2 = o2.stemData.getString(ComponentRegistry.sortOrderAttribute)
            return NullSafeComparator.compareNullSafe(score1, score2)
        }
    }

}
