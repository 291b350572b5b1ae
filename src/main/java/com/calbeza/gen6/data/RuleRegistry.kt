/*
 * Keeps service rules in ascending priority order and answers which rule, if any, matches a topic.
 * Rules come from the raw list at construction and later from stems inserted under the subscribed
 * topic's first child. Each rule reports its removal and priority changes back here. The needsSort
 * flag is shared by every path that adds or reorders rules, so sortRules only works once something
 * has marked the list unsorted.
 */
package com.calbeza.gen6.data

import logging.LogLevel
import app.routing.EndpointRouter

class RuleRegistry(
    rawData: List<RawServiceLocatorRule>,
    private val cloudflareContentRouter: EndpointRouter
) : StemListener, RuleDelegate {

    private val rules = mutableListOf<ServiceRule>()
    private var currentStem: TopicStem? = null
    private var needsSort: Boolean = true

    init {
        for (raw in rawData) {
            rules.add(ServiceRule(raw).also { it.addDelegate(this) })
        }
        sortRules()
        GlobalState.dataFactory.subscribe("P-ENDP", handler = ::attachToTopic)
    }

    private fun attachToTopic(topic: String) {
        val stem = GlobalState.store.findStem(topic) ?: return
        if (stem.visibleCount == 0) return
        // Only the first child is listened to; rules inserted under it arrive through
        // onStemInserted.
        val rulesStem = stem.getChildren()[0]
        rulesStem.addDelegate(this)
        currentStem = rulesStem
        // Each existing rule tries to bind again now that the topic has data; a rule whose topic
        // still has no stem stays unbound.
        for (i in (rules.size - 1) downTo 0) {
            rules[i].bindStem()
        }
    }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        val rule = RawServiceLocatorRule(
            (insertStem.stemData.getString(ComponentRegistry.SERVICE_NAME_KEY)) ?: "",
            (insertStem.stemData.getString(ComponentRegistry.PATH_KEY)) ?: "",
            (insertStem.stemData.getString(ComponentRegistry.TOPIC_FILTER_KEY)) ?: "",
            (insertStem.stemData.getString(ComponentRegistry.MODE_KEY)) ?: "",
            (insertStem.stemData.getString(ComponentRegistry.ORIGIN_KEY)) ?: "",
            (insertStem.stemData.getString(ComponentRegistry.QUERY_KEY)) ?: ""
        )
        val serviceRule = ServiceRule(rule)
        serviceRule.addDelegate(this)
        serviceRule.bindStem()
        rules.add(serviceRule)
        needsSort = true
        sortRules()
    }

    override fun onRuleUpdated() {
        // If a sort is already pending it is left to that call; otherwise the flag is raised so
        // sortRules reorders after a rule's priority changed.
        if (needsSort) return
        needsSort = true
        sortRules()
    }

    override fun onRuleRemoved(rule: ServiceRule) {
        rules.removeAll { it == rule }
    }

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // no-op
    }

    /**
     * Losing the rules stem empties the registry, so findRule returns null until rules are added
     * again.
     */
    override fun onStemRemoved(stem: TopicStem) {
        currentStem?.removeDelegate(this)
        currentStem = null
        for (i in (rules.size - 1) downTo 0) {
            rules[i].removeDelegate(this)
        }
        rules.clear()
    }

    // Returns the first rule matching the topic, or null when none does
    fun findRule(topic: String): ServiceRule? {
        var errorData = ""
        // Because the list is in ascending priority, when rules with priority 1 and 5 both match,
        // the priority 1 rule is returned.
        for (rule in rules) {
            if (rule.matchesTopic(topic)) return rule
            errorData += "$rule, "
        }
        if (topic.contains("#AC#B2#") || topic.contains("#AS#B2#")) {
            GlobalState.logger.log(
                "PG Racing Reporting, url being returned as null",
                LogLevel.ERROR,
                mapOf("Topic" to topic, "Rules" to errorData)
            )
        }
        return null
    }

    // Resolves the URL of a rule's endpoint through the cloudflare content router
    fun buildEndpointUrl(rule: ServiceRule): String {
        return cloudflareContentRouter.route(rule.endpoint, rule.enabled)
    }

    private fun sortRules() {
        if (needsSort) {
            needsSort = false
            if (rules.size > 1) {
                // sortWith is stable, so rules of equal priority keep their insertion order.
                rules.sortWith(compareBy { it.priority })
            }
        }
    }
}
