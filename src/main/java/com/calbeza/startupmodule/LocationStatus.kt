/*
 * Lists seven states of a location confirmation flow as plain enum constants.
 */
package com.calbeza.startupmodule

enum class LocationStatus {
    INITIAL_DESCRIPTION,
    CONFIRMING_LOCATION,
    ENABLE_LOCATION_SETTINGS,
    LOCATION_CONFIRMED,
    LOCATION_UNCONFIRMED,
    RESTRICTED_LOCATION,
    ENABLE_PRECISE_LOCATION;
}
