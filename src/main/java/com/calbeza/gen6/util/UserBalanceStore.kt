/*
 * Keeps the latest account balance figures from push messages and tells registered
 * BalanceListeners when they change. A message passed to onMessageSent is decoded as JSON into
 * UserBalance when its topic suffix is BAL2, and is otherwise split as a "$"-separated string,
 * unless it starts with 'D', which triggers a new balance request. Requests are built from a
 * command, the session token and CommandBytes.sessionTag, then published on the "command" topic
 * through GlobalState.dataFactory, which this store also registers with at construction.
 */
package com.calbeza.gen6.util

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.PushMessageDelegate
import com.calbeza.gen6.net.Delimiter
import com.calbeza.gen6.net.StreamMessage
import com.google.gson.Gson
import delegation.Delegable
import delegation.DelegateList
import logging.EntryType
import logging.LogLevel
import java.util.Locale

/**
 * Receives push balance messages and keeps the latest balance values.
 */
class UserBalanceStore : PushMessageDelegate, BalanceModel, Delegable<BalanceListener> {

    /**
     * Each figure stays null until a successful update and can only be set from inside this class.
     */
    override var balance: String? = null
        private set
    override var withdrawable: String? = null
        private set
    override var bonus: String? = null
        private set
    override var credit: String? = null
        private set
    override var pending: String? = null
        private set
    override var currency: String? = null
        private set
    override var exposure: String? = null
        private set
    override var locked: String? = null
        private set
    override var free: String? = null
        private set
    override var reserved: String? = null
        private set
    override var bonusCredit: String? = null
        private set
    override var funded: Boolean? = null
        private set
    /**
     * Last payload handed to either parsing path, set even when that payload is then rejected.
     */
    override var rawMessage: String = ""
        private set

    private val delegateList = DelegateList<BalanceListener>()
    override fun getDelegates(): ArrayList<BalanceListener> = delegateList.getDelegates()

    init {
        GlobalState.dataFactory.addDelegate(this)
    }

    override fun addDelegate(delegate: BalanceListener) { delegateList.addDelegate(delegate) }
    override fun removeDelegate(delegate: BalanceListener) { delegateList.removeDelegate(delegate) }

    /**
     * Received messages are ignored; all parsing happens in onMessageSent.
     */
    override fun onMessageReceived(message: StreamMessage) {}

    override fun onMessageSent(message: StreamMessage) {
        val data = String(message.payload, Charsets.UTF_8)
        // Takes the text after the first underscore, e.g. topic "user_BAL2" gives "BAL2"; a topic
        // without an underscore is used whole, because indexOf returns -1.
        val dataTypeRaw = message.topic.substring(message.topic.indexOf("_") + 1)
        
        if (dataTypeRaw == "BAL2") {
            parseBalancePush(data)
            return
        }
        
        GlobalState.logger.log(
            "Push balance received",
            LogLevel.INFO,
            mapOf("Balance Data" to data),
            entryType = EntryType.PUSH_MESSAGE_CONNECTION_ENTRY
        )

        // A payload that begins with 'D' is not parsed; a balance request is sent instead and
        // current values stay.
        if (data.isNotEmpty() && data[0] == 'D') {
            sendCommand(CommandBytes.balanceCommand)
        } else {
            applyBalanceString(data)
        }
    }

    /**
     * Non-numeric input becomes 0.0; Locale.UK gives a dot separator, so "7.5" becomes "7.50" and
     * "abc" becomes "0.00".
     */
    private fun formatAmount(rawValue: String): String {
        val numeric = rawValue.toDoubleOrNull() ?: 0.0
        return String.format(Locale.UK, "%.2f", numeric)
    }

    /**
     * Both commands go through sendCommand, balance first, and each is dropped silently by the
     * same guards.
     */
    override fun refreshBalances() {
        sendCommand(CommandBytes.balanceCommand)
        sendCommand(CommandBytes.refreshCommand)
    }

    private fun getSessionBytes(): ByteArray? {
        return CookieStoreManager.getInstance().getSessionToken()?.toByteArray(Charsets.UTF_8)
    }

    // Layout: action, record delimiter, session, field delimiter, session tag
    private fun buildCommand(action: ByteArray, session: ByteArray): ByteArray {
        // E.g. action "refresh" and session "abc" give the bytes of "refresh", one
        // record-delimiter byte, "abc", one field-delimiter byte and "SPTBK".
        val result = action + byteArrayOf(Delimiter.RECORD_DELIM.code.toByte()) + session +
            byteArrayOf(Delimiter.FIELD_DELIM.code.toByte()) + CommandBytes.sessionTag

        return result
    }

