package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import kotlin.math.floor
import app.theme.ThemePresets

/**
 * [LayoutView] that renders the two teams of a fixture (Home and Away) stacked vertically in
 * two left-aligned text rows. Optionally displays a small icon next to either the Home or the
 * Away label, controlled by the [ComponentRegistry.AttributeKey.iconPositionKey] attribute on
 * the bound [TopicStem].
 *
 * The fixture name is split into two team names by trying a list of separators
 * (` v `, ` vs `, ` @ `, `,`, `-`) and shown in two [AutosizeTextView] children inside two
 * separate [ComponentView] containers; the container selected by the icon position also gets
 * a [BitmapImageView] icon positioned relative to the text. Callers can switch the visual
 * emphasis at any time with [useBoldFormat] / [useRegularFormat].
 *
 * @param context Android [android.content.Context]
 */
class FixtureTeamsLabel(context: Context) : LayoutView(context), StemObserver {

    companion object {
        /** Bold white text format used for emphasised team names. */
        val boldFormat = TextStyle(
            FontCache.getBold(14f), ThemePresets.PresetWhite, Gravity.left, LineBreakMode.byTruncatingTail
        )

        /** Regular text format (white at 75% alpha) used by default. */
        val regularFormat = TextStyle(
            FontCache.getSized(14f), Color2(0xFFFFFF, 0.75f), Gravity.left, LineBreakMode.byTruncatingTail
        )
    }

    /** Set to true whenever a stem is bound so the team labels are refreshed on the next layout pass. */
    var labelChanged = true

    /** Optional icon, only created when [ComponentRegistry.AttributeKey.iconPositionKey] is present and not "0". */
    private var icon: BitmapImageView? = null

    /** Container holding the Home team text (may also host the [icon]). */
    private var homeContainer = ComponentView(context)

    /** Container holding the Away team text (may also host the [icon]). */
    private var awayContainer = ComponentView(context)

    /** Autosize text block for the Home team. */
    private var homeText = AutosizeTextView(context).apply {
        textFormat = regularFormat
        height = 18f
    }

    /** Autosize text block for the Away team. */
    private var awayText = AutosizeTextView(context).apply {
        textFormat = regularFormat
        height = 18f
    }

    /** The [TopicStem] bound to this view; changing it marks the layout pending so the labels are refreshed. */
    override var stem: TopicStem? = null
        set(value) {
            // Assigning the stem that is already bound returns here, so the delegate is not added
            // twice and no extra layout pass is queued.
            if (field == value) return
            // Unsubscribe from the previous stem first so its updates stop reaching this view.
            field?.removeDelegate(this)
            field = value
            value?.run {
                addDelegate(this@FixtureTeamsLabel)
                // Only a non-null stem queues a label refresh; clearing the stem leaves the
                // current team texts in place.
                labelChanged = true
                markLayoutPending()
            }
        }

    /**
     * Positions the optional icon next to the text of the given [container] (the Home or Away
     * container), centered vertically on the text, and narrows the text when the text and icon
     * together would overflow the container's width.
     */
    private fun positionIcon(container: ComponentView) {
        // Does nothing without an icon, or when the container's first child is not the text view.
        // The icon is always added after the text, so the text stays first.
        val icon = icon ?: return
        val text = container.children.first() as? AutosizeTextView ?: return

        // 9 is the gap between text and icon. Example: container 100, icon 12, text 90 gives 111 >
        // 100, so the text is narrowed to 79 and the icon sits at x 88.
        if (icon.width + text.getTextStyle().width.toFloat() + 9f > container.width) {
            text.width = container.width - (icon.width + 9f)
        } else {
            text.width = text.getTextStyle().width.toFloat()
        }

        // With text height 18 and icon height 12 this gives y 3. Flooring keeps the icon on a
        // whole value.
        icon.y = floor(text.height / 2f - icon.height / 2f)
        icon.x = text.width + 9f
    }

