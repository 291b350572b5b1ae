/*
 * Supplies two fixed encoded string values through companion getters, each returning the same
 * literal on every read.
 */
package app.config

class ConfigKeys {

    companion object {

        val encodedValueA: String
            get() = "WzEsImV1LWNlbnRyYWwtMiIsImM0YTg1MWY1LTA3M2MtNGY4My04NWU0LTMwMDM2ZWU3ZTExZCIsIkdwaU1BN3JPelBZUXRTZ0d6ZnNPVWl0ejhPRk5sK3JFTHBtTSJd"

        val encodedValueB: String
            get() = "WzEsIjZhZWVjMjdhZDA1YjQ4ZTZhYzhlYjZiYzIzNzBkNWVlIiwibW9iaWxlLWNvbmZpZ3VyYXRpb24uMS4wLjAiXQ=="
    }
}
