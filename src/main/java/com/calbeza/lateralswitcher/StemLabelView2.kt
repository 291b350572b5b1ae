/*
 * Shows a bold, autosized label for the attached stem, with its width tied to the viewport through
 * a UiState observer that is registered on first attach and removed on detach. Setting a stem sets
 * labelChanged and requests a child update. The next onLayoutChildren then takes the text either
 * from the stem's own label field or from its grandparent's header info.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

open class StemLabelView2(context: Context) : AutosizeTextView(context), StemObserver{
    companion object {
        fun onLayoutWidth(view: StemLabelView2, it: ViewportMetrics) {
            // The width is the viewport width minus 60, and 45 less again when card sharing is
            // "1": a 400-wide viewport gives 340, or 295 with sharing.
            val totalWidth = it.width - 60
            val session = GlobalState.session
            // Leave room for the share button when card sharing is enabled
            (if (session?.getConfigValue(ConfigKey.CardShareEnabled) == "1") {
                totalWidth - 45f
            } else{
                totalWidth
            }).let { view.width = it }
        }
    }
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            field = value
            value?.let { it.addDelegate(this);labelChanged = true;requestChildUpdate() }
        }

    override fun detachStem() {
        UiState.unregisterObserver(this)
        super<StemObserver>.detachStem()
    }

    open var labelChanged = false

    override fun onFirstAttach() {
        UiState.registerObserver(this) { onLayoutWidth(this, it) }
        textFormat = TextStyle(FontCache.getBold(13f), textColor, Gravity.left)
        super.onFirstAttach()
    }

    override fun onStemDetached() {}

    override fun onLayoutChildren() {
        if (labelChanged) {
            labelChanged = false
            // While nothing is shown yet, a non-empty labelText wins; otherwise, and on every
            // later change, the header info is used. A missing labelText yields an empty string,
            // because null differs from "".
            text = if (text == "") {
                if (stem?.stemData?.getString(ComponentRegistry.labelText) != "") {
                    stem?.stemData?.getString(ComponentRegistry.labelText) ?: ""
                } else{
                    readLabelFromStem()
                }
            } else {
                readLabelFromStem()
            }
        }
        super.onLayoutChildren()
    }

    private fun readLabelFromStem(): String {
        val currentStem = stem
        val eventName =
            currentStem?.parent?.parent?.stemData?.getString(ComponentRegistry.headerInfo)
        // Takes the second "¬"-separated field and the first comma piece of it, so "A¬B,C" yields
        // "B"; with fewer fields or no grandparent the label is empty.
        val marketName = eventName?.split("¬")?.getOrNull(1)
        val marketLabel = marketName?.split(",")?.get(0)
        return marketLabel ?: ""
    }

    private val textColor = Color2(0.371f, 0.349f, 1.0f, 1.0f)
}