    /**
     * Splits a fixture name such as `"Team A v Team B"` into its parts by trying a series of
     * separators in order. If none match, returns `[""]`.
     */
    private fun splitTeams(teams: String): Array<String> {
        // Separators are tried in this order, so " v " wins over the others and "-" is used only
        // when nothing else splits the name. Example: "A v B" gives ["A", "B"]. Extra parts are
        // ignored by callers, which read only indices 0 and 1.
        var split = teams.split(" v ")
        if (split.size < 2) {
            split = teams.split(" vs ")
            if (split.size < 2) {
                split = teams.split(" @ ")
                if (split.size < 2) {
                    split = teams.split(",")
                    if (split.size < 2) split = teams.split("-")
                }
            }
        }

        // A single empty entry means no split. Callers check for more than one part, so the texts
        // and containers are left alone.
        return if (split.size > 1) split.toTypedArray()
        else arrayOf("")
    }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        super<StemObserver>.onStemInserted(stem, insertStem)
    }

    override fun onStemUpdated(stem: TopicStem, attributes: AttributeBlock) {
        super<StemObserver>.onStemUpdated(stem, attributes)
    }

    override fun onStemRemoved(stem: TopicStem) {
        super<StemObserver>.onStemRemoved(stem)
    }

    override fun recursiveDetachStem() {
        super<StemObserver>.recursiveDetachStem()
    }

    override fun detachStem() {
        stem?.removeDelegate(this)
        stem = null
    }

    /** Refreshes the Home and Away texts from the fixture name once after a stem has been bound. */
    override fun onLayoutChildren() {
        if (labelChanged) {
            // Clear the flag first so the texts are refreshed once per bound stem, not on every
            // layout pass.
            labelChanged = false

            stem?.stemData?.run {
                // Without a fixture name the texts keep their previous values.
                val fixtureName = getString(ComponentRegistry.AttributeKey.fixtureNameKey()) ?: return@run
                val teams = splitTeams(fixtureName)

                if (teams.size > 1) {
                    homeText.text = teams[0]
                    awayText.text = teams[1]
                }
            }
        }
    }

    /**
     * Applies a weighted layout, disables user interaction, then — if the bound stem has a
     * fixture name that splits into teams — adds the two text containers. When
     * [ComponentRegistry.AttributeKey.iconPositionKey] is present and not "0", also creates a
     * [BitmapImageView] icon attached to the Home ("1") or Away container.
     */
    override fun onFirstAttach() {
        layout = verticalStack()
        userInteractionEnabled = false

        stem?.stemData?.run {
            val fixtureName = getString(ComponentRegistry.AttributeKey.fixtureNameKey())
            val teams = fixtureName?.let { splitTeams(it) }

            // Reads as (size or 0) > 1. The containers are added only when the name splits into
            // teams, so otherwise the view has no children.
            if (teams?.size ?: 0 > 1) {
                homeContainer.run {
                    height = 18f
                    addChild(homeText)
                    percentWidth = ScreenMetrics.fullPercent
                    // Home is added before away, so it comes first in the layout.
                    this@FixtureTeamsLabel.addChild(this)
                }

                awayContainer.run {
                    height = 18f
                    percentWidth = ScreenMetrics.fullPercent
                    addChild(awayText)
                    this@FixtureTeamsLabel.addChild(this)
                }
            }

            // A missing value or "0" means no icon. "1" puts it in the home container; any other
            // value puts it in the away container.
            getString(ComponentRegistry.AttributeKey.iconPositionKey())?.takeIf { it != "0" }?.let { position ->
                val iconView = BitmapImageView(context)
                icon = iconView
                iconView.name = "fixtureicons/MapAdvantageGrey.png"
                iconView.width = 12f
                iconView.height = 12f
                // The icon starts fully opaque.
                iconView.alpha = 1f

                (if (position == "1") homeContainer else awayContainer).addChild(iconView)
            }
        }
    }

    override fun onStemDetached() {
    }

    /**
     * After children have been laid out, stretches the Home and Away text to match their
     * respective container widths, and repositions the optional icon via [positionIcon]
     * when an icon position is set.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        // Texts are first stretched to their containers, then positionIcon may narrow the one
        // sharing its container with the icon. Swapping these steps would undo that narrowing.
        homeText.width = homeContainer.width
        awayText.width = awayContainer.width

        stem?.stemData?.run {
            getString(ComponentRegistry.AttributeKey.iconPositionKey())?.takeIf { it != "0" }?.run {
                // The "1" means home mapping must match the one used when the icon was added in
                // onFirstAttach.
                this@FixtureTeamsLabel.positionIcon(when (this) {
                    "1" -> homeContainer
                    else -> awayContainer
                })
            }
        }
    }

    /** Switches the Home and Away text to the high-emphasis (bold) format. */
    fun useBoldFormat() = run {
        homeText.textFormat = boldFormat
        awayText.textFormat = boldFormat
    }

    /** Switches the Home and Away text back to the regular (75% alpha) format. */
    fun useRegularFormat() = run {
        homeText.textFormat = regularFormat
        awayText.textFormat = regularFormat
    }
}
