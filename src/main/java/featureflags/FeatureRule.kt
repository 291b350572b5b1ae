package featureflags

import kotlin.random.Random

/**
 * value is the comma-separated list of a COUNTRY_INCLUDED rule, or the percentage (0..100) of a
 * RANDOM_INCLUSION rule. A missing value turns the feature off.
 */
class FeatureRule(val type: RuleType, val value: Any?) {

    fun appliesTo(country: String, state: String): Boolean = when (type) {
        RuleType.COUNTRY_INCLUDED -> {
            val entries = (value as? String)?.split(",")?.map { it.trim().uppercase() } ?: emptyList()
            country.uppercase() in entries || "$country-$state".uppercase() in entries
        }
        RuleType.RANDOM_INCLUSION -> Random.nextFloat() * 100f < ((value as? Number)?.toFloat() ?: 0f)
    }
}
