/*
 * Shows the bet-credits balance and, when known, a line with the date and time when the credits
 * expire. Balance updates refresh the amount and decide whether to fetch the expiry over HTTP or
 * clear it. Bonus-expiry updates from the parent view decide, per a session setting, whether to
 * take their expiry value. Every path that changes what the expiry line should show sets
 * expiryDirty and requests layout. onLayoutChildren then rebuilds or removes the line.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.BalanceListener
import com.calbeza.gen6.util.BalanceModel
import com.calbeza.gen6.util.CurrencyFormatter
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.TextFormatter
import logfields.LogFieldFactory
import logging.LogLevel
import java.util.Date

internal class BetCreditsExpiryView(context: Context) : LayoutView(context), BonusExpiryListener, BalanceListener, UserPropertyListener {
    private val betCreditsLabel = SimpleView(context)
    private val balanceText     = AutosizeTextView(context)
    private val expiryLabel     = SimpleView(context)

    private val request = HttpLoader()
    private var betCreditExpiry: String? = null
    /**
     * Set by any change that needs the expiry line rebuilt; onLayoutChildren clears it and does
     * the work only once per batch of changes.
     */
    private var expiryDirty     = false

    /**
     * Per instance: the last parsed bonus, used to detect increases.
     */
    private var previousAmount = 0f

    private companion object {
        /**
         * A companion field, so one value is shared by every instance of this view.
         */
        var cachedAmount = 0f
    }

    override fun onFirstAttach() {
        layout = verticalStack(2f)
        balanceText.   textFormat = QuickDepositPanel.smallBold
        betCreditsLabel.textFormat= QuickDepositPanel.`default`
        expiryLabel.   textFormat = QuickDepositPanel.label

        balanceText.   autosizeToTextWidth  = true
        balanceText.   autosizeToTextHeight = true

        betCreditsLabel.autosizeToTextWidth = true
        betCreditsLabel.autosizeToTextHeight= true

        expiryLabel.   autosizeToTextWidth  = true
        expiryLabel.   autosizeToTextHeight = true

        betCreditsLabel.unsubscribe(
            "betcredits",
            ModuleId.QuickDepositModule,
        )

        GlobalState.lazyHandlerTwo.balanceModel.addListener(this)
        GlobalState.lazyHandlerTwo.addListener(this)
        addChild(betCreditsLabel)
        addChild(balanceText)
        addChild(expiryLabel)

        // Calls the handler once with the current model, without checking for a balance, so the
        // amount shows at attach.
        GlobalState.lazyHandlerTwo.balanceModel.let(::onBalanceChanged)
    }

    private fun fetchBetCreditsExpiry() {
        // Both callbacks are set before every request.
        request.bytesCallback  = ::onExpiryResponse
        request.errorMessageCallback = ::logExpiryError
        request.executeRequest(
            "${GlobalState.getBaseUrl()}/balancedataapi/getbetcreditsexpiryv2",
            HttpLoader.RequestOptions(),
        )
    }

    private fun onExpiryResponse(bytes: ByteArray) {
        // The body is kept as text; onLayoutChildren later parses it with toLong as a millisecond
        // timestamp, so a body that is not a decimal integer makes that parse throw.
        betCreditExpiry = String(bytes)
        expiryDirty     = true
        markLayoutPending()
    }

    private fun logExpiryError(msg: String) {
        GlobalState.logger.log(
            "Failed To Get Users Bet Credits Expiry Time",
            LogLevel.ERROR,
            LogFieldFactory.field("Error", msg),
        )
    }

    /**
     * Ignores its argument and returns an empty string, which blanks the expiry text it is
     * subscribed with.
     */
    private fun emptyString(s: String) = ""

    // Produces "<translation> <date> <time>"
    private fun formatExpiryText(fmtDate: String, fmtTime: String, s: String): String =
        "$s $fmtDate" + " " + fmtTime

    private fun emptyExpiryText(s: String): String = ""

    // ── interface callbacks ───────────────────────────────────────────────────

    override fun onUserIntValueUpdated(user: User, newValue: Int) {
        // Only schedules a rebuild; the user value itself is not read here.
        expiryDirty = true
        markLayoutPending()
    }

    override fun onUserValueUpdated(user: User, newValue: String) {
        expiryDirty = true
        markLayoutPending()
    }

    override fun onBonusExpiryUpdated(bonusExpiryTime: BonusExpiryTime?) {
        // The setting is either "*" for every user or a comma list of user ids, e.g. "12,34" shows
        // the line for user "34". Entries are not trimmed, and a missing setting yields an empty
        // list.
        val showSetting = GlobalState.session?.get(ConfigKey.BetCreditsExpiryDateShow)
        val showList = showSetting
            ?.split(",")
            ?: arrayListOf()
        val userId = GlobalState.lazyHandlerTwo.userId
        if (showSetting == "*" || userId in showList) {
            // A zero cached bonus means there are no credits to expire, so the line is blanked and
            // the expiry cleared instead of taking the new value.
            if (cachedAmount == 0f) {
                expiryLabel.subscribe(
                    "expire",
                    ModuleId.QuickDepositModule,
                    ::emptyExpiryText,
                )
                betCreditExpiry = null
            } else {
                betCreditExpiry = bonusExpiryTime?.betcreditexpiry
            }
        }

        // Marked dirty even when the user is not shown the line, in which case betCreditExpiry
        // keeps its earlier value.
        expiryDirty = true
        markLayoutPending()
    }

    override fun onBalanceChanged(model: BalanceModel) {
        // A null or unparsable balance keeps the last cached amount.
        cachedAmount = model.bonus?.toFloatOrNull() ?: cachedAmount
        // A null bonus is formatted as an empty string.
        balanceText.text = CurrencyFormatter.formatWithSign(CurrencyFormatter.formatCurrency(model.bonus ?: ""))

        // With the welcome-bonus setting equal to "1" no expiry is fetched or cleared here; only
        // the amount and cache update.
        if (GlobalState.session?.get(ConfigKey.WelcomeBonusBalance) != "1") {
            // An unparsable bonus returns early and leaves previousAmount unchanged.
            val amt = model.bonus?.toFloatOrNull() ?: return
            // E.g. previous 0 and bonus "5" fetch the expiry; a later "0" blanks it instead. A
            // drop to a non-zero amount does neither.
            if (amt > previousAmount) {
                fetchBetCreditsExpiry()
            } else if (amt == 0f) {
                expiryLabel.subscribe(
                    "expire",
                    ModuleId.QuickDepositModule,
                    ::emptyString,
                )
                // expiryDirty is not set here, so the label is removed only at the next layout
                // that another change has marked dirty.
                betCreditExpiry = null
            }
            previousAmount = amt
        }
    }

    override fun onLayoutChildren() {
        if (!expiryDirty) return
        expiryDirty = false

        val expiry = betCreditExpiry
        if (expiry.isNullOrEmpty()) {
            removeSubview(expiryLabel)
        } else {
            // Shifts the UTC timestamp by the user's offset; e.g. offsetMinutes 60 adds 3,600,000
            // ms.
            val date = Date(Date(expiry.toLong()).time + GlobalState.lazyHandlerTwo.offsetMinutes * 60000)

            val timeStr = TextFormatter.formatTime(date)
            val dateStr = TextFormatter.formatDate(date)

            // The line dropped while no expiry was known comes back with the one that arrives later
            addChild(expiryLabel)
            expiryLabel.subscribe(
                "expire",
                ModuleId.QuickDepositModule,
            ) { translation -> formatExpiryText(dateStr, timeStr, translation) }
        }
    }
}
