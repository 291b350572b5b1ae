/*
 * Shows one autosizing text label inside a breadcrumb view, taking its text from breadCrumbText
 * or, when that is empty, from the stem's name entry. onFirstAttach builds the stacked layout,
 * adds the label and registers for viewport updates, each of which caps the label width through
 * resizeLabel. onLayoutChildren consumes the labelChanged and stemChanged flags, clearing each
 * before acting, so a change is applied once per set.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

class BreadCrumbLabelView(context: Context) : BreadCrumbView(context) {

    private val label = AutosizeTextView(context)

    companion object {

        fun resizeLabel(view: BreadCrumbLabelView, metrics: ViewportMetrics) {
            applyMaxWidth(view, metrics)
        }

        private fun applyMaxWidth(view: BreadCrumbLabelView, metrics: ViewportMetrics) {
            // The width cap is the viewport width minus 60, less another 45 when the session's
            // CardShareEnabled value is exactly "1"; a width of 400 gives 340, or 295 with card
            // share on, and a null session counts as off.
            var maxWidth: Float = (metrics.width - 60).toFloat()
            val cardShareOn = GlobalState.session?.getValue(ConfigKey.CardShareEnabled) == "1"
            if (cardShareOn) {
                maxWidth -= 45f
            }
            view.label.maxWidth = maxWidth
        }
    }

    override fun onLayoutChildren() {

        val currentStem = stem

        if (labelChanged)
        {
            labelChanged = false;

            // breadCrumbText wins whenever it is non-empty; otherwise the stem name is used, and a
            // null or empty name leaves the previous label text in place.
            if (breadCrumbText != "") {
                label.text = breadCrumbText
            } else if (currentStem != null) {
                val topicName = currentStem.stemData
                if (topicName.getString(ComponentRegistry.getNameKey()) != null && topicName.getString(ComponentRegistry.getNameKey()) != "") {
                    label.text = currentStem.stemData.getString(ComponentRegistry.getNameKey())
                }
            }

        }

        if (stemChanged) {

            // The flag is cleared before the child update and invalidation so this layout pass
            // does not repeat them.
            stemChanged = false;
            requestChildUpdate();
            onInvalidated();

        }
    }

    override fun onFirstAttach() {

        // Registers before building the layout, so every later viewport change re-caps the label
        // width.
        UiState.registerObserver(this) { metrics -> resizeLabel(this, metrics) };
        layout = verticalStack(0f, 0f, 0f, 0f)
        setPercentWidth(ScreenMetrics.getPercentWidth());

        label.textFormat = labelStyle
        label.setHeight(45f);
        label.autosizeToTextWidth = true

        setHeight(45f);
        addChild(label);
    }
}
