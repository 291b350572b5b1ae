/*
 * A one-line fixture label bound to a stem. Assigning a stem re-registers the view as delegate and
 * requests a child update; onFirstAttach sets the text and secondary format, and onLayoutChildren
 * later shortens the text. On the first onChildrenUpdate the view derives a scale factor from the
 * available width and its text width and sizes itself to match. subscribeToUpdates repeats the
 * width step later, reusing the stored factor.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

/**
 * A text view showing the stem's fixture text, with "vs" shortened to "v".
 */
class VersusLabelView(context: Context) : AutosizeTextView(context), StemObserver {
    private var stemChanged = false

    private var stemData: TopicStem? = null
    override var stem: TopicStem?
        get() {
            return stemData
        }
        set(newValue) {
            // Unregisters from the old stem before switching; unlike the badge view, a refresh is
            // requested even when the new stem is null.
            stemData?.removeDelegate(this)
            stemData = newValue
            newValue?.addDelegate(this)
            stemChanged = true
            requestChildUpdate()
        }

    override fun detachStem() {
        stem?.removeDelegate(this)
        // Going through the setter calls removeDelegate a second time and requests a refresh.
        stem = null
    }

    override fun onStemDetached() {

    }

    override fun onLayoutChildren() {
        super.onLayoutChildren()
        val stem = this.stem ?: return
        val value = stem.stemData.getString(ComponentRegistry.fixtureText) ?: return
        // Every "vs" is replaced, including ones inside words; text without "vs" keeps its earlier
        // value.
        if(value.contains("vs")) {
            text = value.replace("vs", "v")
        }
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        userInteractionEnabled = false

        // Without a stem or fixture text, height, autosizing and format stay unset.
        val uStem = stem ?: return
        val text = uStem.stemData.getString(ComponentRegistry.fixtureText) ?: return

        height = 40f
        autosizeToTextWidth = true
        this.text = text
        textFormat = secondaryFormat
    }

    /**
     * Zero means no user scale, so idealScaleFactor is used; widthRatio is the share of available
     * width taken, and minScaleFactor is the lower bound on the computed factor.
     */
    private var userScale = 0f
    internal var idealScaleFactor = 1f
    private var widthRatio = 0.9f
    private val minScaleFactor = 0
    private var scaleApplied = false

    override fun onStemUpdated(stem: TopicStem, updatedAttributes: AttributeBlock) {
        super.onStemUpdated(stem, updatedAttributes)
    }

    fun applyPrimaryFormat() {
        textFormat = primaryFormat
    }

    fun subscribeToUpdates() {
        // Runs later through the validator and reuses the stored idealScaleFactor instead of
        // measuring the text again.
        GlobalState.validator.postCallback {
            val availableWidth = Ref.FloatRef()
            UiState.registerObserver {
                availableWidth.element = it.width - 25
            }
            // Example: available 375 and factor 0.5 give width 375 × 0.9 / 0.5 = 675.
            val scaleFactor = if (userScale == 0f) idealScaleFactor else userScale
            width = (availableWidth.element * widthRatio) * 1 / scaleFactor
        }
    }

    override fun onStemInserted(parentStem: TopicStem, stemInserted: TopicStem) {
        super.onStemInserted(parentStem, stemInserted)
    }

    override fun onStemRemoved(stemRemoved: TopicStem) {
        super.onStemRemoved(stemRemoved)
    }

    override fun onChildrenUpdate() {
        if(!scaleApplied) {
            // The FloatRef starts at 0 and holds only what the observer has written by the time
            // the next line runs.
            val availableWidth = Ref.FloatRef()
            UiState.registerObserver {
                availableWidth.element = it.width - 25
            }
            // Example: 375 available gives 337.5; with text width 675 the ratio is 0.5, so the
            // width becomes 675. Text narrower than 337.5 is capped at factor 1, giving width
            // 337.5.
            idealScaleFactor =
                    max(minScaleFactor.toFloat(), min(1.0f, (availableWidth.element * widthRatio) / getTextStyle().width.toFloat()))
            val scaleFactor = if (userScale != 0f) userScale else idealScaleFactor
            width = (availableWidth.element * widthRatio) * 1 / scaleFactor
            // Scaling happens only once, so later text changes do not rescale here.
            scaleApplied = true
        }
    }

    private companion object {
        /**
         * Regular 22-point left-aligned text set on first attach; applyPrimaryFormat switches to
         * the bold 22-point white style.
         */
        val secondaryFormat: TextStyle = TextStyle(font = FontCache.Default(22f), Color2(0xFFFFFF, 0.75f), alignment = Gravity.left)
        val primaryFormat: TextStyle = TextStyle(font = FontCache.DefaultBold(22f), ThemePresets.PresetWhite, alignment = Gravity.left)
    }
}
