/*
 * A members-menu item that lets the user choose an odds display format from options supplied by
 * its stem's children. onLayoutChildren builds a format-to-label map once, passes the current
 * format's label to currentPreference.unsubscribe, and registers with GlobalState.handlerTwo as a
 * listener. onStemDetached removes that listener and clears the loaded flag, so the next layout
 * runs the setup again. Choosing a different format logs the change, posts it to the server only
 * when logged in, then writes a cookie and updates handlerTwo.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ModuleId

internal class OddsFormatMenuItem(context: Context) : PreferenceSelectorView(context), UserPropertyListener {

    /**
     * This map is never cleared on detach, so a later layout overwrites entries under the same
     * format key.
     */
    private val oddsLabels = mutableMapOf<OddsFormat, String>()

    /**
     * Stops onLayoutChildren from rebuilding the map and adding the listener again until
     * onStemDetached resets it.
     */
    private var loaded: Boolean = false

    override var tapHandler: ((Tap) -> Unit)? = {
        showPopupWithValue(GlobalState.handlerTwo.oddsFormat.getNumericValue().toString())
    }

    private fun setCookieForOdds(oddsId: OddsFormat) {
        CookieStoreManager.getInstance().setCookie("aps03", "oty", oddsId.getNumericValue().toString())
        // If no label is known for the chosen format, the string "fractional" is passed instead.
        currentPreference.unsubscribe(oddsLabels[oddsId] ?: "fractional", ModuleId.MembersMenuModule)
        GlobalState.handlerTwo.setOddsFormat(oddsId)
        after(2f) { hidePopup() }
    }

    private fun postOddsPreference(oddsId: OddsFormat) {
        val options = HttpLoader.RequestOptions().apply {
            method = HttpLoader.HttpMethod.POST
            // For a format whose numeric value is 2, the body is {"oddsPreferenceId":"2"}, with
            // the id quoted as a string.
            data = "{\"oddsPreferenceId\":\"${oddsId.getNumericValue()}\"}"
            contentType = HttpLoader.ContentType.TEXT_JSON
        }
        val loader = HttpLoader()
        // The loader, options, base URL and path are handed to network.ErrorReporter.send, and its
        // result is not used.
        network.ErrorReporter.send(
            GlobalState.getBaseUrl(),
            "/moswrapperapi/setoddspreference",
            loader,
            options
        )
    }

    override fun onLayoutChildren() {
        val stem = stem ?: return
        if (loaded) return
        // Collect the label key of every odds format offered by the stem's children
        for (child in stem.getChildren()) {
            val attributes = child.stemData
            // A child is skipped when its id is missing or matches no format, and toInt throws on
            // a non-numeric id.
            val oddsId = attributes.getString(ComponentRegistry.OddsIdKey)?.toInt() ?: continue
            val oddsFormat = OddsFormat.lookup(oddsId) ?: continue
            oddsLabels[oddsFormat] = attributes.getString(ComponentRegistry.OddsLabelKey).toString()
        }
        maxHeight = 176f
        // This runs only when the current format is one of the offered options.
        oddsLabels[GlobalState.handlerTwo.oddsFormat]?.let {
            currentPreference.unsubscribe(it, ModuleId.MembersMenuModule)
        }
        GlobalState.handlerTwo.addListener(this)
        loaded = true
    }

    override fun onStemDetached() {
        super.onStemDetached()
        GlobalState.handlerTwo.removeListener(this)
        loaded = false
    }

    override fun onStemSelected(selectedStem: TopicStem) {
        val attributes = selectedStem.stemData
        val oddsId = attributes.getString(ComponentRegistry.OddsIdKey)?.toInt() ?: return
        val oddsFormat = OddsFormat.lookup(oddsId) ?: return
        // Choosing the format that is already set falls through to the superclass handling, with
        // no logging or cookie write.
        if (GlobalState.handlerTwo.oddsFormat != oddsFormat) {
            AppEventLogger.instance.logPreferenceUpdate(
                "Odds Display",
                GlobalState.handlerTwo.oddsFormat.getNumericValue().toString(),
                oddsFormat.getNumericValue().toString(),
                "Members Menu"
            )
            // The server post needs a login, but the cookie and the handlerTwo update below happen
            // either way.
            if (GlobalState.handlerTwo.loggedIn) {
                postOddsPreference(oddsFormat)
            }
            setCookieForOdds(oddsFormat)
        } else {
            super.onStemSelected(selectedStem)
        }
    }

    override fun onOddsFormatChanged(user: User, newValue: OddsFormat) {
        // This looks up the format held by handlerTwo rather than newValue.
        oddsLabels[GlobalState.handlerTwo.oddsFormat]?.let {
            currentPreference.unsubscribe(it, ModuleId.MembersMenuModule)
        }
    }

    private fun hidePopup() {
        popup?.let {
            PopupManager.removePopup(it)
        }
    }
}
