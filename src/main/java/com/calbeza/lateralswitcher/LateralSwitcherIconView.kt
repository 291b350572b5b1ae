/*
 * Builds a horizontal row of fixture indicator icons for a TopicStem, covering video or audio,
 * neutral venue, charity, match advantage and a sport icon. onLayoutChildren reads the stem data,
 * adds each qualifying icon to iconRow, grows this view's width by padding plus the icon width,
 * and includes the view in layout. onChildrenUpdate then centres the icons vertically and places
 * them left to right from an accumulated offset. Each icon is built lazily, and building it sets
 * its show flag, which onChildrenUpdate checks together with row membership. The companion offers
 * a data-only visibility test.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import androidx.core.view.children
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver

open class LateralSwitcherIconView(context: Context) : LayoutView(context), StemObserver {

    private val iconRow = ComponentView(context)

    var imageName: String? = null
    /**
     * Gap added before each icon's width during layout; the last one is taken off again at the
     * end.
     */
    var padding = 7f
    var hasIcon = false

    /**
     * Reading a lazy icon creates it and sets its show flag, which is what lets onChildrenUpdate
     * position it.
     */
    private val iconLazy: Lazy<BitmapImageView> = lazy { createIcon(context) }
    /**
     * Neutral venue indicator, added during layout when the neutral venue value is positive.
     * When both charity and neutral venue appear, they are horizontally stacked.
     */
    private val neutralVenueIconLazy: Lazy<BitmapImageView> = lazy { createNeutralVenueIcon(context) }
    /** Charity indicator, added during layout when the charity value is "1". Displays Charity.png. */
    private val charityIconLazy: Lazy<BitmapImageView> = lazy { createCharityIcon(context) }
    /** Map advantage indicator, added during layout when the advantage value is "1" or "2". */
    private val mapAdvantageIconLazy: Lazy<MatchAdvantageView> = lazy { createMapAdvantageIcon(context) }

    val icon: BitmapImageView
        get() = iconLazy.value
    private val neutralVenueIcon: BitmapImageView
        get() = neutralVenueIconLazy.value

    private var needsUpdate = true

    /**
     * Moves this observer from the old stem's delegates to the new one, so only the current stem
     * notifies it.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    companion object IconVisibilityRules {
        /**
         * True when the video stream count is positive and the user's customerId is not among the
         * '#'-separated member ids. For example, "12#34" with customerId "34" gives false, while
         * "12" (no '#') with a count of "2" gives true. A missing or non-numeric count counts as
         * 0.
         */
        private fun matchesMemberRule(stem: TopicStem): Boolean {
            val data = stem.stemData
            val mids = data.getString(ComponentRegistry.getMemberIdsKey())
            val isEligibleMember = !mids.isNullOrEmpty() &&
                mids.contains("#") &&
                mids.split("#").let {
                    it.isNotEmpty() && it.contains(GlobalState.user.customerId)
                }

            val audios = data.getString(ComponentRegistry.getVideoStreamKey())?.toIntOrNull() ?: 0
            val hasAudios = audios > 0

            return !isEligibleMember && hasAudios
        }

        /**
         * Unlike layout, any presence of these keys counts, whatever the value, so a neutral venue
         * of "0" returns true here though layout adds no icon for it.
         */
        fun shouldShowIcon(stem: TopicStem): Boolean {
            val data = stem.stemData
            return matchesMemberRule(stem) ||
                data.getString(ComponentRegistry.getAudioStreamKey()) != null ||
                data.getString(ComponentRegistry.getPlayByPlayKey()) != null ||
                data.getString(ComponentRegistry.getNeutralVenueKey()) != null ||
                data.getString(ComponentRegistry.getAdvantageTeamKey()) != null ||
                data.getString(ComponentRegistry.getCharityKey()) != null
        }
    }

    final override fun onLayoutChildren() {

        if (!needsUpdate) return

        // Without a stem, needsUpdate stays true, so a later layout pass retries.
        val currentStem = stem ?: return
        needsUpdate = false

        // Check if video is available
        if (matchesMemberRule(currentStem)) {
            imageName = "fixtureicons/VideoGrey.png"
        } else {
            // The audio icon needs a stream count that parses to a positive integer; otherwise
            // imageName keeps whatever value it already had.
            val streams = currentStem.stemData.getString(ComponentRegistry.getAudioStreamKey())
            if (streams != null && (streams.toIntOrNull() ?: 0) > 0) {
                imageName = "fixtureicons/Audio.png"
            }
        }

        addChild(iconRow)

        if (imageName != null) {
            icon.name = imageName ?: ""
            iconRow.addChild(icon)
            // For example, with padding 7 and a 16-wide icon, a width of 0 becomes 23.
            setWidth(getWidth() + padding + icon.getWidth())
            setIncludeInLayout(true)
        }

        // Neutral venue — positive value
        val neutralVenueValue = currentStem.stemData.getString(ComponentRegistry.getNeutralVenueKey())?.toIntOrNull()
        // A non-numeric value parses to null and adds no icon.
        if (neutralVenueValue != null && neutralVenueValue > 0) {
            neutralVenueIcon.name = "fixtureicons/NeutralVenue.png"
            iconRow.addChild(neutralVenueIcon)
            setWidth(getWidth() + padding + neutralVenueIcon.getWidth())
            setIncludeInLayout(true)
        }

        // Charity — value is "1"
        val charityValue = currentStem.stemData.getString(ComponentRegistry.getCharityKey())
        if (charityValue == "1") {
            charityIcon.name = "fixtureicons/Charity.png"
            iconRow.addChild(charityIcon)
            setWidth(getWidth() + padding + charityIcon.getWidth())
            setIncludeInLayout(true)
        }

        // Match advantage — value is 1 or 2
        val fixtureName = currentStem.stemData.getString(ComponentRegistry.getFixtureNameKey())
        val advantageValue = currentStem.stemData.getString(ComponentRegistry.getAdvantageTeamKey())
        val hasAdvantage = advantageValue == "1" || advantageValue == "2"
        if (hasAdvantage && fixtureName != null) {
            // Get team names from fixture name
            val splitTeams: Array<String> = splitTeamNames(fixtureName)

            // An advantage of "1" picks the first team and "2" the second, so "Lions v Tigers"
            // with "2" gives "Tigers"; fewer than two parts gives null.
            mapAdvantageFixtureIcon.teamName = (if (splitTeams.size > 1) {
                advantageValue?.toIntOrNull()?.let { splitTeams[it - 1] }
            } else {
                null
            })

            iconRow.addChild(mapAdvantageFixtureIcon)
            setWidth(getWidth() + padding + mapAdvantageFixtureIcon.getWidth())
            setIncludeInLayout(true)
        }


        // Sport indicator icons
        val sportId = currentStem.stemData.getString(ComponentRegistry.getSportIdKey())
        val currentInfo = GlobalState.session?.getValue(ConfigKey.CurrentInfoV4)
        // The sport icon shows when the session's CurrentInfoV4 string contains the sport id. It
        // resets the width to 20 and reuses icon with the sport image, shifted down 2 and sized to
        // its natural dimensions.
        if (sportId != null && currentInfo?.contains(sportId) == true) {
            setWidth(20f)
            setIncludeInLayout(true)
            icon.setY(icon.getY()+2)
            icon.name = "lateralswitcher/$sportId.png"
            icon.setHeight(icon.naturalHeight)
            icon.setWidth(icon.naturalWidth)
            iconRow.addChild(icon)
        }

        // Takes off the trailing padding: 23 from one 16-wide icon becomes 16, and hasIcon is set.
        if (getWidth() > 1f) {
            setWidth(getWidth() - padding)
            hasIcon = true
        }
    }

    final override fun onChildrenUpdate() {

        super.onChildrenUpdate()

        // Match the icon row to this view's size
        iconRow.setHeight(height)
        iconRow.setWidth(width)

        var iconCount = 0;
        // Worked example with padding 7: an icon at x 0 and width 16 gives 23. A 16-wide neutral
        // venue icon placed at 23 then gives 7 + 23 + 16 = 46, where charity is placed.
        var accumulatedWidth = padding;

        // Icon
        if (showIcon && iconRow.children.contains(icon)) {
            ComponentView.alignment.centerVertically(iconRow, icon)
            accumulatedWidth += icon.getX() + icon.getWidth(); iconCount++
        }

        // Neutral
        if (showNeutralVenue && iconRow.children.contains(neutralVenueIcon)) {

            ComponentView.alignment.centerVertically(iconRow, neutralVenueIcon)

            // Position neutral venue icon
            if(iconCount > 0)
                // The first shown icon keeps its own x; only later icons are moved.
                neutralVenueIcon.setX(accumulatedWidth)

            accumulatedWidth = padding + neutralVenueIcon.getX() + neutralVenueIcon.getWidth(); iconCount++
        }

        // Charity
        if (showCharity && iconRow.children.contains(charityIcon)) {

            ComponentView.alignment.centerVertically(iconRow, charityIcon)

            // Position charity icon
            if(iconCount > 0)
                charityIcon.setX(accumulatedWidth)

            // Charity does not raise iconCount, so it only affects where the advantage icon goes.
            accumulatedWidth = padding + charityIcon.getX() + charityIcon.getWidth()
        }

        // Map Advantage
        if (showMapAdvantage && iconRow.children.contains(mapAdvantageFixtureIcon)) {
            ComponentView.alignment.centerVertically(iconRow, mapAdvantageFixtureIcon)
            // Placed 7 left of the accumulated offset whatever padding holds.
            mapAdvantageFixtureIcon.setX(accumulatedWidth-7)
        }
    }

    private var showIcon = false;

    private val mapAdvantageFixtureIcon: MatchAdvantageView
        get() = mapAdvantageIconLazy.value

    private var showMapAdvantage = false;
    private fun createMapAdvantageIcon(context: Context) : MatchAdvantageView {
        showMapAdvantage = true
        return MatchAdvantageView(context)
    }

    private var showNeutralVenue = false;
    private fun createNeutralVenueIcon(context: Context): BitmapImageView {
        showNeutralVenue = true
        return BitmapImageView(context)
    }

    /** Charity icon. Displays Charity.png. */
    private val charityIcon: BitmapImageView
        get() = charityIconLazy.value

    private var showCharity = false;

    private fun createCharityIcon(context: Context): BitmapImageView {
        showCharity = true
        return BitmapImageView(context)
    }

    private fun createIcon(context: Context) : BitmapImageView
    {
        showIcon = true;
        return BitmapImageView(context)
    }

    /**
     * Splits a match fixture name ("Team A @ Team B" or "Team A v Team B") into its component team names.
     * Returns two empty strings if no known separator is found.
     */
    private fun splitTeamNames(fixtureName: String): Array<String> {
        // Separators are tried in order and the first one found wins. "A vs B" therefore splits on
        // " vs ", and "A-B" splits on "-". A name may split into more than two parts.
        for (separator in arrayOf(" @ ", " v ", " V ", " vs ", " VS ", "vs", "-")) {
            if (fixtureName.contains(separator)) {
                return fixtureName.split(separator).toTypedArray()
            }
        }
        // With no separator, the advantage lookup picks one of these empty strings as the team
        // name.
        return arrayOf("","")
    }

    override fun onFirstAttach() {
        setHeight(20f)
        // Left out of layout until onLayoutChildren adds an icon.
        setIncludeInLayout(false)
        markTransparent()
    }

    final override fun onStemDetached() {}
}
