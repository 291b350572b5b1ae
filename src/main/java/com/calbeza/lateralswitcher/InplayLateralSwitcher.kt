/*
 * Lateral switcher for in-play stems that holds a label header and a competition menu, and tints
 * both with classification colours. getAdjacentItems walks the classifications under the current
 * stem's parent to find the active item. It picks the item's neighbours within the same
 * competition and falls back to the last or first child of a neighbouring classification, skipping
 * a classification whose children are missing or lack a group id. Each successful lookup also
 * checks the hint preferences, read from a cache or from stored JSON, to decide whether to show a
 * first-use hint on the burger icon.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.y

import android.content.Context
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import logging.LogLevel

/**
 * Lateral switcher bound to the in-play menu. Adjacent items are resolved from the classifications
 * under the parent of the current stem.
 */
open class InplayLateralSwitcher(context: Context, ) : LateralSwitcher2(context) {

    /**
     * Only a BreadCrumbLabelView is accepted. Any other value leaves _header unchanged and logs an
     * error.
     */
    override var header: BreadCrumbView
        get() = _header
        set(value) {
            (value as? BreadCrumbLabelView?).apply {
                if (this != null) {
                    _header = this
                } else {
                    GlobalState.logger.log("A new Inplay Menu Item Header Book Closes was not returned", LogLevel.ERROR)
                }
            }
        }

    /**
     * Backing field for header, created up front so the getter has a value before any setter call.
     */
    private var _header = BreadCrumbLabelView(context, )

    override var menu: LateralSwitcherView
        get() = inplayMenu
        set(value) {
            (value as? CompetitionMenuView?).apply {
                if (this != null) {
                    inplayMenu = this
                } else {
                    GlobalState.logger.log("A new Inplay menu was not returned", LogLevel.ERROR)
                }
            }
        }

    /**
     * Backing field for menu, replaced only when the menu setter receives a CompetitionMenuView.
     */
    open var inplayMenu: CompetitionMenuView = CompetitionMenuView(context)

    override var classificationAccentColor: Color2
        get() = super.classificationAccentColor
        set(value) {
            super.classificationAccentColor = value
            // Reads the colour back through the getter, so the menu receives whatever value the
            // base class stored.
            menu.classificationAccentColour = classificationAccentColor
        }

    override fun createMenu() {
        // Assigning through the menu setter replaces inplayMenu, so the highlight is added to the
        // new menu rather than the old one.
        menu = CompetitionMenuView(context)
        menu.addChild(selectedHighlight)
    }

    override fun setGradient(stem: TopicStem) {
        // A stem without a parent, or whose parent has no stemData, gets no colours and no layout
        // observer.
        val parentData = stem.parent?.stemData ?: return
        val groupId = parentData.getString(ComponentRegistry.groupKey)
        val colour = stem.stemData.getString(ComponentRegistry.colourKey)
        if (groupId != null && colour != null) {
            applyClassificationColors(groupId, stem)
            // Registered only when the parent has a group id and the stem has a colour; for
            // example, a width of 1024 sets the header x to 30, and a width of 900 sets it to 10.
            UiState.registerObserver(this) { metrics ->
                _header.x = if (metrics.width >= 950f) 30f else 10f
            }
        }
    }

    final override fun updateLayout() {
        super.updateLayout()
        // Colours are applied in a posted callback after the base layout pass, so they reach the
        // menu and the active item that exists when it runs.
        GlobalState.getValidator().postCallback {
            menu.classificationAccentColour = classificationAccentColor
            val breadCrumbLabelView = (activeItemInstance as? StemLabelBase?)
            breadCrumbLabelView?.lineColor = classificationLineColor
        }
        // The burger icon is docked 6 from the right and placed just below the cross, so the cross
        // must already have its final y and height.
        ComponentView.alignment.dockRight(this, burgerIcon, 6f)
        burgerIcon.y = cross.y + cross.height
    }

    final override fun setupCrossLayer(bgColour: Color2, crossColour: Color2?) {
        // The cross is excluded from the layout pass and keeps the position it was given.
        cross.includeInLayout = false
        cross.crossBgColour = bgColour
        if (crossColour != null) cross.crossColour = crossColour
        // A tap closes the menu if it is open; otherwise it forwards the close request to the
        // delegate, if one is set.
        cross.tapHandler = { _ ->
            if (menuOpen)
                closeMenu()
            else
                delegate?.onCloseTapped()
        }
        addChild(cross)
    }

