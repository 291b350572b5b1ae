/*
 * Builds a vertical menu of competition labels and their child items from a tree of topic stems,
 * and keeps it in step as stems are inserted or changed. Setting stem also picks the
 * classification stem, either the stem itself or its parent, and registers this view as that
 * stem's delegate. onFirstAttach fills the menu from the stem's parent; later insert and fixture
 * callbacks place new views at indexes computed from each label's position. competitionNames maps
 * topic ids to labels, so fixtures can be placed after their competition, and it is cleared on
 * detach.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ScreenMetrics
import kotlin.reflect.full.primaryConstructor
import logfields.LogFieldFactory
import logging.LogLevel

open class CompetitionMenuView(context: Context) : LateralSwitcherView(context), CompetitionListener {

    /**
     * The setter moves delegate registration from the old stem to the new one, so only the current
     * classification stem calls back into this view.
     */
    private var classificationStem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    override var stem: TopicStem? = null
        set(value) {
            // Assigning the same stem again returns early, so delegates are not removed and the
            // classification stem is not recomputed.
            if (value == field) return
            field?.removeDelegate(this)
            field = value
            // A classification-type stem is used as it is; any other stem uses its parent, which
            // is null when the stem has no parent.
            classificationStem = if (value?.hashKey != ComponentRegistry.classificationType) value?.parent else value
        }

    /**
     * Scale values that mark a competition as scaled; they change the label text, the scale factor
     * and which item view is built.
     */
    private val scaledOrders = listOf("1", "2")

    /**
     * Labels keyed by topic id, filled by addCompetition and insertCompetition and read when
     * placing fixtures.
     */
    private val competitionNames: MutableMap<String, ClassificationLabel> by lazy { mutableMapOf() }

    override var classificationAccentColour: Color2
        get() = super.classificationAccentColour
        set(value) {
            super.classificationAccentColour = value
            // Pushes the new accent colour down to every competition label already built.
            if (competitionNames.isNotEmpty()) {
                for (label in competitionNames.values) {
                    label.classificationAccentColour = super.classificationAccentColour
                }
            }
        }

    /**
     * A competition whose visible flag is "1" is kept only when a next sibling exists and that
     * sibling is not also "1". For siblings A("1"), B("1"), C(""), A is dropped, B is kept and C
     * is kept.
     */
    private fun shouldAddCompetition(competition: TopicStem, classStem: TopicStem): Boolean {
        if (competition.stemData.getString(ComponentRegistry.visibleKey) == "1") {
            val idx = classStem.getChildren().indexOf(competition) + 1
            if (idx >= classStem.getChildren().size) return false
            if (classStem.getChildren()[idx].stemData.getString(ComponentRegistry.visibleKey) == "1") return false
        }
        return true
    }

    final override fun getStemClassification(stem: TopicStem): String {
        // Scaled stems show their own competition-type value; other stems show the parent's title,
        // or "" when there is no parent.
        return if (stem.stemData.getString(ComponentRegistry.scaleKey)in scaledOrders) {
            stem.stemData.getString(ComponentRegistry.competitionType) ?: ""
        } else {
            stem.parent?.stemData?.getString(ComponentRegistry.titleKey) ?: return ""
        }
    }

    override fun hasMultipleChildren(stem: TopicStem): Boolean {

        // A competition-type stem with two or more children counts at once; otherwise the child
        // count of the classification stem, the stem itself or its parent, must exceed 1, and a
        // null parent gives 0.
        return if (stem.hashKey == ComponentRegistry.competitionType && stem.getChildren().size > 1) {
            true
        } else {
            (if(stem.hashKey == ComponentRegistry.classificationType) stem else stem.parent)?.getChildren()?.size ?: 0 > 1
        }
    }

    override fun filterChildStems(stem: TopicStem): List<TopicStem> {
        // Non-classification stems get the children of every sibling under their parent,
        // flattened, instead of the base class filter.
        return if (isNotClassificationType(stem)) collectCompetitions(stem) else super.filterChildStems(stem)
    }

    override fun onStemRemoved(stem: TopicStem) {
        classificationStem?.removeDelegate(this)
        detachStem()
    }

    fun getClassificationCompetitions(classification: TopicStem): List<TopicStem> {
        return classification.getChildren()
    }

    // Leaves out children whose sport code starts with "6V"
    open fun getCompetitions(competition: TopicStem): List<TopicStem> {
        return competition.getChildren().filter { c -> c.stemData?.getString(ComponentRegistry.sportCodeKey)?.let { !it.isEmpty() && it.startsWith("6V") } != true }
    }

    fun collectCompetitions(stem: TopicStem): List<TopicStem> {
        // Returns an empty list when the stem has no parent; otherwise it concatenates the
        // filtered children of each classification child in order.
        return stem.parent?.let { getClassificationCompetitions(it) }?.flatMap { c -> getCompetitions(c) } ?: return listOf()
    }

    override fun onFirstAttach() {
        // The layout settings are applied before any item is added, so the items populated below
        // are stacked with 10f spacing.
        percentWidth = ScreenMetrics.fullWidthPercent
        layout = verticalStack(10f)
        clipsToBounds = false
        stem?.parent?.let {
            populateClassification(it)
        }
    }

    // Tries the "<classification>-<attribute name>" renderer first, then the plain classification renderer
    open fun addClassificationStem(classification: String, stem: TopicStem, index: Int? = null) {
        val attributeName = stem.stemData?.getString(ComponentRegistry.attributeNameKey) ?: ""
        var item = RendererRegistry.primaryRenderers["$classification-$attributeName"]?.let{
            it.primaryConstructor?.call(context) as BaseSwitcherItem?
        }
        // When neither renderer key is registered, or a constructor cannot be found, nothing is
        // added.
        if (item == null) {
            item = (RendererRegistry.primaryRenderers[classification]
                ?.let { it.primaryConstructor?.call(context) } as BaseSwitcherItem?
                ) ?: return
        }
        // The child count is read before the item takes the stem, and it decides whether an
        // underlined item shows its underline.
        val hasChildren = hasMultipleChildren(stem)
        item.stem = stem
        item.perfectFontSize = perfectFontSize
        item.delegate = this
        if (item is UnderlinedText) {
            item.hideUnderLine = !hasChildren
        }
        if(index != null) {
            addSubviewAt(item, index)
        } else {
            addChild(item)
        }
        // Items other than the active one run the selection animation and stay hidden while the
        // menu is closed.
        if (item.id != activeId) {
            item.animateSelection(true)
            item.alpha = if (open) 1f else 0f
        }
    }

    open fun isNotClassificationType(stem: TopicStem?) = stem?.hashKey != ComponentRegistry.classificationType

    private fun insertCompetition(stem: TopicStem, competition: TopicStem) {
        val id = competition.stemData?.getString(ComponentRegistry.topicIdKey)
        val order = competition.stemData?.getString(ComponentRegistry.orderKey)
        // The label is not inserted without both a topic id and an order; the log records whatever
        // values were present.
        if (order == null || id == null) {
            val data = mapOf("ID" to (stem.stemData?.getString(ComponentRegistry.idKey) ?: ""),
                "Topic ID" to (stem.stemData?.getString(ComponentRegistry.topicIdKey) ?: ""),
                "Order" to (competition.stemData?.getString(ComponentRegistry.orderKey) ?: ""))
            GlobalState.logger.log("There is data missing from the Stem", LogLevel.ERROR, data)
            return
        }
        val orderInt  = order.toIntOrNull() ?: run {
            GlobalState.logger.log("Order attribute can't be correctly parsed from Stem", LogLevel.ERROR)
            return
        }
        // Insert after the last known competition that comes before the next order
        var idx = 0
        var nextFound = false
        for (child in stem.getChildren()) {
            // idx is updated before the order check. If the child with order orderInt + 1 has a
            // label, the new label takes that label's index and lands ahead of it. If no label is
            // found before that child, idx stays 0. With no such child, the label is appended.
            idx = competitionNames[child.stemData?.getString(ComponentRegistry.topicIdKey)]?.let { subviews.indexOf(it) } ?: idx
            if (child.stemData?.getString(ComponentRegistry.orderKey)?.toIntOrNull() == orderInt + 1) {
                nextFound = true
                break
            }
        }
        // With no sibling ordered right after the new competition, the label goes to the end. For
        // example, with order 2 and a sibling of order 3 whose label sits at index 5, the new
        // label goes in at index 5.
        if (!nextFound) idx = subviews.size
        val child = ClassificationLabel(context)
        child.delegate = this
        child.stem = competition
        child.classificationAccentColour = classificationAccentColour
        // Registering the label lets later onFixtureChanged calls find its index.
        competitionNames[id] = child
        addSubviewAt(child, idx)
        return
    }

    open fun populateClassification(classStem: TopicStem) {
        // This checks the view's own stem, not classStem; a classification-type stem falls back to
        // the base class setup.
        if (!isNotClassificationType(stem)) {
            super.onFirstAttach()
            return
        }
        // The delegate is told to reset before the new items are added.
        delegate?.onItemsReset()
        classStem.getChildren().forEach { competition ->
            if (competition.getChildren().isEmpty() && competition.stemData?.getString(ComponentRegistry.visibleKey) != "1" || !shouldAddCompetition(competition, classStem)) {
                return@forEach
            }
            // The label is added before its items, so every item follows its label in subviews, as
            // the fixture index arithmetic expects.
            addCompetition(competition)
            addCompetitionItems(competition)
        }
    }

    open fun addCompetitionItems(competition: TopicStem) {
        // The font size is computed before any item is built, because the items copy
        // perfectFontSize.
        computeMaxFontSize(competition)
        getCompetitions(competition).forEach { child ->
            titles.add(child.stemData?.getString(ComponentRegistry.titleKey) ?: "")
            val classification = competition.stemData?.getString(ComponentRegistry.idKey) ?: ""

            // A classification renderer is used only when the competition topic id contains "OV",
            // a primary renderer exists for its id, and the competition is not scaled; otherwise a
            // toggle view is added.
            if (((competition.stemData?.getString(ComponentRegistry.topicIdKey) ?: "").contains("OV") &&
                    RendererRegistry.primaryRenderers[classification] != null) &&
                (!scaledOrders.contains(competition.stemData?.getString(ComponentRegistry.scaleKey) ?: ""))
            ){
                addClassificationStem(classification, child)
            } else {
                addStemView(child)
            }

        }
    }

    final override fun onCompetitionChanged(competition: TopicStem) {
        // Only the lookup entry is dropped; the label view stays among the subviews.
        competitionNames.remove(competition.stemData?.getString(ComponentRegistry.topicIdKey) ?: "")
    }

    final override fun detachStem() {
        super.detachStem()
        // Clearing classificationStem goes through its setter, which also removes this view as a
        // delegate.
        competitionNames.clear()
        classificationStem = null
    }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        // Stems of any other type are ignored.
        when (insertStem.hashKey) {
            ComponentRegistry.competitionType -> insertCompetition(stem, insertStem)
            ComponentRegistry.inPlayType -> {
                val id = stem.stemData?.getString(ComponentRegistry.idKey)
                // A missing order counts as index 0; an order that is not a number stops the
                // insert.
                val idx = (insertStem.stemData?.getString(ComponentRegistry.orderKey) ?: "0").toIntOrNull()
                if(id == null || id.isEmpty() || idx == null) {
                    GlobalState.logger.log("Unable to perform the stem insert", LogLevel.ERROR, LogFieldFactory.create("Insert stem data order", insertStem.stemData?.getString(ComponentRegistry.orderKey) ?: ""))
                    return
                }
                if (RendererRegistry.primaryRenderers[id] != null) {
                    addClassificationStem(id, insertStem, idx)
                } else {
                    addStemView(insertStem, idx)
                }
            }
        }
    }

    open fun addStemView(stem: TopicStem, index: Int? = null) {
        // Nothing is added until a classification stem is set.
        val classStem = classificationStem ?: return
        classStem.stemData?.getString(ComponentRegistry.idKey)?.let {
            // Classifications whose id contains "151" get no toggle views, and so does one without
            // an id.
            if (!(it.contains("151"))) {
                val switcherItem = StemToggleView(context)
                switcherItem.stem = stem
                switcherItem.lineColor = lineColor
                switcherItem.perfectFontSize = perfectFontSize
                switcherItem.delegate = this
                if (index != null) {
                    addSubviewAt(switcherItem, index)
                    // Only indexed inserts ask for a child update; appended views go through
                    // addChild.
                    requestChildUpdate()
                } else {
                    addChild(switcherItem)
                }
            }
        }
    }

    open fun addCompetition(competition: TopicStem) {
        var item: ClassificationLabel = ClassificationLabel(context)
        val map = RendererRegistry.secondaryRenderers
        val id = competition.stemData?.getString(ComponentRegistry.idKey)
        (map[id ?: ""]?.let { it.primaryConstructor?.call(context) } as ClassificationLabel?)?.let {
            item = it
        }
        val scale = competition.stemData?.getString(ComponentRegistry.scaleKey) ?: ""
        // Only a scaled competition with children shrinks the scale factor, and scale "2" also
        // switches the label text to the competition-type attribute.
        if ((competition.getChildren().size > 0) && (scaledOrders.contains(scale))){
            if (scale == "2") {
                item.text.stemAttributeName = ComponentRegistry.competitionType
            }
            scaleFactor = 0.7f
        }
        item.percentWidth = ScreenMetrics.fullWidthPercent
        item.stem = competition
        item.height = 55f
        item.delegate = this
        item.classificationAccentColour = classificationAccentColour
        addChild(item)
        // A competition without a topic id is stored under "", so each such label replaces the
        // previous one.
        competitionNames[competition.stemData?.getString(ComponentRegistry.topicIdKey) ?: ""] = item
    }

    final override fun onFixtureChanged(competition: TopicStem, fixture: TopicStem) {
        val id = competition.stemData?.getString(ComponentRegistry.idKey)
        val order = fixture.stemData?.getString(ComponentRegistry.orderKey)
        val topicId = competition.stemData?.getString(ComponentRegistry.topicIdKey)
        if (order.isNullOrEmpty() || (topicId.isNullOrEmpty()) || id.isNullOrEmpty()) {
            GlobalState.logger.log("There is data missing from the Stem", LogLevel.ERROR, mapOf(
                "ID" to (competition.stemData?.getString(ComponentRegistry.idKey) ?: ""),
                "Topic ID" to (competition.stemData?.getString(ComponentRegistry.topicIdKey) ?: ""),
                "Order" to (fixture.stemData?.getString(ComponentRegistry.orderKey) ?: "")))
            return
        }
        val orderInt = order.toIntOrNull() ?: run {
            GlobalState.logger.log("Order attribute can't be correctly parsed from Stem", LogLevel.ERROR)
            return
        }
        // The fixture goes at the label's index plus its order plus one: a label at index 3 and
        // fixture order 0 give index 4.
        var index = subviews.indexOf(competitionNames[topicId] ?: run {
            GlobalState.logger.log("Unable to retreive the competition TOPIC_ID from our competitionName lookup", LogLevel.ERROR)
            return
        })

        // This stops a label that is mapped but no longer a subview, for which indexOf would give
        // -1.
        if (subviews.none { it === competitionNames[topicId] }) {
            GlobalState.logger.log("Competition name doesn't exist in InPlayMenu children", LogLevel.ERROR)
            return
        }

        index += (orderInt + 1)
        // Scaled fixtures become toggle views and also set the scale factor; others use the
        // classification renderer keyed by the competition id.
        if (scaledOrders.contains(fixture.stemData?.getString(ComponentRegistry.scaleKey) ?: "")) {
            scaleFactor = 0.7f
            addStemView(fixture, index)
        } else {
            addClassificationStem(id, fixture, index)
        }

    }
}
