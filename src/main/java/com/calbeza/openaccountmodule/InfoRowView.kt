/*
 * Builds a form row from the stem's data. The row holds three children: a horizontal label row
 * with an optional title and an optional info icon, a details container, and a vertical stack of
 * up to two value lines. onFirstAttach creates these three children in order, and the addChild
 * override relies on that count to send any later children into the details container. Tapping the
 * icon opens a popup built from the stem's title and info text. onReset releases the container and
 * icon references, and after that any routed children are dropped.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.view.ViewGroup
import com.calbeza.formlib.ConditionalFormField
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.SubviewHost
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.validation.NestLeveler
import app.theme.ThemePresets

class InfoRowView(context: Context) : ConditionalFormField(context) {

    companion object {

        /**
         * Heavy 18-point, white, left-aligned style for the title in the label row.
         */
        val labelFormat: TextStyle = TextStyle(FontCache.DefaultHeavy(18.0f), ThemePresets.PresetWhite, Gravity.left)

        /**
         * Regular 12-point, left-aligned style shared by both value lines.
         */
        val valueFormat: TextStyle = TextStyle(FontCache.Default(12.0f), ThemePresets.PresetDeepNavy0, Gravity.left)
    }

    /**
     * Host of the info icon. It is set only when the icon is shown and is cleared in onReset.
     */
    private var infoIcon: LayoutView? = null
    /**
     * Target for every child after the first three. While it is null, such children are not added
     * anywhere.
     */
    private var subviewContainer: LayoutView? = null

    override fun onFirstAttach() {
        // The icon appears only when the stored flag is exactly "1". A missing stem or value
        // counts as no icon.
        val showInfoIcon: Boolean = stem?.stemData?.getString(ComponentRegistry.infoIconKey()) == "1"
        // A missing title becomes empty, which skips the title text below.
        val title: String = stem?.stemData?.getString(ComponentRegistry.titleKey()) ?: ""
        layout = verticalStack(bottomMargin = 24.0f)
        percentWidth = ScreenMetrics.fullWidth

        // Label row
        val safeCaroHost = LayoutView(context)
        safeCaroHost.layout = horizontalFill(10.0f, bottomMargin = 20.0f)
        safeCaroHost.percentWidth = ScreenMetrics.fullWidth
        // The label row becomes the first child of this view.
        addChild(safeCaroHost)
        if (title.isNotEmpty()) {
            val titleText = AutosizeTextView(context)
            titleText.text = title
            titleText.textFormat = labelFormat
            titleText.autosizeToTextWidth = true
            titleText.height = 24.0f
            safeCaroHost.addChild(titleText)
        }
        if (showInfoIcon) {
            val icon = BitmapImageView(context)
            icon.name = "openaccountmodule/InfoIcon.png"
            val iconHost = LayoutView(context)
            infoIcon = iconHost
            iconHost.layout = verticalStack()
            iconHost.width = 19.0f
            safeCaroHost.addChild(iconHost)
            icon.height = 19.0f
            icon.width = 19.0f
            icon.resize(icon.height, icon.width)
            iconHost.addChild(icon)
            // Tapping anywhere in the 19-point-wide host opens the info popup.
            iconHost.tapHandler = { showInfoDialog() }
        }

        // Details container
        val detailsContainer = LayoutView(context)
        // The field is assigned before the container is added, so the reference is ready when it
        // becomes the second child. The value stack added next becomes the third child, and
        // anything added after that is routed here.
        subviewContainer = detailsContainer
        subviewContainer!!.percentWidth = ScreenMetrics.fullWidth
        subviewContainer!!.layout = verticalStack()
        addChild(detailsContainer)

        // Value rows
        val valueStack = LayoutView(context)
        valueStack.layout = verticalStack(topMargin = 15.0f)
        valueStack.percentWidth = ScreenMetrics.fullWidth
        addChild(valueStack)
        val infoRow : String? = (stem?.stemData?.getString(ComponentRegistry.primaryTextKey()))
        if (infoRow != null) {
            val row4 = SingleLineTextView(context)
            row4.text = infoRow.replace("\u001f", ";").replace("\u001e", "|").replace("\u00ac", "\n")
            row4.textFormat = valueFormat
            row4.percentWidth = ScreenMetrics.fullWidth
            row4.autosizeToTextHeight = true
            valueStack.addChild(row4)
        }
        val infoRow5 : String? = (stem?.stemData?.getString(ComponentRegistry.secondaryTextKey()))
        // The secondary line uses the same decoding. Either line is left out when its key has no
        // value.
        if (infoRow5 != null) {
            val row5 = SingleLineTextView(context)
            row5.text = infoRow5.replace("\u001f", ";").replace("\u001e", "|").replace("\u00ac", "\n")
            row5.textFormat = valueFormat
            row5.percentWidth = ScreenMetrics.fullWidth
            row5.autosizeToTextHeight = true
            valueStack.addChild(row5)
        }
    }

    override fun onReset() {
        // Each child of the details container gets onLayoutPass before the container reference is
        // dropped.
        subviewContainer?.subviews?.forEach { it.onLayoutPass() }
        subviewContainer = null
        infoIcon = null
    }

    // The first three children belong to this view; later ones go into the details container
    override fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        // When the container is null, the child is dropped without any error.
        if (subviews.size < 3) {
            super.addChild(child)
        } else {
            subviewContainer?.addChild(child)
        }
    }

    private fun showInfoDialog() {
        // No popup is shown unless both the title and the info text are present.
        val title = (stem?.stemData?.getString(ComponentRegistry.titleKey())) ?: return
        val cb = (stem?.stemData?.getString(ComponentRegistry.infoTextKey())) ?: return
        val bodyText = cb.replace("\u00ac", "\n")
        val popup = InfoPopupView(context)
        popup.heading.text = title
        popup.body.text = bodyText
        // The popup is attached with OpenAccountView2.instance as its root.
        PopupManager.addPopup(popup, sentRoot = OpenAccountView2.instance)
    }
}
