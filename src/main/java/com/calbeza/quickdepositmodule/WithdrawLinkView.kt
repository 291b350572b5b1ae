/*
 * Clickable withdraw link made of an arrow and a text label, drawn inside a rounded bordered box.
 * On first attach it reads a remote flag and builds its children only if that flag is not false.
 * Layout, minimum width and recentring are handled through the width property and postLayout. A
 * tap closes the members menu and, after a delay, logs a CTA event and navigates to the withdraw
 * URL from the card config.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import android.os.Bundle
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.util.ModuleId
import com.calbeza.membersmenumodule.MembersMenuRegistry
import config2.ConfigKey
import config2.RemoteConfig
import logfields.LogFieldFactory
import logging.LogLevel
import app.theme.ThemePresets

open class WithdrawLinkView(context: Context) : DepositComponentView(context) {

    private var withdrawArrow = WithdrawArrowView(context)
    private var withdrawButton = SimpleView(context)
    /**
     * Must be assigned before the first attach, because onFirstAttach reads it and a lateinit
     * property throws if it is still unset.
     */
    lateinit var remoteConfig : RemoteConfig

    /**
     * The tap handler is set at construction, so taps reach handleTap even when the remote flag
     * left the view empty.
     */
    override var tapHandler: ((Tap) -> Unit)? = { tap ->
        handleTap(this, tap)
    }

    override var width: Float
        get() {
            var suggestedWidth = super.width
            // Enforces a minimum width of 90. For example, a super width of 60 reads as 90, while
            // 120 reads as 120.
            suggestedWidth = when (suggestedWidth > 90f) {
                true -> super.width
                false -> 90f
            }
            return suggestedWidth
        }
        set(value) {
            // Every width change recentres the arrow and the label vertically, so they stay
            // aligned after resizing.
            super.width = value
            alignment.centerVertically(this, withdrawArrow)
            alignment.centerVertically(this, withdrawButton)
        }

    override fun onFirstAttach() {

        val withdrawButtonFlag =
            remoteConfig.getConfigValue(
                ConfigKey.WITHDRAW_BUTTON_ENABLED,
                Boolean::class
            )

        // Nothing is built when the withdraw button is switched off remotely
        if (withdrawButtonFlag == false) {
            return
        }

        markTransparent()

        layout = horizontalFill(
            verticalMargin = 5f,
            topMargin = 10f,
            bottomMargin = 5f
        )

        addChild(withdrawArrow)

        withdrawButton.unsubscribe("withdraw", ModuleId.QuickDepositModule)
        withdrawButton.textFormat = QuickDepositPanel.heading
        withdrawButton.setHeight(12f)
        withdrawButton.autosizeToTextWidth = true
        alignment.centerVertically(this, withdrawButton)
        addChild(withdrawButton)

        // Runs after layout, so the width is taken from the label's measured text.
        postLayout = { applyWidth(this) }
    }

    // Sizes the view to the width of the withdraw text
    private fun applyWidth(view: WithdrawLinkView) {
        view.setWidth(view.withdrawButton.getTextStyle().width.toFloat())
    }

    // Closes the members menu and opens the withdraw page after a short delay
    private fun handleTap(view: WithdrawLinkView, tap: Tap) {
        MembersMenuRegistry.registry?.closeMenu()
        after(0.3f) { openWithdraw(view) }
    }

    // Navigates to the withdraw page and logs analytics
    private fun openWithdraw(view: WithdrawLinkView) {
        val linkID = WebLinkId.WITHDRAW
        val url = CardConfigLoader.getInstance().getUrlById(linkID)

        AppEventLogger.instance.logEvent("cta_click", Bundle().apply {
            // Falls back to "Withdraw" when the label has no text.
            putString("cta_text", view.withdrawButton.text ?: "Withdraw")
            putString("cta_name", "withdraw")
            putString("cta_type", "quick deposit")
        })

        // An empty URL from the card config means no navigation happens, and an error with the
        // link ID is logged.
        if (url.isEmpty()) {
            GlobalState.logger.log(
                "Withdraw link in Members Menu failed to get URL",
                LogLevel.ERROR,
                LogFieldFactory.of("ID", linkID.value)
            )
        } else {
            AppNavigationManager.navigateTo(url)
        }
    }

    /**
     * Draws a rounded, bordered rectangle using two theme presets over the view's scaled rect.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(
            rect,
            ThemePresets.PresetFern0,
            ThemePresets.PresetDeepNavy50,
            1f,
            5f
        )
    }

}
