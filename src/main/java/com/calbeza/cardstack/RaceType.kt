/*
 * Classifies page data strings into race types, each of which carries a padding value.
 */
package com.calbeza.cardstack

enum class RaceType(val padding: Float) {
    ANTEPOST_RACE(0.0f),
    TOP_RACE(65.0f),
    OFFER_RACE(55.0f),
    OTHER_RACE(49.0f);

    companion object RaceTypeResolver {

        /**
         * Antepost markers take priority; "#H87#E1#" gives TOP_RACE, "#H87#" alone gives
         * OFFER_RACE and anything else gives OTHER_RACE.
         */
        fun fromPageData(pageData: String): RaceType {
            return if (pageData.contains("#C171#") || pageData.contains("#C172#")) {
                ANTEPOST_RACE
            } else if (pageData.contains("#H87#")) {
                if (pageData.contains("#E1#")) TOP_RACE else OFFER_RACE
            } else {
                OTHER_RACE
            }
        }
    }
}
