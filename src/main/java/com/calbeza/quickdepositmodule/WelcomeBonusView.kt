/*
 * Shows a welcome bonus label, the bonus credit as a signed currency amount, and an optional
 * expiry line in a vertical stack. On first attach it registers for balance, user and session
 * config updates, then pushes the current balance through onBalanceChanged. The view is shown only
 * when the session's WelcomeBonusBalance value is "1" and the balance is funded, read from state
 * shared through the companion object. Expiry and user callbacks only set needsRefresh and request
 * layout, and onLayoutChildren then removes, restores or rewrites the expiry line.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import app.cardconfig.LifecycleListener
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.BalanceListener
import com.calbeza.gen6.util.BalanceModel
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.TextFormatter
import java.util.Date

internal class WelcomeBonusView(context: Context) : LayoutView(context), BonusExpiryListener, LifecycleListener, BalanceListener, UserPropertyListener {

    private var welcomeBonusLabel = SimpleView(context)
    private var amountText = AutosizeTextView(context)

    /**
     * Set by the expiry and user callbacks and cleared by the next layout pass, so the expiry text
     * is rebuilt once per change.
     */
    private var needsRefresh: Boolean = false
    private var expiryText = SimpleView(context)
    /**
     * Records that expiryText is detached, so it is added back only once when an expiry value
     * returns.
     */
    private var expiryRemoved: Boolean = false

    override fun onFirstAttach() {
        layout = verticalStack(2f)

        amountText.textFormat = QuickDepositPanel.smallBold
        welcomeBonusLabel.textFormat = QuickDepositPanel.`default`
        expiryText.textFormat = QuickDepositPanel.label

        amountText.autosizeToTextWidth = true
        amountText.autosizeToTextHeight = true
        welcomeBonusLabel.autosizeToTextWidth = true
        welcomeBonusLabel.autosizeToTextHeight = true
        expiryText.autosizeToTextWidth = true
        expiryText.autosizeToTextHeight = true

        welcomeBonusLabel.unsubscribe(
            "welcomebonus",
            ModuleId.QuickDepositModule
        )

        GlobalState.user.balanceModel.addListener(this)
        GlobalState.user.addListener(this)
        GlobalState.session?.subscribe(ConfigKey.WelcomeBonusBalance, this)

        addChild(welcomeBonusLabel)
        addChild(amountText)
        addChild(expiryText)

        // Applies the current balance at once rather than waiting for the first change callback,
        // so the amount and visibility are set on attach.
        GlobalState.user.balanceModel.let {
            this.onBalanceChanged(it)
        }
    }

    override fun onDataUpdated(stem: TopicStem, updateData: AttributeBlock) {
        updateVisibility()
    }

    private fun updateVisibility() {
        // The config value must equal the string "1"; with no session the comparison is against
        // null and the view stays hidden.
        val isConfigured =
            GlobalState.session?.getValue(ConfigKey.WelcomeBonusBalance) == "1"
        val showWelcomeBonus = isConfigured && welcomeBonusState.first

        // The hidden view is also left out of layout, and invalidation then redraws the result.
        setIncludeInLayout(showWelcomeBonus)
        setVisible(showWelcomeBonus)
        onInvalidated()
    }

    override fun onBonusExpiryUpdated(bonusExpiryTime: BonusExpiryTime?) {
        // Uses the credit from the last balance update: zero credit blanks the expiry translation
        // and clears expiryTime, so the next layout pass removes the line.
        if (welcomeBonusState.second == 0.0f) {
            expiryText.subscribe("expire", ModuleId.QuickDepositModule) { "" }
            expiryTime = null
        } else {
            expiryTime = bonusExpiryTime?.welcomebonusexpiry
        }
        // Mark the expiry text for refresh
        needsRefresh = true
        markLayoutPending()
    }

    /**
     * Raw expiry read as epoch milliseconds in onLayoutChildren; null or empty means no expiry
     * line is shown.
     */
    private var expiryTime: String? = null

    override fun onIntValueChanged(user: User, newValue: Int) {
        // Mark the expiry text for refresh
        needsRefresh = true
        markLayoutPending()
    }

    override fun onUserValueUpdated(user: User, newValue: String) {
        // Mark the expiry text for refresh
        needsRefresh = true
        markLayoutPending()
    }

    override fun onLayoutChildren() {
        // Layout passes with no pending change return early and leave the expiry line untouched.
        if (!needsRefresh) return
        needsRefresh = false
        val et = expiryTime
        if (et.isNullOrEmpty()) {
            this.removeSubview(expiryText)
            expiryRemoved = true
        } else {
            if (expiryRemoved) {
                addChild(expiryText)
                expiryRemoved = false
            }
            // The expiry timestamp is shifted by the user's offset in minutes
            val expiryDate = Date(Date(et.toLong()).time + GlobalState.user.timeOffsetMinutes * 60000)
            val formattedDate = TextFormatter.formatDate(expiryDate)
            val formattedTime = TextFormatter.formatTime(expiryDate)
            // The lambda appends the formatted date and time to the translated "expire" text.
            expiryText.subscribe("expire", ModuleId.QuickDepositModule) { translation ->
                translation + " " + formattedDate + " " + formattedTime
            }
        }
    }

    override fun onBalanceChanged(model: BalanceModel) {
        // A missing funded flag counts as false and missing credit as 0f, which hides the view and
        // triggers the zero-credit expiry branch.
        welcomeBonusState = Pair(
            model.funded ?: false,
            model.bonusCredit?.toFloat() ?: 0f
        )
        amountText.text =
            CurrencyFormatter.formatWithSign(
                CurrencyFormatter.formatCurrency(
                    model.bonusCredit ?: ""
                )
            )
        updateVisibility()
    }

    companion object {
        /**
         * Shared by every instance: first is the funded flag, second the bonus credit;
         * updateVisibility and onBonusExpiryUpdated read it, and any instance's balance update
         * overwrites it.
         */
        var welcomeBonusState: Pair<Boolean, Float> = Pair(false, 0f)
    }
}
