/*
 * A LateralSwitcher2 used as a static header card. It has no adjacent items, selection by topic
 * always succeeds, and its title row is built once on first attach. bindOffersHeader fills the
 * label, breadcrumb, colors and optional icon, taking them from OffersHeaders when present and
 * otherwise from a "breadcrumb|title" topic string. setY and getCardY both use headerOffset.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.cardstack.SwipeTopics
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.UiState

class LateralHeaderCard(context: Context) : LateralSwitcher2(context) {

    /**
     * All three entries are null, so there is nothing to swipe to.
     */
    override fun getAdjacentItems(): SwipeTopics = SwipeTopics(null, null, null)

    private val contentLayout = LayoutView(context)
    private val iconContainer = ComponentView(context)
    private var _topColor = ThemePresets.PresetCobalt0
    private var _bottomColor = ThemePresets.PresetCobalt0

    override fun onFirstAttach() {
        super.onFirstAttach()

        // The title container and scoreboard do not take touches.
        this.cardTitleCont.userInteractionEnabled = false
        this.scoreBoard?.userInteractionEnabled = false

        attachCrossLayer()

        contentLayout.layout = horizontalFill(10.0f)

        // The label and the row are both 38 tall, matching the header height used in
        // bindOffersHeader.
        val label = StemLabelBase(context).apply {
            height = 38.0f
        }

        contentLayout.height = 38f

        // Keep the title row as wide as the viewport
        UiState.registerObserver(this) {
            contentLayout.width = it.width
        }

        this.cardTitleCont.addChild(contentLayout)
        contentLayout.addChild(label)
        label.hideUnderLine = true
        burgerIcon.visible = false
        label.applyNormalFormat()
        // bindOffersHeader later finds this label through activeItemInstance.
        activeItemInstance = label

        // Index 0 places the icon before the label in the horizontal fill, with 10 spacing between
        // them.
        contentLayout.insertChild(iconContainer, 0)
    }

    override fun bindOffersHeader(activeItemTopic: String, offersHeaders: OffersHeaders?): Boolean {
        // If the active item is not a StemLabelBase, nothing is bound, but the method still
        // returns true.
        val label = activeItemInstance as? StemLabelBase
        if (label != null) {
            header.includeInLayout = false
            header.height = 38.0f
            addChild(header)

            if (offersHeaders != null) {
                topColor = ThemePresets.PresetAzure1
                bottomColor = ThemePresets.PresetCerulean1
                // A missing subtitle gives an empty breadcrumb.
                header.breadCrumbText = offersHeaders.subtitle ?: ""
                header.setTextColor(SwitcherMode.Enhanced)
                label.text = offersHeaders.title

                offersHeaders.icon?.let { icon ->
                    if (icon.isNotEmpty()) {
                        iconContainer.width = 21f
                        iconContainer.height = 40f

                        // The load callback sizes the image; its parameter is nullable, so each
                        // use is null-checked.
                        val image = BitmapImageView.fromUrl(context, icon) {
                            it?.includeInLayout = false
                            it?.width = 20.0f
                            it?.height = 20.0f
                        }

                        iconContainer.addChild(image)
                        // The image is centred in the 21×40 container.
                        ComponentView.alignment.centerHorizontally(iconContainer, image)
                        ComponentView.alignment.centerVertically(iconContainer, image)
                    }
                }
            } else {
                // "Football|Premier League" gives breadcrumb "Football" and label "Premier
                // League", and segments after the second are ignored. Without a "|", the whole
                // topic becomes the label and the breadcrumb is left unchanged.
                activeItemTopic.split("|").run {
                    if (this.size >= 2) {
                        header.apply {
                            breadCrumbText = this@run[0]
                            includeInLayout = false
                            height = 38.0f
                            setTextColor(SwitcherMode.Default)
                        }

                        label.text = this@run[1]
                    } else {
                        label.text = activeItemTopic
                    }
                }
            }
        }
        return true
    }

    fun getCardY() = headerOffset


    override fun setY(y: Float) {
        // With headerOffset 20, setY(100) places the view at 80.
        super.setY(y - headerOffset)
    }

    /**
     * Always reports success without changing any selection.
     */
    override fun selectItemByTopic(activeItemTopic: String): Boolean = true

    companion object {
        const val MAX_HEADER_LINES = 8
    }
    /**
     * These overrides only store the color; nothing here redraws.
     */
    override var topColor: Color2
        get() = _topColor
        set(value) {
            _topColor = value
        }
    override var bottomColor: Color2
        get() = _bottomColor
        set(value) {
            _bottomColor = value
        }
}
