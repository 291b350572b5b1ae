/*
 * Builds a vertical list of rows from a FixtureList and puts a header above it showing a sort
 * order name. For each fixture it uses a registered custom renderer or falls back to a default
 * SelectableStemRow. Classification and topic type come from the fixture stem's parent, or from
 * its grandparent when leagueBased. A renderer is used only when the topic type contains "OV",
 * RendererRegistry has an entry for the classification and the stem's CLASS_NAME is not "2".
 * onStemInserted applies the same test to stems added later, so fixtureList must be set before
 * first attach.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.overviewstatsmodule.Fixture
import com.calbeza.overviewstatsmodule.FixtureList
import com.calbeza.overviewstatsmodule.SortOrderCache
import kotlin.reflect.full.primaryConstructor
import java.lang.ref.WeakReference

/**
 * OverviewStatsView class to represent the view for overview stats
 *
 * @param context the context to be used for the view
 */
open class OverviewStatsView(context: Context) :
    CompetitionMenuView(context) {
    /**
     * The Int argument is ignored.
     */
    constructor(context: Context, i: Int) : this(context)

    /**
     * Variable to hold the fixture list
     */
    var fixtureList: FixtureList? = null

    /**
     * Override function to populate the fixtures when the view is first attached
     */
    final override fun onFirstAttach() {
        this.percentWidth = ScreenMetrics.percentWidth
        layout = verticalStack(10f, 20f, bottomMargin = 40f)
        // A null list makes the let a no-op, and an empty list fails both checks, so either way no
        // rows and no header are built.
        if (fixtureList == null || fixtureList?.fixtures?.isEmpty() == false) {
            fixtureList?.let { populateFixtures(it) }
        }
    }

    /**
     * Function to handle the insertion of a stem
     *
     * @param stem the stem the insertion happened on
     * @param insertStem the stem to insert
     */
    final override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        val fixtures = fixtureList ?: return
        // Returns without change when there is no fixture list, or when leagueBased and the stem
        // has no parent.
        val targetStem = (if (leagueBased) stem.parent else stem) ?: return

        val fixture = Fixture(WeakReference(fixtures), insertStem)
        // The fixture is recorded even when the test below fails; in that case this method adds no
        // view.
        fixtures.fixtures.add(fixture)
        val stemTopicType = targetStem.stemData.getString(ComponentRegistry.TOPIC_TYPE)
        if (stemTopicType != null && stemTopicType.contains("OV")) {
            val classification = targetStem.stemData.getString(ComponentRegistry.CLASSIFICATION)
            if (classification != null && RendererRegistry.primaryRenderers[classification] != null) {
                if (insertStem.stemData.getString(ComponentRegistry.CLASS_NAME) != "2") {
                    val parentClassification =
                        targetStem.stemData.getString(ComponentRegistry.CLASSIFICATION) ?: ""
                    // The same key was just read as non-null, so the "" fallback never applies
                    // here.
                    addClassificationStem(parentClassification, insertStem)
                }
            }
        }
    }

    /**
     * Populates the fixtures in the view
     *
     * @param fixtureList the list of fixtures
     */
    open fun populateFixtures(fixtureList: FixtureList) {
        // These carry over between iterations, so a fixture with no parent reuses the previous
        // fixture's values, and after the loop the last values pick the header's sport id.
        var classification = ""
        var topicType = ""

        fixtureList.fixtures.forEach { fixture ->
            titles += fixture.stem.stemData.getString(ComponentRegistry.NAME).orEmpty()
            val parentItem = fixture.stem.parent
            val grandParentItem = parentItem?.parent

            // League mode needs both parent and grandparent; if either is missing, the parent's
            // data is used when a parent exists.
            if (leagueBased && parentItem != null && grandParentItem != null) {
                classification =
                    grandParentItem.stemData.getString(ComponentRegistry.CLASSIFICATION) ?: ""
                topicType = grandParentItem.stemData.getString(ComponentRegistry.TOPIC_TYPE).orEmpty()
            } else if (fixture.stem.parent != null) {
                classification = parentItem?.stemData?.getString(ComponentRegistry.CLASSIFICATION) ?: ""
                topicType = parentItem?.stemData?.getString(ComponentRegistry.TOPIC_TYPE).orEmpty()
            }

            val classRenderer = RendererRegistry.primaryRenderers[classification]
            val shouldAddCustomStem = topicType.contains("OV")
                    && classRenderer != null
                    && fixture.stem.stemData.getString(ComponentRegistry.CLASS_NAME) != "2"

            if (shouldAddCustomStem) {
                addClassificationStem(classification, fixture.stem)
            } else {
                addStemView(fixture.stem)
            }
        }

        val autosizeTextView = HeaderTextView(context)
        // A classification of "12" gives 12 for the lookup; a non-numeric one gives null, and the
        // header is added with no text.
        val sportId = classification.toIntOrNull()
        val sortOrderMessage = SortOrderCache.sortOrderMessages.get(sportId)

        if (sportId != null && sortOrderMessage != null) {
            val sortOrderName = sortOrderMessage.let { it.orderName }
            sortOrderName?.let { autosizeTextView.text = it }
        }
        // Inserted after the rows at index 0, so it sits above them.
        addSubviewAt(autosizeTextView, 0)
    }

    /**
     * gravityPosition is not used; rows are always appended.
     */
    final override fun addStemView(stem: TopicStem, gravityPosition: Int?) {
        val selectableStemRow = SelectableStemRow(context)
        selectableStemRow.stem = stem
        selectableStemRow.lineColor = selectableStemRow.lineColor
        selectableStemRow.delegate = this
        selectableStemRow.perfectFontSize = perfectFontSize
        addChild(selectableStemRow)
    }

    final override fun addClassificationStem(
        classification: String,
        stem: TopicStem,
        gravityPosition: Int?
    ) {
        // Looks up the renderer class and builds it through its primary constructor with the
        // context; with no registered class or no primary constructor, nothing is added.
        val classType = RendererRegistry.primaryRenderers[classification]
        if (classType == null) {
            // Unsupported type
        } else {
            val provider = classType.primaryConstructor
            if (provider == null) {
                // Unsupported type
            } else {
                // Throws if the constructed object is not a BaseSwitcherItem.
                val classInstance = provider.call(context) as BaseSwitcherItem?
                if (classInstance != null) {
                    classInstance.let { switcherItem ->
                        switcherItem.stem = stem
                        switcherItem.delegate = this
                        // Inserted at the given position when there is one, otherwise appended at
                        // the end.
                        gravityPosition?.let { position ->
                            addSubviewAt(
                                switcherItem,
                                position
                            )
                        } ?: run {
                            addChild(switcherItem)
                        }

                        // Items that are not the active one get animateSelection(true), and their
                        // alpha is 1 when this menu is open and 0 otherwise.
                        if (switcherItem.id != this.activeId) {
                            switcherItem.animateSelection(true)
                            switcherItem.alpha = if (this.open) 1f else 0f
                        }
                    }
                }
            }
        }
    }

    // Function to handle stem removal
    final override fun onStemRemoved(stem: TopicStem) {
        super.onStemRemoved(stem)
        // Runs after the superclass handling, so this view stops receiving that stem's updates.
        stem.removeDelegate(this)
    }
}
