/*
 * Shows a sports fixture as a selectable card in a lateral switcher. It lays out two TeamBadgeView
 * rows side by side with a LateralSwitcherView3 placed over them, or a single title line when the
 * stem has no team kit data. bindStem reads team names, logos, kits, flags and form strings from a
 * TopicStem, and onFirstAttach calls it once the stem is set, before adding children. The private
 * cardHeader flag is switched by resetAnimation and animateSelection. It picks the expanded header
 * look or the compact row look, and drives the height getter, the visibility rules in
 * onLayoutChildren and the child positions in onChildrenUpdate. applyScaleRatio fades and slides
 * the rows while the switcher scales.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.teamkitslib.TeamKitsManager
import kotlin.math.max
import kotlin.math.min

open class FixtureCardView(context: Context) : LayoutView(context), StemObserver, SwitchableItem {

    companion object {
        /**
         * Heights in layout units: 64 is the compact row and the height onLayoutChildren stores
         * when teams are hidden, 111 the expanded card, and 91 the compact minimum once kit data
         * and both names exist.
         */
        private const val COLLAPSED_HEIGHT = 64f
        private const val EXPANDED_HEIGHT = 111f
        /**
         * Used only by overscrollRequired, where it is added to the viewport's top inset.
         */
        private const val TEAM_ROW_OFFSET = 39f
        private const val MIN_HEIGHT_WITH_KIT = 91f
        /**
         * Passed to horizontalFill and also subtracted once from the card width before it is
         * halved between the two team rows.
         */
        private const val SIDE_PADDING = 40f

        val CENTER_BOLD_TEXT_STYLE = TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetWhite, Gravity.center)
        val CENTER_TEXT_STYLE = TextStyle(FontCache.Default(11f), ThemePresets.PresetWhite, Gravity.center)
        val SMALL_TEXT_STYLE = TextStyle(FontCache.Default(10f), ThemePresets.PresetWhite25, Gravity.center)
        val LEFT_TITLE_STYLE = TextStyle(FontCache.Default(22f), ThemePresets.PresetPaleSteel0, Gravity.left)
        val CENTER_HEADING_STYLE = TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetWhite, Gravity.center)


        /**
         * Returns true for NAME_2/NAME_3 both non-empty, then for NAME_1/NAME_2 both non-empty
         * when NAME_FLAG exists, then for an EVENT whose title splits into exactly two parts.
         */
        fun isTeamFixture(stem: TopicStem): Boolean {
            val home = stem.stemData.getString(ComponentRegistry.NAME_2)
            val away = stem.stemData.getString(ComponentRegistry.NAME_3)
            if (!home.isNullOrEmpty() && !away.isNullOrEmpty()) {
                return true
            }

            // Only the presence of NAME_FLAG matters here, not its value.
            if (stem.stemData.getString(ComponentRegistry.NAME_FLAG) != null) {
                val home = stem.stemData.getString(ComponentRegistry.NAME_1)
                val away = stem.stemData.getString(ComponentRegistry.NAME_2)
                if (!home.isNullOrEmpty() && !away.isNullOrEmpty()) {
                    return true
                }
            }

            if (stem.hashKey != ComponentRegistry.EVENT) return false
            val title = getStemTitle(stem)
            if (title.isEmpty()) return false
            val parts = splitFixtureName(title)
            return parts.size == 2
        }
    }

    /**
     * Must be set before the view is first attached, or onFirstAttach returns without building
     * anything.
     */
    override var stem: TopicStem? = null
    override var id: String = ""
    internal var team1Info = TeamBadgeView(context)
    internal var team2Info = TeamBadgeView(context)
    internal val fixtureInfo = LateralSwitcherView3(context)
    /**
     * Repeated writes of the same value are ignored. A real change marks layout pending and
     * requests a child update, so height, visibility and row positions are recomputed.
     */
    private var cardHeader: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            markLayoutPending()
            requestChildUpdate()

        }

    override var animationGroup: AnimationGroup? = null
    override var delegate: SwitcherDelegate? = null
    override var active = false
    override var idealScaleFactor: Float = 0f
    /**
     * Always reads 0 and discards any value written.
     */
    override var perfectFontSize: Float
        get() = 0f
        set(value) { }
    override var itemSelected = false
    override val burgerIconYOffset: Float get() = -9f
    final override fun animateScaling(fromValue: Float, toValue: Float) { }
    override val selectedIndicatorOffset: Float get() = 0f
    override val selectedIndicatorAdditionalHeight: Float get() = 0f
    /**
     * Enters header mode: team form and the fixture card header are shown, and the height getter
     * switches to at least 111.
     */
    final override fun resetAnimation () {
        cardHeader = true
        team1Info.showForm()
        team2Info.showForm()
        fixtureInfo.showCardHeader()
    }
    /**
     * Leaves header mode whatever fromStart is, hiding form and the card header.
     */
    final override fun animateSelection(fromStart: Boolean) {
        cardHeader = false
        team1Info.hideForm()
        team2Info.hideForm()
        fixtureInfo.hideCardHeader()
    }
    /**
     * The value is 156 minus (top inset + 39), floored at 0. For example, an inset of 47 gives 156
     * − 86 = 70. The getter returns whatever the observer callback has assigned by the time it
     * returns, and 0 otherwise or without both team names.
     */
    override val overscrollRequired: Float
        get() {
            var overscrollRequired = 0f
            if (hasBothTeamNames) UiState.registerObserver { viewport ->
                val topInset = viewport.insetTop + TEAM_ROW_OFFSET
                overscrollRequired = max(156f - topInset, 0f)
            }

            return overscrollRequired
        }

    override val extraCardHeaderSpaceNeeded: Float
        get() = if (hasBothTeamNames) 66f else 0f

    var hideUnderLine = false

    /**
     * Reads super.height rather than height, because the overridden height getter itself calls
     * this property. Example: a stored 64 yields 91 when kits and both names exist.
     */
    private val menuItemHeight: Float get() {
            return if (hasTeamKitData && hasBothTeamNames) {
                max(super.height, MIN_HEIGHT_WITH_KIT)
            } else COLLAPSED_HEIGHT
        }

    /**
     * The id stays unchanged when the stem has no ID value.
     */
    private fun setId(stem: TopicStem) {
        val id = stem.stemData.getString(ComponentRegistry.ID)
        if (id != null) this.id = id
    }

    final override fun applySelectedFormat() {
        itemSelected = false
    }

    final override fun applyNormalFormat() {
        itemSelected = true
    }

    final override fun applyScaleRatio(ratio: Float) {
        team1Info.fadeBadges(ratio)
        team2Info.fadeBadges(ratio)

        // The alpha is 1 at ratio 1 and 0 at ratio 0.25 or below. Ratio 0.625 gives 1 − 0.375/0.75
        // = 0.5.
        fixtureInfo.alpha = max(0f, 1f - (1f - ratio) / (1f - 0.25f))

        // Team rows move with the scale ratio within the card height
        val teamSlideProgress = 15f + (height - team1Info.height - 15f) * ratio
        // At ratio 0 the rows sit at 15, the compact offset used in onChildrenUpdate. At ratio 1
        // they sit at the bottom: height 111 and row height 50 give 15 + 46 = 61.
        team1Info.y = teamSlideProgress
        team2Info.y = teamSlideProgress
    }

    /**
     * True if either team has a logo id, kit image or kit id. These are filled by setTeamKitData,
     * so the result is meaningful only after bindStem.
     */
    private val hasTeamKitData: Boolean  get() {
        val has1 = team1Info.teamLogoId != null ||
                team1Info.teamKitImage != null ||
                team1Info.teamKitId != null
        val has2 = team2Info.teamLogoId != null ||
                team2Info.teamKitImage != null ||
                team2Info.teamKitId != null

        return has1 || has2
    }

    fun setTeamKitData(stem: TopicStem) {
        val logo1Data = stem.stemData.getString(ComponentRegistry.TEAM1_LOGO_ID)
        val logo2Data = stem.stemData.getString(ComponentRegistry.TEAM2_LOGO_ID)
        // A missing classification id is passed as an empty string, and TeamKitsManager decides
        // the result.
        val cid = getClassificationId()
        val allowed = TeamKitsManager.isLogoAllowed(cid ?: "")

        if(allowed) {
            // Both logos are required; if only one is present, neither team's logo is set.
            if (!logo1Data.isNullOrEmpty() && !logo2Data.isNullOrEmpty()) {
                team1Info.teamLogoId = logo1Data
                team2Info.teamLogoId = logo2Data
            }
        }

        // Team 1 - first priority: KitImage, second priority: KitID with color
        val team1KitImage = stem.stemData.getString(ComponentRegistry.TEAM1_KIT_IMAGE)
        val team1KitID = stem.stemData.getString(ComponentRegistry.TEAM1_KIT_ID)
        val team1KitColour = stem.stemData.getString(ComponentRegistry.TEAM1_KIT_COLOURS)

        // Nothing is cleared when the stem lacks kit values, so values from an earlier bind stay
        // in place.
        if (!team1KitImage.isNullOrEmpty()) {
            team1Info.teamKitImage = team1KitImage
        } else if (!team1KitID.isNullOrEmpty() &&
            !team1KitColour.isNullOrEmpty()) {
            team1Info.teamKitId = team1KitID
            team1Info.teamKitColours = team1KitColour
        }

        // Team 2 - first priority: KitImage, second priority: KitID with color
        val team2KitImage = stem.stemData.getString(ComponentRegistry.TEAM2_KIT_IMAGE)
        val team2KitID = stem.stemData.getString(ComponentRegistry.TEAM2_KIT_ID)
        val team2KitColour = stem.stemData.getString(ComponentRegistry.TEAM2_KIT_COLOURS)

        if (!team2KitImage.isNullOrEmpty()) {
            team2Info.teamKitImage = team2KitImage
        } else if (!team2KitID.isNullOrEmpty() &&
            !team2KitColour.isNullOrEmpty()) {
            team2Info.teamKitId = team2KitID
            team2Info.teamKitColours = team2KitColour
        }

        // Flags are overwritten on every call, with null when the stem has none.
        team1Info.teamFlagName = stem.stemData.getString(ComponentRegistry.TEAM1_FLAG)
        team2Info.teamFlagName = stem.stemData.getString(ComponentRegistry.TEAM2_FLAG)
    }

    /**
     * Returns exactly two names or an empty list. The NAME_FLAG path accepts empty strings, while
     * the NAME_2/NAME_3 path requires both to be non-empty.
     */
    open fun parseTeamNames (stem: TopicStem): List<String> {
        if(stem.stemData.getString(ComponentRegistry.NAME_FLAG) != null){
            val home = stem.stemData.getString(ComponentRegistry.NAME_1)
            val away = stem.stemData.getString(ComponentRegistry.NAME_2)
            if (home != null && away != null) {
                return listOf(home, away)
            }
        }

            val home = stem.stemData.getString(ComponentRegistry.NAME_2)
            val away = stem.stemData.getString(ComponentRegistry.NAME_3)

            if (home != null && away != null ) {
                if (home.isNotEmpty() && away.isNotEmpty()) {
                    return listOf(home, away)
                }
            }

            // Last resort: only an EVENT stem whose non-empty title splits into exactly two parts
            // yields names.
            val title = getStemTitle(stem)
            if (title.isEmpty()) return emptyList()

            if (stem.hashKey == ComponentRegistry.EVENT) {
                val parts = splitFixtureName(title)
                if (parts.size == 2) {
                    return parts
                }
            }

        return emptyList()
    }

    /**
     * Stems of any kind other than FIXTURE or EVENT are ignored entirely.
     */
    open fun bindStem(with: TopicStem) {
        if(with.hashKey == ComponentRegistry.FIXTURE || with.hashKey == ComponentRegistry.EVENT) {
            val names = parseTeamNames(with)
            // Names are written only while at least one is still blank. Once both are set, later
            // binds keep them.
            if(team1Info.teamName == "" || team2Info.teamName == "") {
                if (names.size == 2) {
                    team1Info.teamName = names[0]
                    team2Info.teamName = names[1]
                    markLayoutPending()
                }
            }

            setTeamKitData(with)

            val form1 = with.stemData.getString(ComponentRegistry.TEAM1_FORM)
            val form2 = with.stemData.getString(ComponentRegistry.TEAM2_FORM)
            // Form is applied only when both teams have it, so one team never shows form alone.
            if(!form1.isNullOrEmpty() && !form2.isNullOrEmpty()) {
                team1Info.formData = form1
                team2Info.formData = form2
            }

            fixtureInfo.bindStem(with)

        }
    }

    /**
     * In header mode the height is at least 111. Otherwise it is menuItemHeight, which is 64, or
     * at least 91 with kits and both names.
     */
    override var height: Float
        get() = if (!cardHeader) menuItemHeight else max(super.height, EXPANDED_HEIGHT)
        set(value) { super.height = value }

    final override fun onLayoutChildren() {
        var shouldBeVisible = false

        // Without headerText, which is created only when kit data was missing at attach, no
        // visibility changes here and shouldBeVisible stays false.
        headerText?.let { text ->
            // Update text in case it changed
            stem?.let {
                val title = getStemTitle(it)
                text.text = title
            }

            when{
                cardHeader -> {
                    shouldBeVisible = hasBothTeamNames
                    text.visible = !shouldBeVisible
                    team1Info.visible = shouldBeVisible
                    team2Info.visible = shouldBeVisible
                    fixtureInfo.visible = shouldBeVisible
                }
                else -> {
                    // The compact row also needs kit data before it shows the team rows instead of
                    // the title.
                    shouldBeVisible = hasTeamKitData && hasBothTeamNames
                    text.visible = !shouldBeVisible
                    team1Info.visible = shouldBeVisible
                    team2Info.visible = shouldBeVisible
                    fixtureInfo.visible = shouldBeVisible
                }
            }
        }

        // This goes through the setter into super.height, and the getter can still report more. A
        // stored 64 reads as 111 in header mode, or as 91 in compact mode with kits and names.
        height = if (shouldBeVisible) EXPANDED_HEIGHT else COLLAPSED_HEIGHT

        delegate?.onClosed()
    }


    private var headerText: AutosizeTextView? = null
    val hasBothTeamNames: Boolean get() = team1Info.teamName != "" && team2Info.teamName != ""
    /**
     * Walks up the parent chain. A CLASSIFICATION node contributes its non-empty
     * CLASSIFICATION_ID, and a FIXTURE node its non-empty CLASSIFICATION value. The nearest match
     * wins, and null comes back at the root.
     */
    private fun getClassificationId(): String? {
        var parent = stem
        while (parent != null) {
            if (parent.hashKey == ComponentRegistry.CLASSIFICATION) {
                val allowed = parent.stemData.getString(ComponentRegistry.CLASSIFICATION_ID)

                if (!allowed.isNullOrEmpty()) return  parent.stemData.getString(ComponentRegistry.CLASSIFICATION_ID)
            }
            if (parent.hashKey == ComponentRegistry.FIXTURE) {
                val cid =  parent.stemData.getString(ComponentRegistry.CLASSIFICATION)
                if(!cid.isNullOrEmpty()) return parent.stemData.getString(ComponentRegistry.CLASSIFICATION)
            }
            parent = parent.parent
        }
        return null
    }

    fun activate() {
        active = true
    }


    final override fun onFirstAttach() {
        val currentStem = stem ?: return
        setId(currentStem)
        clipsToBounds = false
        layout = horizontalFill(SIDE_PADDING)

        // Example: a viewport 400 wide gives a card width of 380 and team rows of (380 − 40) / 2 =
        // 170 each.
        UiState.registerObserver(this) { viewport ->
            width = viewport.width - 20f
            val teamWidth = (width - SIDE_PADDING) / 2
            team1Info.width = teamWidth
            team2Info.width = teamWidth
            alignment.centerHorizontally(this, fixtureInfo)
        }

        // Together with width = viewport − 20, this leaves a 10-unit margin on each side.
        x = 10f

        getClassificationId()?.let { cid ->
            team1Info.classificationId = cid
            team2Info.classificationId = cid
        }

        // Must run before the hasTeamKitData check below, because binding is what fills the kit
        // fields.
        bindStem(currentStem)

        addChild(team1Info)
        addChild(team2Info)

        fixtureInfo.apply {
            y = 0f
            // Excluded from horizontalFill, so only the two team rows are laid out. Its y is set
            // by hand in onChildrenUpdate.
            includeInLayout = false
        }
        addChild(fixtureInfo)

        hasTeamKitData.takeIf { !it }?.let {
            headerText = AutosizeTextView(context).apply  {
                textFormat = LEFT_TITLE_STYLE
                includeInLayout = false
                // The initial text is NAME_1; onLayoutChildren replaces it with the stem title on
                // every layout.
                text = currentStem.stemData.getString(ComponentRegistry.NAME_1) ?: ""
                autosizeToTextHeight = true
                visible = false
            }
            addChild(headerText!!)
        }

        // Each tap toggles active. Activating also sets itemSelected, while deactivating leaves it
        // as it is.
        setTapHandler {
            if(!active) {
                active = true
                itemSelected = true
            } else {
                active = false
            }

            // The delegate is notified on every tap, in either direction, as long as a stem is
            // set.
            val stem = this.stem ?: return@setTapHandler
            delegate?.onItemStemChanged(this, stem)
        }

        // After each layout, the delegate is told and a child update is requested, so
        // onChildrenUpdate repositions the rows for the new height.
        postLayout = {
            delegate?.onClosed()
            requestChildUpdate()
        }
    }

    final override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        headerText?.let { textView ->
            textView.width = width
            // Centres the title in the 64-unit compact height. For example, a lineSpacing of 26
            // gives y = 19.
            val verticalMargin = (64f - (textView.textFormat?.lineSpacing ?: 0f)) / 2
            textView.y = verticalMargin
        }


        // Both rows are centred, then moved to the smaller y, so rows of different heights share a
        // top edge.
        if(cardHeader) {
            fixtureInfo.y = 0f
            alignment.centerVertically(this, team1Info)
            alignment.centerVertically(this, team2Info)
            val y = min(team1Info.y, team2Info.y)
            team1Info.y = y
            team2Info.y = y

        } else {
            // Fixed compact offsets; the 15 matches the start of the slide in applyScaleRatio.
            fixtureInfo.y = 6f
            team1Info.y = 15f
            team2Info.y = 15f
        }



    }

    final override fun onStemDetached() { }

    /**
     * Drops the delegate so later layout and tap callbacks notify nothing.
     */
    final override fun dispose() {
        delegate = null
    }
}
