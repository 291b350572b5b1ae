/*
 * Turns an active banner topic into navigation by rewriting its "BB" prefix and looking up the
 * matching stem. If the stem's in-play flag is "1", it selects an overview topic built from the
 * stem's ids through the superclass. That happens at once when the in-play overview stem is
 * registered, or otherwise when its subscription fires. Any other stem gets a subscription to a
 * composite id topic, and the app navigates when that topic arrives. The menu property always
 * reads back the placeholder held in concreteMenu, and the breadcrumb and scoreboard overrides
 * switch off interaction.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import logging.LogLevel

class BettingBannerMenu(context: Context) : InplayLateralSwitcher(context) {

    private var concreteMenu = LateralSwitcherPlaceholder(context, 0)

    /**
     * All three SwipeTopics slots are null, so no adjacent topics are offered.
     */
    override fun getAdjacentItems() : SwipeTopics {
        return SwipeTopics(null, null, null)
    }

    // Reads always return the concrete banner menu; the backing field only records the last assigned view.
    override var menu: LateralSwitcherView = concreteMenu
        get() = concreteMenu
        set(value) {
            field = value
            // Only a LateralSwitcherPlaceholder changes what reads return; any other view is
            // stored in the field, never read back, and logged as an error.
            if (value is LateralSwitcherPlaceholder) {
                concreteMenu = value
            } else {
                GlobalState.getLogger().log("A new BettingBannerMenu was not returned", LogLevel.ERROR)
            }
        }

    /**
     * All three parameters are ignored; the title loses its underline, the burger icon is hidden
     * and taps on the title container become no-ops.
     */
    override fun setupBreadcrumbs(menuStem: TopicStem, cardTitle: UnderlinedText, breadCrumbData: Array<String>) {
        cardTitle.hideUnderLine = true
        burgerIcon.visible = false
        cardTitleCont.tapHandler = { }
    }

    /**
     * menuStem is unused; only the scoreboard's interaction flag is cleared.
     */
    override fun disableScoreboardInteraction(menuStem: TopicStem, inplayScoreboard: ComponentView) {
        inplayScoreboard.userInteractionEnabled = false
    }

    override fun selectItemByTopic(activeItemTopic: String): Boolean {
        // Every "BB" occurrence is replaced, e.g. "BB123" becomes "RPB123".
        activeItemTopic.replace("BB", "RPB").let {strikeTopic ->

            val cpm = GlobalState.stemRegistry

            // When no stem matches the rewritten topic, nothing is selected or subscribed.
            cpm.findStem(strikeTopic)?.let { strikeStem ->

                if (strikeStem.stemData.getString(ComponentRegistry.inPlayFlagKey()) == "1") {
                    // The let result is a non-null Boolean, so the subscription is made only when
                    // the overview stem is not yet registered.
                    cpm.findStem("OVInPlay_${GlobalState.user.languageId}_${GlobalState.user.zoneId}")?.let {
                        super.selectItemByTopic(createOverviewTopic(strikeStem))
                    } ?: GlobalState.getMessageHandler().subscribe("OVInPlay_${GlobalState.user.languageId}_${GlobalState.user.zoneId}") {
                        super.selectItemByTopic(createOverviewTopic(strikeStem))
                    }
                } else {
                    openTopic(strikeStem)
                }
            }
        }
        // True is returned in every case, including when nothing was found or selection is still
        // waiting on a subscription.
        return true
    }

    /**
     * Builds the overview-plus-classification topic first, e.g. overview "12", classification "3",
     * language 1, zone 2 gives "OV12C3A_1_2".
     */
    private fun createOverviewTopic(stem: TopicStem): String {

        var result = ""
        val cph = stem.stemData

        if (cph.getString(ComponentRegistry.overviewIdKey()) != null) {
            if (cph.getString(ComponentRegistry.classificationIdKey()) != null) {
                result = "OV${cph.getString(ComponentRegistry.overviewIdKey())}C${cph.getString(ComponentRegistry.classificationIdKey())}A_${GlobalState.user.languageId}_${GlobalState.user.zoneId}"
            }
        }
        // This fallback runs only when the first topic has no registered stem; if any of its five
        // keys is missing, the earlier result is returned unchanged.
        if (GlobalState.stemRegistry.findStem(result) == null) {
            if (cph.getString(ComponentRegistry.firstIdPartKey()) != null) {
                if (cph.getString(ComponentRegistry.secondIdPartKey()) != null) {
                    if (cph.getString(ComponentRegistry.thirdIdPartKey()) != null) {
                        if (cph.getString(ComponentRegistry.fourthIdPartKey()) != null) {
                            if (cph.getString(ComponentRegistry.classificationIdKey()) != null) {
                                // Example: parts "1", "2", "3", "4" and classification "5" give
                                // "OV1234C5A_1_2".
                                result = "OV${cph.getString(ComponentRegistry.firstIdPartKey())}${cph.getString(ComponentRegistry.secondIdPartKey())}${cph.getString(ComponentRegistry.thirdIdPartKey())}${cph.getString(ComponentRegistry.fourthIdPartKey())}C${cph.getString(ComponentRegistry.classificationIdKey())}A_${GlobalState.user.languageId}_${GlobalState.user.zoneId}"
                            }
                        }
                    }
                }
            }
        }

        return result
    }

    // Subscribes to the stem's composite topic and opens the resulting stem once it arrives.
    private fun openTopic(stem: TopicStem) {
        val stemData = stem.stemData
        // A missing classification or id part returns early without subscribing.
        val classification = stemData.getString(ComponentRegistry.classificationIdKey()) ?: return
        val firstPart = stemData.getString(ComponentRegistry.firstIdPartKey()) ?: return
        val secondPart = stemData.getString(ComponentRegistry.secondIdPartKey()) ?: return
        val thirdPart = stemData.getString(ComponentRegistry.thirdIdPartKey()) ?: return
        val fourthPart = stemData.getString(ComponentRegistry.fourthIdPartKey()) ?: return
        // Example: classification "5" and parts "1" to "4" give "#AC#B5#C1#D2#E3#F4"; the callback
        // navigates only if a stem exists for the delivered topic.
        GlobalState.getMessageHandler().subscribe("#AC#B${classification}#C${firstPart}#D${secondPart}#E${thirdPart}#F${fourthPart}") { topic ->
            GlobalState.stemRegistry.findStem(topic)?.let { cph ->
                onNavigate(cph, null, topic)
            }
        }
    }
}
