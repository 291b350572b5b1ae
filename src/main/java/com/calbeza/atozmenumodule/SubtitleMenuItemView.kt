/*
 * A classification item that adds a subtitle below its title and shows it only while the item is
 * active. Active changes, style changes and resume each set needsStyleUpdate and request a child
 * update. onChildrenUpdate then uses the flag once: when active, it shows the subtitle and lifts
 * the label to y -8; when not, it hides the subtitle and returns the label to y 0.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

class SubtitleMenuItemView(context: Context) : AtoZClassificationItem(context) {

    private val subtitleView = AutosizeTextView(context)

    private var needsStyleUpdate = false

    override fun onFirstAttach() {
        super.onFirstAttach()

        subtitleView.y = 36f
        // Lines the subtitle up with the item's indent, below the title row.
        subtitleView.x = indent.toFloat()
        subtitleView.height = 12f
        subtitleView.textFormat = subtitleStyle
        subtitleView.autosizeToTextWidth = true

        // The text is read from the stem only once, at first attach.
        subtitleView.text = stem?.stemData?.getString(ComponentRegistry.subtitleKey())
        addChild(subtitleView)

        classificationIcon.width = 22f
        classificationIcon.height = 22f

        with(ComponentView.alignment) {
            centerHorizontally(classificationIconContainer, classificationIcon)
            centerVertically(classificationIconContainer, classificationIcon)
        }

        // This variant hides the search icon.
        searchIconWrapper.visible = false
    }

    override val titleTextY: Int
        get() = 12

    override val backgroundColour: Color2
        get() = ThemePresets.PresetPaleGrey3

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // An empty subtitle returns before the flag is read, so the flag stays set and visibility
        // is left as it is.
        if (subtitleView.text == "") return

        // Replaces the 12-unit height set at first attach.
        subtitleView.height = 20f
        subtitleView.width = 300f

        if (needsStyleUpdate) {
            // Clearing the flag first means each request is applied only once.
            needsStyleUpdate = false
            if (active) {
                subtitleView.visible = true
                label.y = -8f
                return
            }
            subtitleView.visible = false
            label.y = 0f
        }
    }

    override fun onActiveChanged(animate: Boolean) {
        // The flag is set before the update request so the next onChildrenUpdate picks it up.
        needsStyleUpdate = true
        requestChildUpdate()
        super.onActiveChanged(animate)
    }

    override fun onStyleChanged() {
        super.onStyleChanged()
        needsStyleUpdate = true
        requestChildUpdate()
    }

    override fun onResumed() {
        needsStyleUpdate = true
        requestChildUpdate()
        super.onResumed()
    }

    /**
     * The subtitle style is built once and shared by every instance: 12-point bold, left-aligned,
     * with 19-unit line spacing.
     */
    companion object {

        //(BoldStyle)
        val subtitleStyle: TextStyle  = FontCache.DefaultBold(12f).run {
            TextStyle(
                this,
                ThemePresets.PresetCarbon2,
                Gravity.left,
                lineSpacing = 19f
            )
        }

    }
}
