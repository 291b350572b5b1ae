/*
 * Shows a row with a "next off" label and a stem-bound next-race text, and turns taps on the row
 * into a page-data callback for the delegate. The stem is read on tap: its page-data string, if
 * present, goes through onPageDataReceived to the delegate. The layout, height, text styles and
 * the bottom separator all switch on improvedRacingEnabled, and the separator is drawn only when
 * that flag is off. The child views are created lazily and are added and sized once, in
 * onFirstAttach.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.horizontalFill

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class NextRaceRow(context: Context, val improvedRacingEnabled: Boolean) : LayoutView(context), PageHost, MeetingDelegate {

    override var delegate: PageDelegate? = null

    /**
     * Removes this row as a delegate of the old stem before adding it to the new one, so it never
     * listens to two stems at once. A null on either side skips that step.
     */
    override var stem: TopicStem? = null
        set(value) {
            val oldStem = field
            oldStem?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    /**
     * Lazy, so the child views are only built on first access, which normally happens in
     * onFirstAttach.
     */
    private val nextOffLabel : Lazy<SimpleView> = lazy { createNextOffLabel(context) }

    private val nextOff : SimpleView by nextOffLabel

    private val nextRaceView : Lazy<StemTextView> = lazy { createNextRaceView(context) }

    val nextRace : StemTextView by nextRaceView

    private fun createNextOffLabel(context: Context): SimpleView {
        return SimpleView(context)
    }

    private fun createNextRaceView(context: Context): StemTextView {
        return StemTextView(context)
    }

    /**
     * Does nothing if there is no stem or the stem has no page-data entry; otherwise it forwards
     * the string.
     */
    private fun handleTapAction(tap: Tap) {
        stem?.stemData
            ?.getString(ComponentRegistry.pageDataKey)
            ?.let(::onPageDataReceived)
    }

    /**
     * Horizontal fill spacing 5, or 10 with a bottom margin of 15 when the improved flag is off.
     */
    override fun onFirstAttach() {
        layout =
            if (improvedRacingEnabled) {
                horizontalFill(5F)
            } else {
                horizontalFill(10F, bottomMargin = 15F)
            }

        percentWidth = ScreenMetrics.percentWidth()
        height =
            if (improvedRacingEnabled) {
                50F
            } else {
                45F
            }

        markTransparent()
        setClipsToBounds(false)

        nextOff.unsubscribe("nextoff", ModuleId.RacingSwitcher)
        nextOff.autosizeToTextWidth = true
        nextOff.textFormat = nextOffFormat
        addChild(nextOff)

        // The stem is copied to nextRace only here. A stem assigned to this row later is not
        // passed on by the stem setter.
        nextRace.stem = stem
        nextRace.autosizeToTextWidth = true
        nextRace.textFormat = nextRaceFormat
        addChild(nextRace)

        tapHandler = ::handleTapAction

        // Runs after the row height (50 or 45) is set, so both children match the row's full
        // height.
        nextOff.height = height
        nextRace.height = height
    }

    override fun onStemDetached() {

    }

    val nextOffFormat: TextStyle
        get() = if (improvedRacingEnabled) {
            TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetTaupe0, Gravity.left)
        } else {
            TextStyle(FontCache.Default(15f), ThemePresets.PresetWhite, Gravity.left)
        }

    val nextRaceFormat: TextStyle
        get() = if (improvedRacingEnabled) {
            TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetCoral2, Gravity.left)
        } else {
            TextStyle(FontCache.Default(15f), ThemePresets.PresetSilver0, Gravity.left)
        }

    /**
     * An unchanged height returns early. Otherwise graphics are invalidated, because the separator
     * position depends on height.
     */
    override var height: Float
        get() = super.height
        set(height) {
        if (super.height == height) return
        super.height = height
        markGraphicsInvalidated()
    }

    override fun updateFrame() {
        super.updateFrame()
        // The separator is 1 unit tall along the bottom edge; for example, with height 45 it spans
        // y 44 to 45 across the full width.
        separatorRect.setScaledBounds(0F, height - 1F, width, 1F)
    }

    private val separatorRect = ScaledRect()
    /**
     * White at 10% opacity.
     */
    private val separatorColor = Color2(0xFFFFFF, 0.1f)

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        if(!improvedRacingEnabled) graphics.fillRect(separatorRect, separatorColor)
    }

    override fun onItemSelected(item: SwitcherPage) {

    }

    /**
     * Page data is dropped when no delegate is set.
     */
    override fun onPageDataReceived(pageData: String) {
        delegate?.onPageDataReceived(pageData)
    }

    /** Subscribes to the tapped next race's topic and, once it answers, opens that race's page. */
    fun updateTopic(topic: String) {
        // The callback looks up the answering stem in the global store; if no stem or no page data
        // is found, nothing is opened.
        GlobalState.getMessageHandler().subscribe(topic) { subscribed ->
            GlobalState.store.findStem(subscribed)?.stemData?.getString(ComponentRegistry.pageDataKey)?.let(::onPageDataReceived)
        }
    }
}
