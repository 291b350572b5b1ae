/*
 * A view bound to a stem that shows a text label, with a badge image in front of it when one
 * applies, inside a container centred in the view. Assigning a stem registers the view as its
 * delegate and flags the label for a refresh. onLayoutChildren then fills the label from the
 * stem's label text or from the page id in the grandparent's data. onFirstAttach builds the layout
 * once: it picks a badge by searching pageData (or the stem's badge info) for marker substrings,
 * styles the label and adds the children. The centring observer it registers is removed again in
 * detachStem.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.ComponentView

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.withAfterOnce

class BadgeLabelView(context: Context) : StemView(context) {
    /**
     * Used only as the label colour when no badge marker matches.
     */
    private val placeholderColor = Color2(0.371f, 0.349f, 1.0f, 1.0f)
    private val labelView = AutosizeTextView(context)
    private val badgeView = BitmapImageView(context)
    /**
     * Holds the badge (when one is chosen) and the label, stacked vertically.
     */
    private var container = LayoutView(context)
    /**
     * Searched first for badge markers in onFirstAttach; when empty, the stem's badge info is
     * searched instead.
     */
    var pageData: String = ""
    /**
     * Set by the stem setter and cleared by onLayoutChildren, so the label is refilled once per
     * stem assignment.
     */
    var labelChanged = false

    /**
     * Writes straight through to the label; the no-badge branch of onFirstAttach applies it again.
     */
    var text: String = ""
        set(value) {
            labelView.text = value
            field = value
        }

    override var stem: TopicStem? = null
        set(value) {
            // Leaving the old stem first keeps the view from being notified by two stems;
            // assigning null only unregisters and requests no refresh.
            field?.removeDelegate(this)
            field = value
            if (value != null) {
                value.addDelegate(this)
                labelChanged = true
                requestChildUpdate()
            }
        }

    // The page id is the part of the grandparent's data after the first '¬', up to the first ','.
    private fun extractPageData() : String? {
        // Any missing ancestor, data or key ends the safe-call chain in null, so the method
        // returns null.
        val rawData = stem?.parent?.parent?.stemData?.getString(ComponentRegistry.pageInfo)
        val result = rawData?.split("\u00ac")
        // Example: "abc¬123,x" splits into ["abc", "123,x"] and gives "123"; text without '¬'
        // gives null.
        if(result != null && result.size > 1) {
            return result[1].split(",")[0]
        } else {
            return null
        }
    }

    override fun detachStem() {
        // Removes the observer registered in onFirstAttach before the base class detaches.
        UiState.unregisterObserver(this)
        super.detachStem()
    }

    override fun onLayoutChildren() {
        if(labelChanged) {
            labelChanged = false
            // Stem label text is used only while the label is empty; a null labelText also passes
            // the check and sets an empty label, and either way page data is then skipped.
            if(labelView.text == "") {
                if(stem?.stemData?.getString(ComponentRegistry.labelText) != "") {
                    labelView.text = stem?.stemData?.getString(ComponentRegistry.labelText) ?: ""
                    return
                }
            }
            // A null page id leaves the label as it is.
            val lText = extractPageData()
            if(lText != null) {
                labelView.text = lText
            }
        }
    }

    override fun onFirstAttach() {
        height = 55f
        container.height = 55f
        // Stacks the children vertically with a 13-unit top margin.
        container.layout = withAfterOnce(
            verticalStack(topMargin = 13f)) {
            width = container.width
        }

        // Recentres the container whenever the observer fires; unregistered in detachStem.
        UiState.registerObserver(this) {
            ComponentView.alignment.centerHorizontally(this, container)
            ComponentView.alignment.centerVertically(this, container)
        }

        var lText = pageData
        if(lText.isEmpty()) {
            lText = stem?.stemData?.getString(ComponentRegistry.badgeInfo) ?: ""
        }
        // Markers are checked in order and the first match wins, so text holding several markers
        // gets the earliest badge.
        if(lText.contains("#I^16#")) {
            badgeView.name = "lateralswitcher/EurosBadge.png"
            badgeView.resize(25f,22f)
            container.addChild(badgeView)

            labelView.paddingLeft = 7f
            // Uppercases whatever the label holds at this point; the text property itself is not
            // changed.
            labelView.text = labelView.text?.uppercase()
            labelView.textFormat = TextStyle(font = FontCache.DefaultBold(13f), ThemePresets.PresetWhite,alignment = Gravity.center)

        } else if(lText.contains("#I^17#")) {
            badgeView.name = "lateralswitcher/CopaBadge.png"
            badgeView.resize(25f, 22f)
            container.addChild(badgeView)

            labelView.paddingLeft = 7f
            labelView.text = labelView.text?.uppercase()
            labelView.textFormat = TextStyle(font = FontCache.DefaultBold(13f), ThemePresets.PresetWhite,alignment = Gravity.center)

        } else if(lText.contains("#I^18#")) {
            badgeView.name = "lateralswitcher/UEFAChampLeagueIcon-1.png"
            badgeView.resize(20f, 20f)
            container.addChild(badgeView)

            labelView.paddingLeft = 6f
            labelView.text = labelView.text?.uppercase()
            labelView.textFormat = TextStyle(font = FontCache.DefaultBold(13f), ThemePresets.PresetWhite,alignment = Gravity.center)

        } else if(lText.contains("#I^20#")) {
            badgeView.name = "lateralswitcher/FIFAcwc.png"
            badgeView.resize(23f, 23f)
            container.addChild(badgeView)

            labelView.paddingLeft = 6f
            labelView.text = labelView.text?.uppercase()
            labelView.textFormat = TextStyle(font = FontCache.DefaultBold(13f), ThemePresets.PresetWhite,alignment = Gravity.center)

        } else {
            // With no marker there is no badge, and the label goes back to text in the placeholder
            // colour.
            labelView.textFormat = TextStyle(font = FontCache.DefaultBold(13f), placeholderColor, alignment = Gravity.center)
            labelView.text = text
        }
        labelView.autosizeToTextWidth = true
        labelView.height = 25f
        labelView.includeInLayout = true
        // The label is added after the badge, so in the vertical stack it sits below it.
        container.addChild(labelView)
        addChild(container)
    }

    // The label always stays at x = 0.
    override fun setX(x: Float) {
        super.setX(0f)
    }
}
