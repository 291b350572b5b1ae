/*
 * Row showing a title with an optional flag icon to its left. Layout reserves space for the icon
 * whenever a flag code is set. Each layout pass sets the title and fetches the SVG icon once per
 * code, adding it as a free-floating child when it arrives.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.SvgView

class FlagItemView(context: Context) : ComponentView(context) {

    private val titleLabel: AutosizeTextView = AutosizeTextView(context)
    private var iconView: ComponentView? = null
    /**
     * Last code a download was started for; it stops repeated layout passes from fetching the same
     * icon again.
     */
    private var requestedFlagCode: String? = null

    var title: String = ""

    private val iconSize = 12f
    private val iconGap = 6f

    var flagCode: String? = null

    override fun onFirstAttach() {
        height = 18f
        percentWidth = ScreenMetrics.fullPercent()
        titleLabel.height = 18f
        titleLabel.percentWidth = ScreenMetrics.fullPercent()
        addChild(titleLabel)
    }

    override fun onChildrenUpdate() {
        val hasIcon = !flagCode.isNullOrEmpty()
        // With a code, the title shifts right by 12 + 6 = 18 and loses 18 of its width; without
        // one, it fills the row.
        val iconReservedWidth = if (hasIcon) iconSize + iconGap else 0f

        titleLabel.apply {
            x = iconReservedWidth
            width = this@FlagItemView.width - iconReservedWidth
        }

    }

    override fun onLayoutChildren() {
        titleLabel.text = title

        //we have to load a flag icon
        flagCode?.let {
            if (it.isNotEmpty() && it != requestedFlagCode) {
                requestedFlagCode = it
                SvgView.fromUrl(context, "${GlobalState.getBaseUrl()}/home/images/Home/imgs/V9FlagIcons/$it") { icon ->
                    if (icon == null) {
                        // Cleared on failure only if no newer code has replaced it, so a later
                        // pass retries.
                        if (requestedFlagCode == it) requestedFlagCode = null
                        return@fromUrl
                    }

                    // Excluded from layout so it overlays the reserved gap instead of pushing the
                    // title aside.
                    icon.includeInLayout = false
                    icon.width = iconSize
                    icon.height = iconSize
                    ComponentView.alignment.centerVertically(this, icon)
                    addChild(icon)
                    iconView = icon
                }
            }
        }
    }

    fun applyNormalFormat() {
        titleLabel.textFormat = LateralSwitcherItem3.leftBoldTextStyle
    }

    fun applySelectedFormat() {
        titleLabel.textFormat = LateralSwitcherItem3.leftTextStyle
    }

}
