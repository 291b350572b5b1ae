package app.routing

/**
 * Routes an endpoint path based on the rule's eligibility.
 */
fun interface EndpointRouter {
    /**
     * Returns the path to request in place of endpoint.
     */
    fun route(endpoint: String, isRuleEligible: Boolean): String
}
