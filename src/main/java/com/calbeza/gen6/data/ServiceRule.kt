/*
 * Holds one routing rule: an endpoint, a topic filter with required parameter values, a priority,
 * and the extra query keys to inject. matchesTopic checks a '#'-delimited topic against the rule,
 * and buildInjectedParams fills in user values for those keys. Once bindStem attaches the rule to
 * its stem, updates replace fields in place. A removed stem unbinds the rule and tells its
 * delegates so they can drop it.
 */
package com.calbeza.gen6.data

import delegation.Delegable
import delegation.DelegateList

class ServiceRule(rawData: RawServiceLocatorRule) :
    StemListener,
    Delegable<RuleDelegate> {

    var endpoint: String = rawData.e
        private set
    private val topic: String = rawData.p

    var topicFilter: String?
        private set
    /**
     * Non-numeric text falls back to 0, so "abc" and "" both give priority 0.
     */
    var priority: Int = rawData.o.toIntOrNull() ?: 0
        private set
    var parameters: Map<String, String>
        private set
    var enabled: Boolean = rawData.c == 1
        private set
    private var injectedKeys: List<String>? = null
    private var stem: TopicStem? = null
    private val delegates = DelegateList<RuleDelegate>()

    init {
        topicFilter = rawData.t
        parameters = parseParameters(rawData.m)
        val query = rawData.q
        if (query != null) {
            // Empty entries are dropped, so "a,,b," gives [a, b]; a null query leaves injectedKeys
            // null.
            injectedKeys = query.split(",").filter { it.isNotEmpty() }
        }
    }

    /**
     * Splits on "~" into fields and each field on ":", keeping only fields with exactly one colon.
     * So "r:1~s:2,3~x:y:z" gives {r=1, s=2,3}, a repeated key keeps its last value, and "" gives
     * an empty map.
     */
    private fun parseParameters(raw: String): Map<String, String> {
        val result = mutableMapOf<String, String>()
        val fields = raw.split("~")
        for (field in fields) {
            val entry = field.split(":")
            if (entry.size == 2) {
                result[entry[0]] = entry[1]
            }
        }
        return result
    }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        // no-op: rule does not manage child stems
    }

    override fun addDelegate(delegate: RuleDelegate) {
        delegates.addDelegate(delegate)
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val serviceName = updateData.getString(ComponentRegistry.SERVICE_NAME_KEY)
        if (serviceName != null) {
            endpoint = serviceName
        }
        val filter = updateData.getString(ComponentRegistry.TOPIC_FILTER_KEY)
        if (filter != null) {
            topicFilter = filter
        }
        val mode = updateData.getString(ComponentRegistry.MODE_KEY)
        if (mode != null) {
            parameters = parseParameters(mode)
        }
        val origin = updateData.getString(ComponentRegistry.ORIGIN_KEY)
        // Only fields present in the update replace current values. Delegates hear onRuleUpdated
        // only when the priority field is present, which is what makes the registry re-sort; other
        // changes send no callback.
        if (origin != null) {
            priority = origin.toIntOrNull() ?: 0
            for (index in (delegates.getDelegates().size - 1) downTo 0) {
                delegates.getDelegates()[index].onRuleUpdated()
            }
        }
        val query = updateData.getString(ComponentRegistry.QUERY_KEY)
        if (query != null) {
            injectedKeys = query
                .split(",").filter { it.isNotEmpty() }
        }
    }

    // Attach to stem
    fun bindStem() {
        val foundStem = GlobalState.store.findStem(topic)
        if (foundStem != null) {
            stem = foundStem
            foundStem.addDelegate(this)
        }
    }

    // Verify page data matches this rule's topic filter and parameter values
    fun matchesTopic(pageData: String): Boolean {
        val filter = topicFilter ?: return true
        // pageData must not be empty, since last() throws on an empty string. Padding lets the
        // final segment match, so "#AC#B2" becomes "#AC#B2#" and contains "#B2#".
        val paddedPageData: String = if (pageData.last() != '#') (pageData + "#") else pageData
        if (!paddedPageData.contains("#" + filter + "#")) return false
        for (key in parameters.keys) {
            val value = parameters[key] ?: continue
            // A comma-separated value lists alternatives: with {B=2,3} the topic needs "#B2#" or
            // "#B3#", and every key must be satisfied.
            if (value.contains(",")) {
                var foundMatch = false
                for (option in value.split(",")) {
                    if (paddedPageData.contains("#" + key + option + "#")) {
                        foundMatch = true
                        break
                    }
                }
                if (!foundMatch) return false
            } else {
                if (!paddedPageData.contains("#" + key + value + "#")) return false
            }
        }
        return true
    }

    // Builds the values for the rule's injected keys
    fun buildInjectedParams(): Map<String, String> {
        val params = mutableMapOf<String, String>()
        val customerType = GlobalState.user.customerType.value.toString()
        val timeZoneOffset = GlobalState.user.timeOffsetMinutes.toString()
        val keys = injectedKeys
        if (keys != null) {
            for (key in keys) {
                // Only the customer type and time zone offset keys produce values; any other key
                // is skipped, and a null key list gives an empty map.
                if (key == QueryParam.CUSTOMERTYPE.parameter) {
                    params[key] = customerType
                } else if (key == QueryParam.TIME_ZONE_OFFSET.parameter) {
                    params[key] = timeZoneOffset
                }
            }
        }
        return params
    }

    override fun onStemRemoved(stem: TopicStem) {
        this.stem?.removeDelegate(this)
        this.stem = null
        // Delegates are told after the stem link is cleared; the registry responds by dropping
        // this rule from its list.
        for (index in (delegates.getDelegates().size - 1) downTo 0) {
            delegates.getDelegates()[index].onRuleRemoved(this)
        }
    }

    override fun getDelegates(): ArrayList<RuleDelegate> = delegates.getDelegates()

    override fun removeDelegate(delegate: RuleDelegate) {
        delegates.removeDelegate(delegate)
    }

    override fun toString(): String {
        return "Push topic: $topic and endpoint: $endpoint"
    }
}