    private fun parseBalancePush(pushBalanceData: String) {
        // A decode exception is logged and, like a null result from Gson, ends the update with
        // every field and rawMessage unchanged.
        val balanceModel = try {
            Gson().fromJson(pushBalanceData, UserBalance::class.java)
        } catch (ex: Exception) {
            GlobalState.logger.log("Failed to decode UserBalance payload", LogLevel.ERROR, mapOf("Error" to (ex.message ?: "")))
            null
        } ?: return

        GlobalState.logger.log(
            "UserBalance push message received",
            LogLevel.INFO,
            mapOf("Payload" to balanceModel.toString()),
            entryType = EntryType.PUSH_MESSAGE_CONNECTION_ENTRY
        )

        applyBalanceModel(balanceModel, pushBalanceData)
    }

    private fun sendCommand(action: ByteArray) {
        // No command is built while the store is disabled or while no session token is available.
        if (!GlobalState.store.enabled) return
        val session = getSessionBytes() ?: return
        val subscriptionData = buildCommand(action, session)
        publishCommand(subscriptionData)
    }

    private fun publishCommand(subscriptionData: ByteArray) {
        try {
            // The command is turned back into UTF-8 text for publishMessage; a failure is logged
            // without its details.
            val message = String(subscriptionData, Charsets.UTF_8)
            GlobalState.dataFactory.publishMessage("command", message)
        } catch (ex: Exception) {
            GlobalState.logger.log("Failed to call push balance", LogLevel.ERROR)
        }
    }

    private fun applyBalanceModel(balanceModel: UserBalance, balanceMessage: String) {
        rawMessage = balanceMessage
        // A null or empty totalBalance rejects the whole model: a diagnostic with the country,
        // user name and model is recorded, no figure changes and listeners are not called.
        if (balanceModel.totalBalance.isNullOrEmpty()) {
            ActionEvents.record(DiagnosticEvent.PoisonBalance)
            ActionEvents.log(DiagnosticKey.BalanceModel,
                "{ \"${DiagnosticKey.LogBalanceFallback.code}\": " +
                "\"CountryId: ${GlobalState.user.countryId}, UserName: ${GlobalState.user.username}, " +
                "BalanceMessage: $balanceModel\" }")
            return
        } else {
            // Values are copied as received, without the two-decimal formatting of the string
            // path.
            balance = balanceModel.totalBalance
            withdrawable = balanceModel.withdrawableBalance
            bonus = balanceModel.betCreditsBalance
            credit = balanceModel.stakeRollover
            pending = balanceModel.stakeRolloverRequirement
            currency = balanceModel.depositRollover
            exposure = balanceModel.depositRolloverRequirement
            locked = balanceModel.withdrawableWinningsBalance
            free = balanceModel.nonWithdrawableWinningsBalance
            reserved = balanceModel.playableBalance
            bonusCredit = balanceModel.depositBonusBalance
            funded = balanceModel.depositBonusActive
        }
        for (delegate in delegates) { delegate.onBalanceChanged(this) }
    }

    private fun applyBalanceString(balanceMessage: String) {
        rawMessage = balanceMessage
        // E.g. "B$10$5$0$0$0$0$0$0$0" splits into 10 parts: part 0 is ignored, balance becomes
        // "10.00" and withdrawable "5.00", and reserved keeps its old value because there is no
        // part 10.
        val dataArray = balanceMessage.split("\$")
        // Parts 1 to 9 are read by position, so an accepted message needs at least ten parts;
        // bonusCredit and funded are never set on this path.
        if (dataArray.size > 1 && dataArray[1].isNotEmpty()) {
            balance = formatAmount(dataArray[1])
            withdrawable = formatAmount(dataArray[2])
            bonus = formatAmount(dataArray[3])
            credit = formatAmount(dataArray[4])
            pending = formatAmount(dataArray[5])
            currency = formatAmount(dataArray[6])
            exposure = formatAmount(dataArray[7])
            locked = formatAmount(dataArray[8])
            free = formatAmount(dataArray[9])
            if (dataArray.size == 11) reserved = formatAmount(dataArray[10])
            for (delegate in delegates) { delegate.onBalanceChanged(this) }
        } else {
            ActionEvents.record(DiagnosticEvent.PoisonBalance)
            ActionEvents.log(DiagnosticKey.BalanceModel,
                "{ \"${DiagnosticKey.LogBalanceFallback.code}\": " +
                "\"CountryId: ${GlobalState.user.countryId}, UserName: ${GlobalState.user.username}, " +
                "BalanceMessage: $balanceMessage\" }")
        }
    }
}
