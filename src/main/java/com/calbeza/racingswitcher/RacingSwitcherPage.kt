/*
 * Builds a full-width vertical page headed by an auto-sizing title taken from the stem, followed
 * by one component for each visible child stem. RacingViewRegistry chooses each component by node
 * type, and each one gets this page as its delegate. That lets selection and page-data events pass
 * through this page to the optional RacingPageDelegate.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.withAfterCallback
import kotlin.reflect.full.primaryConstructor
import logging.LogLevel
import app.theme.ThemePresets

/**
 * Container page with a header title taken from its stem, followed by the components
 * created for its child stems.
 */
class RacingSwitcherPage(
    context: Context,
    val improvedRacingEnabled: Boolean
) : StemContainerView(context), PageDelegate {

    /**
     * Receives the forwarded events; while it is null they are dropped.
     */
    var delegate: RacingPageDelegate? = null

    /**
     * Subtracted from the page width to size the header, so a 400-wide page gives a 380-wide
     * header.
     */
    private var rightInset = 20f

    private val headerText = AutosizeTextView(context)

    override fun onLayoutChildren() {
        // Runs on each child layout, so the header follows the current stem; a missing stem or
        // title sets the text to null.
        headerText.text = stem?.stemData?.getString(ComponentRegistry.titleKey())
    }

    override fun onFirstAttach() {
        // The after-callback runs layoutHeader once the stack is laid out, so the header width
        // uses the page's width at that point.
        layout = verticalStack(0f, 0f, 0f, 10f).withAfterCallback {
            layoutHeader()
        }
        percentWidth = ScreenMetrics.fullWidthPercent()
        headerText.height = 55f
        headerText.textFormat = RacingSwitcherPage.textFormat
        addChild(headerText)
        super.onFirstAttach()
    }

    private fun layoutHeader() {
        headerText.width = width - rightInset
        headerText.x = 10f
    }

    override fun onItemSelected(item: SwitcherPage) {
        this.delegate?.onItemSelected(item)
    }

    override fun onPageDataReceived(pageData: String) {
        this.delegate?.showPageData(pageData)
    }

    /** Create the component for the given stem by looking up its node type in RacingViewRegistry. */
    override fun createChildInstance(stem: TopicStem): ComponentView? {
        // Hidden stems get no component
        val hidden = stem.stemData.getString(ComponentRegistry.hiddenKey()) == "1"
        if (hidden) return null

        val nodeType = stem.stemData.getString(ComponentRegistry.nodeTypeKey())
        val childType = nodeType?.let { RacingViewRegistry.viewTypes[it] }
        // The component is built by calling its primary constructor with the context and
        // improvedRacingEnabled. An unknown or absent node type is logged as an error, and no
        // component is made.
        val child = childType?.primaryConstructor?.call(context, improvedRacingEnabled) ?: run {

            GlobalState.getLogger().log(
                "MarketGroup not found for SY Code", LogLevel.ERROR,
                mapOf("Node data" to "")
            )
            return null
        }

        // Sends the child's events back through onItemSelected and onPageDataReceived.
        child.delegate = this
        child.percentWidth = ScreenMetrics.fullWidthPercent()
        return child as ComponentView
    }

    companion object {
        /** Header text format shared by all instances, created on first use. */
        val textFormat: TextStyle by lazy {
            TextStyle(FontCache.DefaultBold(13f), ThemePresets.PresetWhite, Gravity.center)
        }
    }
}
