package featureflags

/**
 * COUNTRY_INCLUDED: on where the user's country (or "country-state") is in the rule's
 * comma-separated list. RANDOM_INCLUSION: on for the given percentage of users.
 */
enum class RuleType {
    COUNTRY_INCLUDED,
    RANDOM_INCLUSION,
}
