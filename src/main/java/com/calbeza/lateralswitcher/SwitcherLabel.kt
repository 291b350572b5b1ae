package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.util.ModuleId
import logging.LogLevel

class SwitcherLabel(context: Context) : LateralSwitcher2(context) {

/**
 * Builds the display label for a fixture [stem]: a racing prefix for competition codes
 * containing `C102`/`C103`/`C104`, followed by the fixture's
 * [ComponentRegistry.AttributeKey.primaryNameKey] or, falling back,
 * [ComponentRegistry.AttributeKey.fixtureNameKey]. Returns an empty string when
 * [ComponentRegistry.AttributeKey.switcherFlagKey] equals `"1"`.
 *
 * @param stem The fixture [TopicStem] whose label should be assembled.
 * @return The label string for display in the switcher.
 */
private fun buildLabel(stem: TopicStem): String {
    val switcherFlag = stem.stemData?.getString(ComponentRegistry.AttributeKey.switcherFlagKey())
    // A flag of "1" yields an empty label before any other attribute is read.
    if (switcherFlag == "1") return ""

    // A missing code becomes "", which matches none of the checks below.
    val competitionCode = stem.stemData?.getString(ComponentRegistry.AttributeKey.competitionCodeKey()) ?: ""

    val competitionSymbol = when {
        // A substring test, so any code containing one of these values gets the prefix.
        competitionCode.contains("C102") || competitionCode.contains("C103") || competitionCode.contains("C104") ->
            SimpleView(context).run {
                unsubscribe("race", ModuleId.RacingSwitcher)
                // The prefix is this view's text, or "" when it is null.
                text?.plus("") ?: ""
            }

        else -> ""
    }

    // Primary name first, then the fixture name, then "".
    val competitionLabel = stem.stemData?.getString(ComponentRegistry.AttributeKey.primaryNameKey()) ?: stem.stemData?.getString(
        ComponentRegistry.AttributeKey.fixtureNameKey()
    ) ?: ""

    // The prefix and the name are joined with no separator.
    return "$competitionSymbol$competitionLabel"
}

/**
 * Returns the parts from the base switcher; when the parent stem's type is one of
 * `2`, `4`, `73`, `85` or `88`, the second part is replaced by the label of the first
 * great-grandchild whose child flag is `"1"` (or of [stem] itself when there is none).
 */
    override fun parseStemParts(stem: TopicStem): Array<String> {
        val data = super.parseStemParts(stem)

        val possibleModes = arrayOf("2", "4", "73", "85", "88")

        // A missing parent or type becomes "", which is not in the list, so the base parts are
        // returned unchanged.
        if (possibleModes.contains(stem.parent?.stemData?.getString(ComponentRegistry.AttributeKey.stemTypeKey()) ?: "")) {
            // Searches child, then grandchild, for the first great-grandchild whose child flag is
            // "1". Falls back to this stem.
            val parent = stem.getChildren().firstNotNullOfOrNull { child ->
                child.getChildren().firstNotNullOfOrNull { grandchild ->
                    grandchild.getChildren().filter { it.stemData?.getString(ComponentRegistry.AttributeKey.childFlagKey()) == "1" }.firstOrNull()
                }
            } ?: stem

            // With fewer than two parts, every existing entry gets the label and an error is
            // logged. An empty array stays empty.
            if (data.size >= 2) data[1] = buildLabel(parent)
            else  {
                data.fill(buildLabel(parent))
                GlobalState.logger.log("We do not have Data[1]", LogLevel.ERROR, mapOf("Stem" to stem.getTopic()))
            }
        }

        return data
    }

    /**
     * Creates the card stack used by the switcher, with no topics set.
     */
    override fun getAdjacentItems(): SwipeTopics = SwipeTopics(null, null, null)

    /**
     * Disables user interaction on the card-title container and scoreboard and triggers a
     * layout pass on the burger icon.
     */
    override fun onFirstAttach() {
        super.onFirstAttach()

        cardTitleCont.userInteractionEnabled = false
        // scoreBoard is nullable and is skipped when absent.
        scoreBoard?.userInteractionEnabled = false

        burgerIcon.onLayoutPass()
    }
}
