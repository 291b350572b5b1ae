package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

/**
 * Classification row that displays stem-derived text in a bold accent colour.
 *
 * Attaches a [StemTextView] bound to the same stem; when
 * `ComponentRegistry.AttributeKey.labelModeKey()` is `"2"` the text is read from
 * [ComponentRegistry.AttributeKey.labelAttributeKey]. The accent colour defaults to
 * [ThemePresets.getDefaultAccentColour] and can be changed at runtime via
 * [classificationAccentColour]. Stem events are also forwarded to an optional [delegate].
 *
 * @param context Android [android.content.Context]
 */
open class ClassificationLabel(context: Context) : LayoutView(context), StemObserver {

    /** The [TopicStem] bound to this label; replacing it re-subscribes the observer. */
    override var stem: TopicStem? = null
        set(value) {
            // Unlike an equality-guarded setter, reassigning the same stem removes and re-adds the
            // delegate.
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    /** Optional delegate for stem insert/remove events. */
    var delegate: CompetitionListener? = null

    /**
     * Accent colour applied to the bold classification text. Assigning a new value rebuilds the
     * inner [textView]'s [TextStyle] so the new colour takes effect immediately.
     */
    var classificationAccentColour: Color2 = ThemePresets.PresetPine2
        set(value) {
            field = value
            // Replaces the whole text format with bold 13 centred text, so any other format set on
            // the text view is lost.
            textView.textFormat = TextStyle(
                FontCache.getBold(13f),
                value,
                Gravity.center
            )
        }

    override fun onStemUpdated(stem: TopicStem, attributes: AttributeBlock) {
        super<StemObserver>.onStemUpdated(stem, attributes)
    }

    /**
     * The accent colour's initializer sets the backing field directly and does not run its setter,
     * so this property is not read during construction.
     */
    private val textView = StemTextView(context)

    /** Returns the inner [StemTextView] so callers can change its styling at runtime. */
    val text get() = textView

    override fun onStemDetached() {}

    /** Forwards an inserted stem to the [delegate]. */
    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        // Insert events reach the delegate as fixture changes.
        this.delegate?.onFixtureChanged(stem, insertStem)
    }

    /** Notifies the [delegate] that the stem has been removed, then detaches and invalidates this view. */
    override fun onStemRemoved(stem: TopicStem) {
        // The delegate is notified before detachStem, because detachStem clears it.
        this.delegate?.onCompetitionChanged(stem)

        detachStem()
        onInvalidated()
    }

    override fun recursiveDetachStem() {
        super<StemObserver>.recursiveDetachStem()
    }

    override fun detachStem() {
        super<StemObserver>.detachStem()

        // After detaching, no further events are forwarded.
        delegate = null
    }

    /**
     * Does nothing without a stem; otherwise applies the inset layout, fills the parent's width
     * and adds the text view via [updateText].
     */
    override fun onFirstAttach() {
        // Without a stem there is no layout and no text child. Binding a stem later does not run
        // this again.
        if (stem == null) return

        layout = verticalStack(topMargin = 16f, bottomMargin = 23f)

        percentWidth = ScreenMetrics.fullPercent

        updateText()
    }

    /**
     * Binds the inner [text] view to this label's stem, picks its text attribute, makes it fill
     * this component with autosized height and adds it as a child.
     */
    fun updateText() {
        text.run {
            stem = this@ClassificationLabel.stem

            // Inside text.run, stem is the text view's own, just set to this label's stem.
            val atts = stem?.stemData

            // Only mode "2" changes the attribute; otherwise the text view keeps its default
            // attribute.
            if(atts?.getString(ComponentRegistry.AttributeKey.labelModeKey()) == "2") stemAttributeName = ComponentRegistry.AttributeKey.labelAttributeKey()

            percentWidth = ScreenMetrics.fullPercent
            autosizeToTextHeight = true

            // Each call adds the text view as a child of this label.
            this@ClassificationLabel.addChild(this)
        }
    }
}
