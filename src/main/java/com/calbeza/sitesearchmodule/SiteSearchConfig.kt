/*
 * Holds site search settings in static fields: the minimum characters needed to search, and
 * whether web search is on for the user's country. Each instance registers for user updates, two
 * session config keys and the "#AX#" message topic, then reads the config once at once. Stem data
 * updates rerun refreshConfig. The "#AX#" topic only updates the Asian country list. Web search
 * listeners are told only when the enabled flag flips.
 */
package com.calbeza.sitesearchmodule

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import app.cardconfig.LifecycleListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.UserPropertyListener
import delegation.Delegable
import delegation.DelegateList

class SiteSearchConfig : Delegable<WebSearchListener> by DelegateList(), LifecycleListener, UserPropertyListener {

    companion object {
        var minCharacters = 2
        var webEnabled = true

        private var asianCountries: List<String> = ArrayList()

        /** The search config (#AX#) has arrived: keeps the countries listed under SITE_SEARCH_ASIAN. */
        @JvmStatic
        fun onAsianCountriesChanged(topic: String) {
            // Only the list changes here; minCharacters picks it up at the next refreshConfig.
            val stem = GlobalState.store.findStem("SITE_SEARCH_ASIAN")
            if (stem != null) {
                val s = stem.stemData.getString(ComponentRegistry.CountryCodes)
                if (s != null) {
                    // Replaces the whole list; a missing stem or string keeps the previous list.
                    asianCountries = s.split(",").toMutableList()
                }
            }
        }
    }

    init {
        GlobalState.user.addDelegate(this)
        GlobalState.session?.apply {
            register(ConfigKey.SiteSearchWebEnabled, this@SiteSearchConfig)
            register(ConfigKey.SiteSearchMinCharacters, this@SiteSearchConfig)
        }

        GlobalState.messageHandler.subscribe(
            "#AX#",
            url = "/searchapi/config"
        ) { onAsianCountriesChanged(it) }
        refreshConfig()
    }

    override fun onStemDataUpdated(stem: TopicStem, updateData: AttributeBlock) {
        refreshConfig()
    }

    fun refreshConfig() {
        GlobalState.session?.also { s->
            val mc = s.get(ConfigKey.SiteSearchMinCharacters)?.toIntOrNull()
            // A user in a listed Asian country always gets 1; anyone else gets the configured
            // value, or 1 if it is missing or not an integer. For example, config "3" for an
            // unlisted country gives 3.
            val defaultValue = if (asianCountries.contains(GlobalState.user.countryCode)) 1 else mc ?: 1
            minCharacters = defaultValue
            val wenabled = s.get(ConfigKey.SiteSearchWebEnabled)
            if (wenabled != null){
                // The value is a comma-separated list of country codes; "GB,IE" enables web search
                // only for GB or IE users. A missing key leaves the flag as it was.
                val enabled = wenabled.split(",").contains(GlobalState.user.countryCode)
                // Listeners hear only real changes, so repeated refreshes with the same result
                // notify nobody.
                if (enabled != webEnabled){
                    webEnabled = enabled
                    delegates.forEach {
                        if (webEnabled) it.onWebSearchEnabled()
                        else it.onWebSearchDisabled()
                    }
                }
            }
        }
    }
}
