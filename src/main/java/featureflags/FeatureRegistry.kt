package featureflags

/**
 * The rules of the features and, since the last update, whether each is on for the user's
 * location. A feature without a rule, or before any update, is off.
 */
class FeatureRegistry {

    private val rules = HashMap<FeatureKey, FeatureRule>()
    private val enabled = HashMap<FeatureKey, Boolean>()

    @Synchronized
    fun set(key: FeatureKey, rule: FeatureRule) {
        rules[key] = rule
    }

    @Synchronized
    fun update(country: String, state: String) {
        enabled.clear()
        for ((key, rule) in rules) enabled[key] = rule.appliesTo(country, state)
    }

    @Synchronized
    fun isEnabled(key: FeatureKey): Boolean = enabled[key] == true

    companion object {
        val instance = FeatureRegistry()
    }
}
