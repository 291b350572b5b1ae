/*
 * Lets the user pick an inactivity limit from options read off its stem's children, and sends a
 * changed choice to the server. onLayoutChildren fills timeLimits once, marks the current limit
 * and registers for user property changes. onStemDetached unregisters and clears loaded, so the
 * next layout reads the options again. onStemSelected either posts the new limit or hands the
 * selection to the superclass; the response updates the user's limit and closes the popup two
 * seconds later.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import GalmeRio.RemoteConfigFetchContinuation
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ModuleId

class InactivityTimeMenu(context: Context) : PreferenceSelectorView(context), UserPropertyListener {

    private var loaded = false
    /**
     * Maps each option id to its label text and its duration in minutes.
     */
    private var timeLimits = mutableMapOf<String, Pair<String, Int>>()
    /**
     * A tap opens the popup with the current limit's minutes only when that limit is one of the
     * loaded options.
     */
    private var _tapHandler: ((Tap) -> Unit)? = { timeLimits[GlobalState.user.inactivityLimit]?.let { active ->
        timeLimits.apply {
            if (this.size > 0) showPopupWithValue(active.second.toString()) }
    } }
    override var tapHandler: ((Tap) -> Unit)?
        get() = _tapHandler
        set(value) {
            _tapHandler = value
        }

    override fun onStemDetached() {
        super.onStemDetached()
        GlobalState.user.removeListener(this)
        loaded = false
    }

    private fun saveMaxInactivityTime(maxInactivityMinutes: String) {
        val options = HttpLoader.RequestOptions().apply {
            method = HttpLoader.HttpMethod.POST
            // Sends the minutes for the chosen id, or 1 when the id is not among the loaded
            // options.
            data = "{\"maximumInactivityTime\":\"${timeLimits[maxInactivityMinutes]?.second ?: 1}\"}"
            contentType = HttpLoader.ContentType.TEXT_JSON
        }

        //POST the new selected max inactivity time to the server.
        HttpLoader().apply {
            executeRequest("${RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", "members", false)}/moswrapperapi/setmaximuminactivitytime", options)
            // On a response, the label for the new choice is marked (or "20minutes" when the id is
            // unknown), and the user's limit is updated to match.
            bytesCallback = {
                currentPreference.unsubscribe(timeLimits[maxInactivityMinutes]?.first ?: "20minutes", ModuleId.MembersMenuModule)
                GlobalState.user.inactivityLimit = maxInactivityMinutes
                after(2f) { popup?.let { PopupManager.removePopup(it) } }
            }
        }
    }

    override fun onStemSelected(selectedStem: TopicStem) {
        selectedStem.stemData.getString(ComponentRegistry.id).also { maxInactivity ->
            if (GlobalState.user.inactivityLimit != maxInactivity && GlobalState.user.isLoggedIn) {
                saveMaxInactivityTime(maxInactivity.toString()) // set the max inactivity time on the server
            }else super.onStemSelected(selectedStem)
        }
    }

    override fun onLayoutChildren() {
        // Options are read once until the view is reset; later stem updates never rebuild timeLimits.
        if (loaded) return

        stem?.apply {
            for(setting in getChildren()){
                val value = setting.stemData.getString(ComponentRegistry.id)
                val metadata = setting.stemData.getString(ComponentRegistry.text)
                val minutes = setting.stemData.getString(ComponentRegistry.duration)?.toInt()

                // Children missing an id, a label or a duration are skipped; a duration that is
                // not a whole number makes toInt throw.
                if (value == null || metadata == null ||minutes == null) continue
                timeLimits[value] = Pair(first = metadata, second = minutes)
            }
            maxHeight = 264f
        } ?: return

        currentPreference.unsubscribe(timeLimits[GlobalState.user.inactivityLimit]?.first ?: "20minutes", ModuleId.MembersMenuModule)

        GlobalState.user.addListener(this)

        loaded = true
    }

    /**
     * The label is looked up from the user's stored limit, not from newValue.
     */
    override fun onInactivityLimitChanged(user: User, newValue: String) {
        currentPreference.unsubscribe(timeLimits[GlobalState.user.inactivityLimit]?.first ?: "20minutes", ModuleId.MembersMenuModule)
    }
}
