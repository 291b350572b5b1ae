/*
 * Rebuilds a team's badge views lazily. Each kit setter stores its value, sets a dirty flag and
 * calls markLayoutPending; onLayoutChildren then recreates the logo or kit badge, and the name
 * text, only when their flags are set. The flag image comes back through a callback into
 * applyFlagImage, and positionFlagBadge places it outside the stack after every layout pass.
 * onFirstAttach must run first, since it installs that layout and adds the name and form views
 * that the badge is later inserted in front of.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.SvgView
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.teamkitslib.TeamKitsManager

/**
 * A compact [LayoutView] that shows [kitBadge] with an optional [flagBadge]
 * at its bottom-right corner, the [teamNameView] below them, and a
 * [formView] for the team's form.
 *
 * - kitBadge is a team logo when classificationId and teamLogoId are set,
 *   otherwise a kit built from teamKitImage / teamKitId / teamKitColours.
 * - flagBadge loads V9FlagIcons/{teamFlagName} when a kit is built.
 * - formView is only filled when the form string is non-empty.
 */
class TeamBadgeView(context: Context) : LayoutView(context) {

    /* ---- configuration ---- */
    var teamKitImage: String? = null
        set(value) {
            // The equality guard avoids a rebuild when the same value is assigned again; the four
            // kit setters below follow the same pattern.
            if (value == field) return
            field = value
            badgesDirty = true
            markLayoutPending()
        }
    var teamKitColours: String? = null
        set(value) {
            if (value == field) return
            field = value
            badgesDirty = true
            markLayoutPending()
        }
    var teamKitId: String? = null
        set(value) {
            if (value == field) return
            field = value
            badgesDirty = true
            markLayoutPending()
        }
    var teamLogoId: String? = null
        set(value) {
            if (value == field) return
            field = value
            badgesDirty = true
            markLayoutPending()
        }
    var teamFlagName: String? = null
        set(value) {
            if (value == field) return
            field = value
            badgesDirty = true
            markLayoutPending()
        }
    /**
     * Has no setter, so changing it alone does not rebuild the badge until another kit field
     * changes.
     */
    var classificationId: String? = null
    var delegate: TeamBadgeDelegate? = null

    var formData: String? = null
        set(value) {
            // Sets no dirty flag, because onLayoutChildren applies form data on every pass.
            if (value == field) return
            field = value
            markLayoutPending()
        }

    /* ---- state ---- */
    private val teamNameView = SingleLineTextView(context)
    var teamName: String = ""
        set(value) {
            if (value == field) return
            field = value
            nameDirty = true
            markLayoutPending()
        }
    private var kitBadge: ComponentView? = null
    private var flagBadge: ComponentView? = null

    /**
     * Starts true so that the first layout pass builds the badges; nameDirty starts true for the
     * same reason.
     */
    private var badgesDirty = true

    private var nameDirty = true
    private val formView = FormGuideView(context)
    /**
     * While false, each layout pass that applies form data sets the form's alpha back to 0.
     */
    private var formVisible = false

    companion object {

        /**
         * Adds the loaded flag image to the view hierarchy as the flag badge.
         */
        private fun applyFlagImage(view: TeamBadgeView, image: SvgView?) {
            image ?: return
            view.run {
                (image).run {
                    // Kept out of the stack layout; its position comes only from
                    // positionFlagBadge.
                    includeInLayout = false
                    this.width = 15f
                    this.height = 15f
                }
                addChild(image)
                flagBadge = image
                onInvalidated()
            }
        }

        /**
         * Positions the flag badge anchored to the bottom-right corner of the
         * kit badge.
         */
        private fun positionFlagBadge(view: TeamBadgeView) {
            val flag = view.flagBadge ?: return
            val kit = view.kitBadge ?: return
            flag.run {
                // With the kit at (0, 0), sized 35 by 35, and a 15 by 15 flag, the flag lands at
                // (20, 20).
                x = kit.x + kit.width - width
                y = kit.y + kit.height - height
            }
        }
    }

