package com.calbeza.gen6.data

/**
 * The user's own details (user name, phone number...) as one pattern of alternatives, set from the
 * site configuration each time it is parsed.
 */
object SensitiveDataFilter {
    private var pattern: Regex? = null

    fun setPattern(pattern: String) {
        this.pattern = Regex(pattern)
    }
}
