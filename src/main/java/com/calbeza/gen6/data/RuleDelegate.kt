/*
 * Callbacks a ServiceRule sends when it is removed or its priority changes.
 */
package com.calbeza.gen6.data

interface RuleDelegate {
    fun onRuleRemoved(rule: ServiceRule)
    fun onRuleUpdated()
}