    override fun onFirstAttach() {
        markTransparent()
        // The after-callback runs once the stack has placed its children, so the flag follows the
        // kit.
        verticalStack().withAfterCallback { positionFlagBadge(this) }.also { layout = it }
        teamNameView.autosizeToTextHeight = true
        teamNameView.paddingTop = 6f
        teamNameView.textFormat = FixtureCardView.CENTER_BOLD_TEXT_STYLE
        addChild(teamNameView)
        addChild(formView)
    }

    override fun onLayoutChildren() {
        if (badgesDirty) {
            badgesDirty = false
            kitBadge?.onLayoutPass()
            flagBadge?.onLayoutPass()
            // Cleared so that, if neither a logo nor a kit is created, positionFlagBadge and
            // fadeBadges stop acting on the old badge.
            kitBadge = null
            var kitHandled = false

            // A team logo takes precedence over the kit badge.
            val classificationId = classificationId
            val logoId = teamLogoId
            if (!logoId.isNullOrEmpty() && !classificationId.isNullOrEmpty()) {
                // A null result falls through to the kit branch below.
                TeamKitsManager.createTeamLogoView(
                    context,
                    classificationId,
                    logoId,
                )?.let { logo ->
                    kitBadge = logo
                    logo.run {
                        height = 35f
                        width = 35f
                    }
                    // Index 0 puts the badge above the name and the form in the vertical stack.
                    addSubviewAt(logo, 0)
                    kitHandled = true
                }
            }

            if (!kitHandled) {
                // Without a classificationId no badge or flag is created; teamKitColours "a,b" is
                // passed as a list of two strings, and null stays null.
                if (!classificationId.isNullOrEmpty()) {
                    val logo = TeamKitsManager.createKitView(
                        context,
                        classificationId,
                        teamKitImage,
                        teamKitId,
                        teamKitColours?.split(","),
                    )
                    kitBadge = logo
                    logo.run {
                        height = 35f
                        width = 35f
                    }
                    addSubviewAt(logo, 0)

                    // A flag is requested only on the kit path, never with a logo.
                    teamFlagName?.takeIf { it.isNotEmpty() }
                        ?.let { flagName ->
                            val baseUrl = GlobalState.getBaseUrl()
                            SvgView.fromUrl(context, baseUrl + "/home/images/Home/imgs/V9FlagIcons/$flagName") { image ->
                                applyFlagImage(this, image)
                            }
                        }
                }
            }
        }

        if (nameDirty) {
            teamNameView.text = teamName
            requestChildUpdate()
            onInvalidated()
            nameDirty = false
        }

        val data = formData
        if (!data.isNullOrEmpty()) {
            formView.formData = data
            // Keeps newly filled form data hidden until showForm is called.
            if (!formVisible) formView.alpha = 0f
        }
    }

    /**
     * Fades the kit/flag badges and the form for the given ratio.
     *
     * @param ratio Progress in [0, 1].
     */
    fun fadeBadges(ratio: Float) {
        // Stays at 0 until ratio reaches 0.25 and then rises linearly: 0.625 gives 1 - 0.375 /
        // 0.75 = 0.5, and 1 gives 1.
        val alpha = maxOf(0f, 1f - (1f - ratio) / 0.75f)
        kitBadge?.alpha = alpha
        flagBadge?.alpha = alpha
        // Only update form alpha when the form is actually rendered
        if (formView.width > 0f) formView.alpha = alpha
    }
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // The name spans the full view width, and its height comes from the text style.
        teamNameView.width = width
        teamNameView.height = teamNameView.getTextStyle().height.toFloat()

    }

    fun showForm() {
        formView.alpha = 1f
        // Setting formVisible stops later layout passes from hiding the form again; hideForm
        // clears it.
        formVisible = true
    }

    fun hideForm() {
        formView.alpha = 0f
        formVisible = false
    }
}
