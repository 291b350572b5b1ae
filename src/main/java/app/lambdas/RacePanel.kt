/*
 * Builds a full-width vertical panel with a title, an underlined heading and a scrolling list of
 * RaceButton entries generated from the stem's children. The title comes from the first child.
 * Children that carry the heading key go to the heading view, and the data of every other child is
 * merged into one stem for a StemRenderer. The scroller and the renderer's sizing are set up in an
 * afterLayout callback, once the available area is known. As each button's SwitcherListener, the
 * panel forwards selections and page data to its RacingPageDelegate and restarts the heading's
 * underline animation on refresh.
 */
package app.lambdas

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemRenderer
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.racingswitcher.PageDelegate
import com.calbeza.racingswitcher.RacingPageDelegate
import com.calbeza.racingswitcher.SwitcherListener
import com.calbeza.racingswitcher.SwitcherPage
import com.calbeza.racingswitcher.UnderlinedHeadingView
import app.theme.ThemePresets

class RacePanel(context: Context, private val stem: TopicStem, private val improvedRacingEnabled: Boolean): LayoutView(context), PageDelegate, SwitcherListener {

    companion object Styles {
        private val heading by lazy { createHeadingStyle() }
        private val bold by lazy { createBoldStyle() }

        private const val PADDING = 20f

        private fun createHeadingStyle(): TextStyle = TextStyle(
            FontCache.DefaultBold(13f),
            ThemePresets.defaultAccent,
            Gravity.center
        )

        private fun createBoldStyle(): TextStyle = TextStyle(
            FontCache.DefaultBold(20f),
            ThemePresets.PresetWhite,
            Gravity.left
        )
    }

    var delegate: RacingPageDelegate? = null

    private val title = AutosizeTextView(context)
    private val raceHeading by lazy { UnderlinedHeadingView(context, improvedRacingEnabled) }

    private val scroller by lazy { ValidatedScrollView(context) }
    private val scrollableContent by lazy { LayoutView(context) }

    override fun onLayoutChildren() {
        // The stem must have at least one child, because index 0 is read on every layout; the
        // title is left unchanged when that child has no title.
        stem.children[0].stemData.getString(ComponentRegistry.AttributeKey.titleKey())?.let { text ->
            title.text = text
        }
    }

    override fun onFirstAttach() {
        // After each stack layout, the title is inset by 10 on each side: its width is the panel
        // width minus PADDING (20), and it starts at x = 10.
        layout = withAfterCallback(verticalStack(spacing = 10f)) {
            title.width = width - PADDING
            title.x = 10f
        }
        percentWidth = ScreenMetrics.fullWidth()
        title.textFormat = heading
        addChild(title)

        raceHeading.textFormat = bold

        // Created here but sized and given its child type inside the afterLayout callback below.
        val raceData = StemRenderer<RaceButton>(context)

        // The scroller is sized once the available area is known
        UiState.api.afterLayout(this) { area ->
            scrollableContent.layout = verticalStack()
            scroller.height = area.height
            scroller.percentWidth = ScreenMetrics.fullWidth()
            scrollableContent.percentWidth = ScreenMetrics.fullWidth()
            scrollableContent.height = area.height
            addChild(scroller)
            scroller.addChild(scrollableContent)
            raceData.childType = RaceButton::class
            raceData.layout = verticalStack()
            raceData.percentWidth = ScreenMetrics.fullWidth()
            raceData.height = area.height
            // Each generated button reports its taps to this panel.
            raceData.decorate = { race: RaceButton ->
                race.delegate = this@RacePanel
            }
            scrollableContent.addChild(raceHeading)
        }

        // Every child without the heading key has its data inserted into this one stem, and every
        // child with the key is passed to raceHeading.setStem.
        var raceHeadingData = TopicStem()
        for (item in stem.children) {
            if(item.stemData.getString(ComponentRegistry.AttributeKey.headingKey()) != null) {
                raceHeading.setStem(item)
            } else {
                raceHeadingData.insertData(item.stemData)
            }
        }
        raceData.setStem(raceHeadingData)
        scrollableContent.addChild(raceData)
    }

    override fun onChildrenUpdate() {
        // Fixed before the base update runs so the stack lays out with a 55-tall title.
        title.height = 55f
        super.onChildrenUpdate()
    }

    override fun onRefresh() {
        raceHeading.startUnderlineAnimation()
    }

    /**
     * Forwards the selection, then restarts the underline animation.
     */
    override fun onItemAdded(item: SwitcherPage) {
        delegate?.onItemSelected(item)
        onRefresh()
    }

    /**
     * Scrolls to show the highlighted entry: with area height 400, an item at y 380 and height 45
     * gives 425 > 400, so the offset becomes 400; y 0 gives 0; y 120 gives 130.
     */
    override fun onItemRemoved(item: SwitcherPage) {
        UiState.api.afterLayout { area ->
            val y = item.y
            if (item.height + y > area.height) {
                scroller.contentOffset.y = area.height
            } else if (item.y == 0f) {
                scroller.contentOffset.y = 0f
            } else {
                scroller.contentOffset.y = item.y + 10f
            }
        }
    }

    override fun onItemSelected(item: SwitcherPage) {
        delegate?.onItemSelected(item)
    }

    /**
     * Passes the page data straight to the delegate.
     */
    override fun onPageDataReceived(pageData: String) {
        delegate?.showPageData(pageData)
    }

}
