/*
 * Builds one child view per topic stem, picking the class from RacingViewRegistry2 by the stem's
 * style string and constructing it by reflection with (context, improvedRacingEnabled). Each child
 * gets this container as its delegate, so item selections and page data from children pass through
 * here to this container's own delegate. Width follows viewport changes through a UiState
 * observer. After the first layout, the first child is flagged as the first meeting when it is a
 * RacingSwitcherView2.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.full.primaryConstructor
import logfields.LogFieldFactory
import logging.LogLevel
import app.theme.ThemePresets

class RacingMarketContainer(context: Context, val improvedRacingEnabled: Boolean) :
    StemContainerView(context), PageHost, MeetingDelegate {

    override var delegate: PageDelegate? = null

    private fun applyWidthFromSize(metrics: ViewportMetrics) {
        setWidth(metrics.width)
    }

    /**
     * Reads children[0], so at least one child must exist when postLayout runs. Clearing
     * postLayout makes this run only once.
     */
    private fun applyFirstMeetingLayout() {
        val first = children[0]
        if (first is RacingSwitcherView2) {
            first.firstMeetingRaces = true
        }
        postLayout = null
    }

    override fun onFirstAttach() {
        layout = (
            verticalStack((if (improvedRacingEnabled) 0F else 35F), (if (improvedRacingEnabled) 0F else 15F), bottomMargin = (if (improvedRacingEnabled) 0F else 35F))
        )
        percentWidth = ScreenMetrics.percentWidth()
        // A new observer is registered each time this method runs.
        UiState.registerObserver { applyWidthFromSize(it) }
        postLayout = ::applyFirstMeetingLayout
        super.onFirstAttach()
    }

    override fun onItemSelected(item: SwitcherPage) {
        delegate?.onItemSelected(item)
    }

    override fun onPageDataReceived(pageData: String) {
        delegate?.onPageDataReceived(pageData)
    }

    /**
     * The registered class's primary constructor must take (Context, Boolean), and the instance
     * must also be a ComponentView for the cast below. With the improved flag on, a stem styled
     * "rg" yields no child and no log entry. An unknown style or a missing constructor is logged
     * and also yields no child.
     */
    override fun createChildInstance(stem: TopicStem): ComponentView? {
        val marketStyle: String? =
            stem.stemData.getString(ComponentRegistry.styleKey)

        val mType: KClass<out MeetingHost>? =
            RacingViewRegistry2.viewFactories[marketStyle]

        if (mType != null) {
            val construct: KFunction<MeetingHost>? =
                mType.primaryConstructor

            if (construct != null) {
                val v: MeetingHost? = construct.call(context, improvedRacingEnabled)

                if (v != null) {
                    v.delegate = this
                    v.percentWidth = ScreenMetrics.percentWidth()

                    val view = v as ComponentView
                    if (improvedRacingEnabled) {
                        view.backgroundColor =
                            ThemePresets.PresetMint1
                        if (marketStyle == "rg") {
                            return null
                        }
                    }
                    return view
                }
            }
        }
        // Logs the style, or an empty string if the stem has none.
        GlobalState.AppLogger.logger.log(
            "Market not found",
            LogLevel.ERROR,
            LogFieldFactory.field("Style", stem.stemData.getString(ComponentRegistry.styleKey) ?: "")
        )
        return null
    }
}