    override fun getAdjacentItems(): SwipeTopics {
        // With no current stem or no parent there is nothing to swipe to, so all three topics are
        // null.
        val currentEvent = stem ?: return SwipeTopics(null, null, null)
        val root = currentEvent.parent ?: return SwipeTopics(null, null, null)
        val classifications = root.getChildren()
        val competitionsCount = root.getChildren().size
        if (competitionsCount <= 0) return SwipeTopics(null, null, null)
        // Index of the current stem among its siblings, or -1 if absent; the neighbour fallbacks
        // use this index, not the loop index i.
        val competitionIndex = stem?.let { classifications.indexOf(it) } ?: -1
        for (i in 0 until competitionsCount) {
            val competition = classifications[i]
            val cellsCount = competition.getChildren().size
            if (cellsCount <= 0) continue
            // Locates the active item in this competition by resolved topic; a competition that
            // lacks it is skipped.
            var ce = competition.getChildren().indexOfFirst { resolveStemTopic(it) == activeItemInstance?.id }
            if (ce < 0) continue
            val matchFound = resolveStemTopic(competition.getChildren()[ce]) == activeItemInstance?.id
            if (!matchFound) continue
            ce -= 1
            // After the decrement ce points one before the match; for example, a match at index 0
            // gives ce = -1, so prev is null and the fallback runs.
            var prev: String? = if (ce >= 0) resolveStemTopic(competition.getChildren()[ce]) else null
            if (prev == null) {
                if (competitionIndex - 1 >= 0) {

                    var prevClassification = classifications[competitionIndex - 1]

                    //check to see if this or the previous classification contains a competition
                    if (prevClassification.hashKey != ComponentRegistry.excludedKey) {

                        val childCount = prevClassification.getChildren().size
                        val prevSource = if (childCount == 0) null else prevClassification.getChildren()[0].stemData.getString(ComponentRegistry.groupKey)
                        // The previous classification counts as having no competition when it is
                        // empty or its first child has no group id.
                        val overrideCompetitionLogic = (childCount == 0 || prevSource.isNullOrEmpty())

                        // In that case the search steps back one more classification, but only if
                        // one exists; for example, competitionIndex 3 with an empty classification
                        // at 2 uses classification 1.
                        if (overrideCompetitionLogic && competitionIndex - 1 > 0) {
                            prevClassification = classifications[competitionIndex - 2]
                        }

                        if (prevClassification.getChildren().size > 0) {
                            // prev becomes the last child of the chosen classification.
                            prev = resolveStemTopic(prevClassification.getChildren()[prevClassification.getChildren().size - 1])
                        }
                    }
                }
            }
            // ce + 1 is the matched index again, so center is the active item's own topic.
            val center: String? = resolveStemTopic(competition.getChildren()[ce + 1])
            val nextCeDeindex = ce + 2
            // next is the sibling after the match, or null when the match is the last child.
            var next: String? = if (nextCeDeindex < cellsCount) resolveStemTopic(competition.getChildren()[ce + 2]) else null
            if (next == null) {
                if (competitionIndex + 1 < competitionsCount) {
                    var nextClassification = classifications[competitionIndex + 1]
                    val childCount = nextClassification.getChildren().size
                    val nextSource = if (childCount == 0) null else nextClassification.getChildren()[0].stemData.getString(ComponentRegistry.groupKey)
                    val overrideCompetitionLogic = (childCount == 0 || nextSource.isNullOrEmpty())

                    //check to see if this or next classification contains a competition
                    val nextClassificationIndex = competitionIndex + 2
                    // When the next classification has no competition, the one after it supplies
                    // its first child if it exists; the excludedKey check is not made on this
                    // path.
                    if (overrideCompetitionLogic && nextClassificationIndex < competitionsCount) {
                        nextClassification = classifications[competitionIndex + 2]
                        if (nextClassification.getChildren().isNotEmpty()) {
                            next = resolveStemTopic(nextClassification.getChildren()[0])
                        }
                    } else if (nextClassification.getChildren().size > 0 && nextClassification.hashKey != ComponentRegistry.excludedKey) {
                        next = resolveStemTopic(nextClassification.getChildren()[0])
                    }
                }
            }

            // The hint check runs on every successful lookup.
            showHintIfNeeded()

            // Returns at the first competition that holds the active item, so later competitions
            // are never examined.
            return SwipeTopics(prev, center, next)
        }
        // No competition contained the active item.
        return SwipeTopics(null, null, null)
    }

    override fun setMenuHeaderText(menuStem: TopicStem, text: String?) { /*not implemented*/ }

    override val scrollOffset: Float
        get() = 38f

    override fun selectStemTopic(pd: String) {
        stem?.parent?.getChildren()?.forEach { classification ->
            if (!classification.getChildren().isNullOrEmpty()) {
                for (child in classification.getChildren()) {
                    // break ends only the inner loop, so a matching child in a later
                    // classification triggers another selection.
                    if (resolveStemTopic(child) == pd) {
                        // A child without a category selects by an empty string.
                        val childCategory = child.stemData.getString(ComponentRegistry.categoryKey) ?: ""
                        selectItemByTopic(childCategory)
                        break
                    }
                }
            }
        }
    }

    final override fun showHintIfNeeded() {
        // Hint preferences are cached by class name and otherwise loaded from the stored JSON
        val key = HintPreferences::class.simpleName
        val hintPreferences: Serializable2 = if (key == null) {
            HintPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[key]
            if (cached != null) {
                cached as HintPreferences
            } else {
                // When nothing is cached, the stored JSON is parsed; missing JSON or a parse error
                // falls back to an instance built from the first constructor.
                val json = UserPreferences.userPreferences?.getString(key, null)
                val loaded: Serializable2 = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType(json, object : TypeToken<HintPreferences>() {}.type) as Serializable2
                    } catch (e: Exception) {
                        HintPreferences::class.constructors.first().call()
                    }
                } else {
                    HintPreferences::class.constructors.first().call()
                }
                // Caches the result so later calls skip reading and parsing.
                UserPreferences.additionalPrefs[key] = loaded
                loaded
            }
        }
        if ((hintPreferences as HintPreferences).shouldShowFirstStemHint(stem)) {
            // The popup is anchored to the burger icon and is shown each time the preferences
            // report that the hint applies to the current stem.
            val hint = LateralSwitcherPopup(context, )
            hint.target = burgerIcon
            hint.mlKey = "changeevent"
            hint.show()
        }
    }
}
