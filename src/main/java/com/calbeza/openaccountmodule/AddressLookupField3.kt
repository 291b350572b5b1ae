/*
 * Page that, on first attach, asks the members address-lookup endpoint for the next step of the
 * address form, unless the stem is flagged as prefilled. requestAddressLookup builds the query
 * from the global platform, language, country and state ids, and loads the cached
 * OpenAccountPreferences. It picks the endpoint path by checking whether every link-data key
 * already has a stored string. Response bytes go through the shared message parser. When the last
 * child of the first packet's header has two or more children, they are handed to switchFieldGroup
 * and a layout is marked pending. Failures are only logged, together with the URL.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import logging.LogLevel

class AddressLookupField3(context: Context) : OpenAccountPage(context) {

    private var isPrefilled = false
    private var fieldGroupSwitched = false

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Only the exact string "1" counts as prefilled; a missing stem or key leaves the flag
        // false, so the lookup runs.
        isPrefilled = stem?.stemData?.getString(ComponentRegistry.prefilledKey) == "1"
        if (!isPrefilled) {
            requestAddressLookup()
        }
    }

    private fun onLookupResponse(data: ByteArray) {
        if (data.isNotEmpty()) {
            val decodedPacket = OpenAccountView2.messageParser.parseMessage(data, "")
            // An empty parse result gives null here, so the response is then ignored.
            val postResponse = if (decodedPacket.isEmpty()) { null } else { decodedPacket[0].header }
            val nextStepStem = postResponse?.childList?.lastOrNull()
            // At least two children are needed; index 1 is passed first and index 0 second.
            if (nextStepStem != null && nextStepStem.childList.count() > 1) {
                switchFieldGroup?.invoke(
                    nextStepStem.childList[1],
                    nextStepStem.childList[0]
                )
                fieldGroupSwitched = true
                markLayoutPending()
            }
        }
    }

    private fun onLookupError(url: String, error: String) {
        GlobalState.logger.log(
            message = "OpenAccountAddressInitFieldGroup error from $url",
            metaData = mapOf(
                "Error" to error,
                "Url" to url
            ),
            level = LogLevel.ERROR
        )
    }

    private fun requestAddressLookup() {
        val args = QueryString()

        args.put("prdid", "1")
        args.put("pltid", GlobalState.lazyHandlerTwo.platformId)
        args.put("lid", GlobalState.lazyHandlerTwo.languageId)
        args.put("cid", GlobalState.lazyHandlerTwo.countryId)
        args.put("csid", GlobalState.lazyHandlerTwo.countryStateId)
        args.put("pd", OpenAccountView2.formTopicPrefix)

        // A missing key splits to a single empty entry rather than an empty list, so the loop
        // below still runs once.
        val linkData = (stem?.stemData?.getString(ComponentRegistry.linkDataKey) ?: "")
            .split(",")

        // Cached preferences first, then stored JSON, else a fresh instance
        val prefsClass = OpenAccountPreferences::class
        val prefsKey = prefsClass.qualifiedName
        // qualifiedName is null only for local or anonymous classes; in that case a fresh instance
        // is used and nothing is cached.
        val prefs = if (prefsKey == null) {
            prefsClass.constructors.first().call()
        } else {
            UserPreferences.additionalPrefs[prefsKey] as OpenAccountPreferences? ?: run {
                val json = UserPreferences.userPreferences?.getString(prefsKey, null)
                val loaded: Serializable2 = if (json != null) {
                    try {
                        // A JSON parse failure falls back to a new instance, which is still cached
                        // below.
                        JsonUtil.fromStringWithType(json, object : TypeToken<OpenAccountPreferences>() {}.type) as Serializable2
                    } catch (e: Exception) {
                        OpenAccountPreferences::class.constructors.first().call()
                    }
                } else {
                    prefsClass.constructors.first().call()
                }
                // Later calls find this object in additionalPrefs and skip re-reading the stored
                // JSON.
                UserPreferences.additionalPrefs[prefsKey] = loaded
                loaded as OpenAccountPreferences
            }
        }
        var stepType = ""
        // The first link key with no stored value, or an empty one, selects the fieldgroupoa step.
        for (it in linkData) {
            if ((prefs.stringValues[it] ?: "").isEmpty()) {
                stepType = "fieldgroupoa"
                break
            }
        }
        // Reached only when every link key has a non-empty stored value; the lookup-option step is
        // then requested with placeholder scheme and option ids.
        if (stepType.isEmpty()) {
            args.put("addr_sch_id", "undefined")
            args.put("addr_opt_id", "-1")
            stepType = "lookupoptionoa"
        }
        val url = "${GlobalState.config.domain.hostWithScheme().replace("www", "members", false)}/addresslookupapi/$stepType"
        AccountRequestHeaders().apply {
            // Successful bytes go to onLookupResponse, while failures keep only the message and
            // log it with this URL.
            bytesCallback = ::onLookupResponse
            failureCallback = { errorMessage, _, _ ->
                onLookupError(url, errorMessage)
            }
            this.executeRequest(
                url = url,
                options = HttpLoader.RequestOptions().apply {
                    method = HttpLoader.HttpMethod.GET
                    // The args are sent as URL query variables on the GET request.
                    urlVariables = args
                }
            )
        }
    }
}
