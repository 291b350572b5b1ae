/*
 * Shows one switcher label bound to a TopicStem, with a flag or team kit icon chosen by the stem's
 * style prefix. Assigning stem moves the delegate registration and marks the text stale, and the
 * next layout pass rewrites the text. The id, icon, padding and tap handler are set once, on first
 * attach, and only if a stem is already assigned. Each tap toggles active, tells the delegate and
 * resizes a kit icon.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Tap
import com.calbeza.lateralswitcher.StemLabelBase
import com.calbeza.lateralswitcher.StemLookup
import com.calbeza.lateralswitcher.SwitcherItemView
import kotlin.Pair

class SpecialEventStemView(context: Context) : StemLabelBase(context), SwitcherItemView {

    // Set when the stem changes so the next layout pass refreshes the text
    private var needsTextUpdate = false

    private lateinit var imageIcon: BitmapImageView
    private lateinit var customIcon: ComponentView

    override var stem: TopicStem? = null
        set(value) {
            // field still holds the old stem here, so this view leaves the old stem's delegates
            // before it joins the new one.
            field?.removeDelegate(this)
            value?.addDelegate(this)
            needsTextUpdate = true
            requestChildUpdate()
            field = value
        }

    /**
     * Clearing stem through its setter also unregisters this view from the stem.
     */
    override fun onRemoved() {
        if (parent == null) {
            stem = null
        }
    }

    private var textKey: ComponentRegistry = ComponentRegistry.text()

    /**
     * These placeholders keep both lateinit fields initialized, so updateIconSize can resize
     * customIcon even when no kit icon has replaced it.
     */
    init {
        imageIcon = BitmapImageView(context)
        customIcon = ComponentView(context)
    }

    /**
     * #I^16# and #I^17# give a flag icon and #I^18# gives a kit icon. Any other or missing style
     * gives two nulls, so at most one side is non-null.
     */
    private fun createIconPair(stem: TopicStem): Pair<BitmapImageView?,  ComponentView?> {
        val styleR9: String = stem.stemData.getString(ComponentRegistry.stylename_versionR9()) ?: ""
        val iconFactory = SpecialEventIconFactory(context)
        var bmpIcon: BitmapImageView? = null
        var customIcon: ComponentView? = null

       when {
            styleR9.startsWith("#I^16#") -> {
                val iconView = iconFactory.createFlagIcon(stem)
                bmpIcon = iconView
            }
            styleR9.startsWith("#I^17#") -> {
                val iconView = iconFactory.createFlagIcon(stem)
                bmpIcon = iconView
            }
            styleR9.startsWith("#I^18#") -> {
                val iconView = iconFactory.createTeamKitIcon(stem)
                customIcon = iconView
            }
        }

        return Pair(bmpIcon, customIcon)
    }

    private fun setImageIcon(imageIcon: BitmapImageView?) {
        if (imageIcon == null) return
        this.imageIcon = imageIcon
        addChild(imageIcon)
        alignment.centerVertically(this@SpecialEventStemView, this@SpecialEventStemView.imageIcon)
    }

    private fun setCustomIcon(customIcon: ComponentView?) {
        if (customIcon == null) return
        this.customIcon = customIcon
        addSubviewAt(customIcon, 0)
        alignment.centerVertically(this@SpecialEventStemView, this@SpecialEventStemView.customIcon)
    }

    /**
     * Returns early only for a style that exists and lacks #I^18#; a missing style still resizes.
     * The sizes match those createTeamKitIcon picks from mainDisplayId.
     */
    private fun updateIconSize(isActive: Boolean, stem: TopicStem) {
        val styleR9: String? = stem.stemData.getString(ComponentRegistry.stylename_versionR9())

        if (styleR9 != null && !styleR9.startsWith("#I^18#")) return

        if (isActive) {
            customIcon.setWidth( 20f)
            customIcon.setHeight(22f)
        } else {
            customIcon.setWidth( 18f)
            customIcon.setHeight(20f)
        }
        alignment.centerVertically(this@SpecialEventStemView, this@SpecialEventStemView.customIcon)
    }

    override fun onLayoutChildren() {
        // Runs once per stem change. attScorer7 wins over the text key, but only when the text key
        // has a value; a null text key leaves the text unchanged.
        if (needsTextUpdate) {
            needsTextUpdate = false
            stem
                ?.stemData
                ?.getString(textKey)
                ?.let {
                    text =
                        (stem?.stemData?.getString(ComponentRegistry.attScorer7()) ?: it)
                }
        }
        super.onLayoutChildren()
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        val stem: TopicStem = stem ?: return
        val styleVersion: String? = stem.stemData.getString(ComponentRegistry.attStyleVersionA6())
        // attStyleVersionA6 wins. Otherwise a style starting with OV takes the built key, or an
        // empty id when that key is null.
        if(styleVersion != null) {
            id = styleVersion
        } else {
            val styleR9: String? = stem.stemData.getString(ComponentRegistry.stylename_versionR9())
            if (styleR9?.startsWith("OV") == true) id = StemLookup.buildStyleKey(stem) ?: ""
        }


        val (bmpIcon, custom) = createIconPair(stem)
       when {
           bmpIcon != null -> setImageIcon(bmpIcon)
           custom != null -> setCustomIcon(custom)
       }

       paddingLeft = 26f

        // Without a delegate, no tap handler is installed here.
        delegate ?: return

        tapHandler = { onTap(this, stem, it) }
    }

    companion object {
        fun onTap(view: SpecialEventStemView, stem: TopicStem, tap: Tap) {
            // Only the switch to active reapplies normal formatting. The delegate hears the change
            // after the flag flips, then the kit icon takes the size for the new state.
            if (!view.active) {
                view.active = true
                view.applyNormalFormat()
            } else {
                view.active = false
            }
            view.delegate?.onItemStemChanged(view, stem)
            view.updateIconSize(view.active, stem)
        }
    }
}
