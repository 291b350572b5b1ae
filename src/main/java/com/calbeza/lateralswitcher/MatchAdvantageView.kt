/*
 * Shows a 15 by 15 icon that opens a team-name popup when tapped. Tapping marks the view active
 * and builds a TeamNamePopup placed under the icon, with this view as its listener. Every way the
 * popup closes (its own tap, dismiss or reset) removes it from PopupManager, drops its viewport
 * observer and calls back refresh here, which clears the active state. Changing the active state
 * only raises a flag and asks for a child update; the icon image itself is swapped during the next
 * onLayoutChildren pass.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class MatchAdvantageView(context: Context) : ComponentView(context), Refreshable {

    companion object {
        /**
         * Shared text style that TeamNamePopup gives to its label.
         */
        val textFormat = TextStyle(
            font = FontCache.Default(14f),
            color = ThemePresets.PresetSlateGrey0,
            alignment = Gravity.left
        )

        /**
         * Takes the view as a parameter so the companion can read the view's private icon; the tap
         * itself is not used.
         */
        private fun showTeamPopup(view: MatchAdvantageView, tap: Tap) {
            view.setActive(true)

            val popup = TeamNamePopup(view.context)
            popup.teamName = view.teamName
            popup.listener = view

            // The view's window position converted to density-independent units, so it matches the
            // units of the icon's own x and y.
            val triggerOrigin = Point2(ComponentView.divideByDensity(view.globalRect.left.toFloat()), ComponentView.divideByDensity(view.globalRect.top.toFloat()))

            // Start the popup half an icon width left of the icon
            popup.x = triggerOrigin.x + view.icon.x - (view.icon.width / 2)
            // Place the popup just below the icon
            popup.y = triggerOrigin.y + view.icon.y + view.icon.height
            // Anchor the arrow at the icon's window X
            popup.anchorX = ComponentView.divideByDensity(view.icon.globalRect.left.toFloat())

            // The popup's own layout later re-centres it on this x and keeps it inside the
            // viewport.
            PopupManager.addPopup(popup)
        }
    }

    var teamName: String? = null
    private var active = false
    private var needsIconRefresh = false

    private val icon = BitmapImageView(context)

    /**
     * The flag makes the next onLayoutChildren choose the icon from active rather than leave the
     * image unchanged.
     */
    private fun setActive(value: Boolean) {
        needsIconRefresh = true
        requestChildUpdate()
        active = value
    }

    // Refreshable — called when popup is dismissed
    override fun refresh() {
        setActive(false)
        // Drops any viewport observer registered under this view as well.
        UiState.unregisterObserver(this)
    }

    override fun onFirstAttach() {
        width = 15f
        height = 15f
        icon.width = 12f
        icon.height = 12f
        // The grey image is shown only until the first setActive call; from then on
        // onLayoutChildren picks one of the green images, including after the popup is dismissed.
        icon.name = "fixtureicons/MapAdvantageGrey.png"
        addChild(icon)
        setTapHandler { tap -> showTeamPopup(this, tap) }
    }

    override fun onLayoutChildren() {
        if (needsIconRefresh) {
            needsIconRefresh = false
            icon.name = if (active) "fixtureicons/MapAdvantageGreenActive.png"
            else "fixtureicons/MapAdvantageGreen.png"
        }
    }

    override fun onChildrenUpdate() {
        // The 12 unit icon sits flush right and vertically centred in the 15 unit view, leaving 3
        // units free on the left.
        ComponentView.alignment.dockRight(this, icon, 0f)
        ComponentView.alignment.centerVertically(this, icon)
    }

    // ------------------------------------------------------------------
    //  Popup showing the team name
    // ------------------------------------------------------------------
    class TeamNamePopup(context: Context) : ComponentView(context), AnimatedVisibility {

        var teamName: String? = null
        var listener: Refreshable? = null  // notified on dismiss so button icon can reset
        var anchorX: Float? = null          // X position (in window coords) to align the arrow tip to

        private val popupRect by lazy { ScaledRect() }
        /**
         * Holds the first x the popup had, so that repeated layout passes centre from that point
         * instead of moving the popup again each time.
         */
        private var originX: Float? = null
        private val label = AttributedTextField(context)
        private val arrow = ArrowView(context)

        override fun onFirstAttach() {
            markTransparent()

            label.textFormat = textFormat
            label.autosizeToTextHeight = true
            // The text for this key has {TeamName} replaced by the current team name, or by "N/A"
            // when the name is null.
            label.subscribe("matchadvantagepopup", ModuleId.LateralSwitcher) {
                it.replace("{TeamName}", teamName ?: "N/A")
            }
            addChild(label)
            addChild(arrow)
            // Closes the popup in the same way as dismiss and onReset.
            setTapHandler {
                PopupManager.removePopup(this)
                UiState.unregisterObserver(this)
                listener?.refresh()
            }
        }

        override fun onChildrenUpdate() {
            label.width = 280f
            val style = label.getTextStyle()
            label.x = 15f
            label.y = 17f

            // The label is capped at 280 wide and shrinks to the measured text width when the text
            // is narrower.
            if (style.width < 280f) {
                label.width = style.width.toFloat()
            }

            width = label.width + 40
            // The label's y of 17 is added both above and below the label.
            height = label.height + label.y * 2

            // Centre the popup on its x, then move it 6px to the right
            val startX = originX ?: x.also { originX = it }
            // For example, a startX of 100 and a width of 120 give x = 100 - (60 - 6) = 46.
            x = startX - ((width / 2) - 6)

            // Keep the popup inside the viewport's right edge
            UiState.unregisterObserver(this)
            // The old observer is removed first so each layout pass leaves only one registered.
            // For example, x 300 and width 120 in a viewport 400 wide overflow by 20, so x becomes
            // 280.
            UiState.registerObserver(this) { metrics ->
                if (x + width > metrics.width) {
                    val overflow = x + width - metrics.width
                    x -= overflow
                }
            }

            anchorX?.let {
                // The arrow's x is relative to the popup, so the window anchor has the popup's own
                // x taken off it.
                arrow.x = it - x
            }
            // The body starts at y 9, just under the arrow, which sits at y 4 with a height of 5.
            popupRect.setScaledBounds(0f, 9f, width - 10, height - 12)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            val rectangle: ScaledRect = popupRect
            graphics.drawRoundedRect(rectangle, ThemePresets.PresetCoral0, 2f)
        }

        override val visibilityMode = PopupManager.PopupPosition.None

        override fun dismiss() {
            PopupManager.removePopup(this)
            UiState.unregisterObserver(this)
            listener?.refresh()
        }

        override fun hide() {
        }

        override val showAnimator: Tween
            get() {
                // Over 0.75 seconds the popup fades in from alpha 0 to 1 while sliding up from 10
                // units below its starting y.
                val originalY = y
                val animationDistance = 10f
                return createTween(
                    { value ->
                        alpha = value
                        y = originalY + animationDistance - (animationDistance * value)
                    },
                    { 0f },
                    { 1f },
                    seconds = 0.75f,
                    ease = Easing.easeInOutFunction
                )
            }

        override fun onReset() {
            PopupManager.removePopup(this)
            UiState.unregisterObserver(this)
            listener?.refresh()
        }

        // Small triangle above the popup body pointing up toward the icon
        class ArrowView(context: Context) : ComponentView(context) {

            companion object {
                private val ARROW_POINTS = arrayOf(
                    Point2(6f, 0f),   // top apex
                    Point2(0f, 5f),   // bottom-left
                    Point2(12f, 5f),  // bottom-right
                    Point2(6f, 0f)    // close
                )
            }

            override fun onFirstAttach() {
                markTransparent()
                y = 4f   // sits just above the popup body
                width = 12f
                height = 5f
            }

            override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                graphics.drawPolygon(ARROW_POINTS, ThemePresets.PresetCoral0)
            }
        }
    }
}
