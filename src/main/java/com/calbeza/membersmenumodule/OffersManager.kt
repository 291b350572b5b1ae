package com.calbeza.membersmenumodule

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import com.calbeza.gen6.data.GlobalState
import renronia.MessageFlag
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.UiState

/**
 * The offers shown in the members menu: asks again for their page data, copies an offer's code and
 * logs what the user does with an offer.
 */
object OffersManager {

    private val topics = listOf(MembersMenuTopic.OFFERSTOPIC.topicValue, MembersMenuTopic.INPLAYOFFERSTOPIC.topicValue)

    /**
     * Requests the offers topics that are loaded again, so their views show the user's current offers: the old stems are
     * shed, and the open menu builds its offers tab again from the new ones.
     */
    fun refresh() {
        topics.filter { GlobalState.store.findStem(it) != null }.forEach { topic ->
            GlobalState.messageHandler.unsubscribe(topic, MessageFlag.NO_GRACE_PERIOD)
            GlobalState.messageHandler.subscribe(topic) { (MembersMenuModule.popupContainer() as? MembersMenuModule)?.menu?.reloadOffers() }
        }
    }

    fun copyToClipboard(text: String) {
        val clipboard = UiState.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("offer", text))
    }

    fun trackEvent(offer: String) {
        AppEventLogger.instance.logEvent("members_menu_offer", Bundle().apply { putString("offer", offer) })
    }
}
