/*
 * Wraps the event name sent to AppsFlyer, with singletons for registration and login and a custom
 * case for any other name.
 */
package com.calbeza.appsflyermodule

sealed class AppsFlyerEventType(val name: String) {
    object RegistrationEventType : AppsFlyerEventType("af_complete_registration")
    object LoginEventType : AppsFlyerEventType("af_login")
    class CustomEventType(event: String) : AppsFlyerEventType(event)

    companion object {
        /**
         * Unknown names such as "purchase" yield a new CustomEventType whose name is "purchase".
         */
        fun fromName(value: String): AppsFlyerEventType {
            return when (value) {
                "af_complete_registration" -> RegistrationEventType
                "af_login" -> LoginEventType
                else -> CustomEventType(value)
            }
        }
    }
}
