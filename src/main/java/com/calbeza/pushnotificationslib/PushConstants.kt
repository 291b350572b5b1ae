/*
 * Holds the string keys and fixed values used by push handling: message map keys, intent extra
 * names, a token suffix, and link path formats containing a %s placeholder.
 */
package com.calbeza.pushnotificationslib

object PushConstants {

    const val INSTANCE_ID_TOKEN = "InstanceIdToken"

    // Push notification management
    const val ALERT_KEY = "alert"
    const val SUBJECT_KEY = "subject"
    const val BODY_KEY = "body"
    const val SOUND_KEY = "sound"
    const val IMAGE_URL_KEY = "image-url"
    const val APNS_SUFFIX = "@ANDFCM"

    const val LINK_KEY = "link"
    const val PUSH_KEY = "push"
    const val PERCENT_S_FORMAT = "%s"
    const val EVENT_PATH_FORMAT = "#/IP/EV%s"
    const val MB_PATH = "#/MB/"
}
