/*
 * Builds a menu row as a vertical stack: a bordered track section that holds a percent label,
 * followed by a qualified badge. On first attach the row reads the stem's offer status and
 * qualified text. Only a Qualified status with text present gives the badge that text, makes it
 * visible and highlights the track section. The row's height follows the label.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.StemContainerView

internal class MembersMenuItem(context: Context) : StemContainerView(context) {

    override var stem: TopicStem? = null

    var trackSection: BorderedMenuItemView = BorderedMenuItemView(context)
    var percentLabel: MembersMenuOfferView2 = MembersMenuOfferView2(context)
    var qualifiedBadge: MenuLabelView = MenuLabelView(context)

    override fun onFirstAttach() {
        super.onFirstAttach()
        markTransparent()
        layout = 
            verticalStack(bottomMargin = 15f)
        
        addChild(trackSection)
        trackSection.addChild(percentLabel)
        // The badge starts hidden, so a row with no stem, an unknown status, missing text or a
        // status other than Qualified shows no badge.
        qualifiedBadge.visible = false
        val stem = stem
        if (stem != null) {
            // The raw status string is compared with each OfferStatus2 value, and no match gives
            // null.
            val status = OfferStatus2.values().firstOrNull { it.value == stem.stemData.getString(ComponentRegistry.offerStatus()) }
            if (status != null) {
                val badge = stem.stemData.getString(ComponentRegistry.qualifiedText())
                if (badge != null) {
                    if (status == OfferStatus2.Qualified) {
                        qualifiedBadge.text = badge
                        showQualifiedBadge()
                    }
                }
            }
        }

        // The badge is added after the track section, so it stacks below it whether it is visible
        // or not.
        addChild(qualifiedBadge)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // For example, a label 40 high gives a row 55 high.
        height = percentLabel.height + 15
    }

    fun hideQualifiedBadge() {
        qualifiedBadge.visible = false
        trackSection.isHighlighted = false
        trackSection.hideContent()
        onInvalidated()
    }

    fun showQualifiedBadge() {
        qualifiedBadge.visible = true
        trackSection.isHighlighted = true
        trackSection.hideContent()
        onInvalidated()
    }
}
