/*
 * Sorts an incoming Android Intent into a RouteResult that pairs a LaunchType with an optional
 * URL. parse looks at the intent's data URI first and at its extras only when there is no data. It
 * returns on the first rule that matches, so the order of the checks decides the type.
 * normalizeUrl and parseViewLink both accept only hosts made from the www prefix plus one of
 * DOMAIN_SUFFIXES.
 */
package com.calbeza.sportsbook

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.net.URI
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

class DeepLinkParser {

    companion object {

        private val SCHEME_PATTERN: Pattern = Pattern.compile(
            "bet365sports://",
            Pattern.LITERAL
        )

        /**
         * Each suffix is joined to the www prefix to make one exact allowed host, so "com.au"
         * allows only the www host ending in "com.au" and no other subdomain.
         */
        private val DOMAIN_SUFFIXES = arrayOf(
            "com",
            "dk",
            "com.au",
            "es",
            "gr",
            "it",
            "com.cy"
        )

        private val CALLBACK_PATHS = listOf(
            "/oauth/external/callback"
        )

        private fun getWwwPrefix(): String {
            return "www.bet365."
        }

        fun parse(intent: Intent, includeMembers: Boolean): RouteResult {
            val data: Uri? = intent.data
            val extras = intent.extras

            if (data != null) {
                // This check runs before includeMembers is read, so scheme links always route as
                // MEMBERS. The URL is null when normalizeUrl rejects the host.
                if (data.toString().startsWith("bet365sports://")) {
                    return RouteResult(LaunchType.MEMBERS, normalizeUrl(data))
                }

                if (data.toString().startsWith("b365uat://"))
                {
                    // UAT links get no special handling here
                }

                // With includeMembers set, any data URI that normalizes onto an allowed host
                // becomes MEMBERS and so never reaches the DEEPLINK check below.
                if (includeMembers) {
                    val normalized = normalizeUrl(data)
                    if (normalized != null) {
                        return RouteResult(LaunchType.MEMBERS, normalized)
                    }
                }

                val viewDeeplink = parseViewLink(intent, data)
                if (viewDeeplink != null) {
                    return RouteResult(LaunchType.DEEPLINK, viewDeeplink)
                }

                val query = data.query
                // This is a substring test on the raw query, so a parameter name or a value that
                // contains "instantbet" both match.
                if (query != null && query.contains("instantbet")) {
                    return RouteResult(LaunchType.INSTANT_BET, data.toString())
                }

                // The path is matched anywhere in the full URI string. The result is NORMAL but,
                // unlike the extras branch, it keeps the URL.
                for (path in CALLBACK_PATHS) {
                    if (data.toString().contains(path)) {
                        return RouteResult(LaunchType.NORMAL, data.toString())
                    }
                }

                return RouteResult(LaunchType.NORMAL_LINK, data.toString())
            }

            // Extras are only read when the intent has no data. A notification "link" wins over
            // "key_shortcut".
            if (extras != null) {
                val notificationUrl = getNotificationLink(extras)
                if (notificationUrl != null) {
                    return RouteResult(LaunchType.NOTIFICATION, notificationUrl)
                }

                val shortcutUrl = getShortcutLink(extras)
                if (shortcutUrl != null) {
                    return RouteResult(LaunchType.SHORTCUT, shortcutUrl)
                }

                return RouteResult(LaunchType.NORMAL)
            }

            return RouteResult(LaunchType.NORMAL)
        }

        /**
         * Returns the unchanged URI string only for ACTION_VIEW intents whose first path segment
         * is "sb" in any case and whose host is exactly an allowed host. Here the host comparison
         * is case-sensitive, while normalizeUrl ignores case.
         */
        private fun parseViewLink(intent: Intent, data: Uri): String? {
            if (intent.action == Intent.ACTION_VIEW) {
                val pathSegments = data.pathSegments
                if (pathSegments != null && pathSegments.isNotEmpty()) {
                    val firstSegment = pathSegments[0]
                    if ("sb" == firstSegment.lowercase(Locale.UK)) {
                        var hostMatches = false
                        for (suffix in DOMAIN_SUFFIXES) {
                            if (("www.bet365." + suffix) == data.host) {
                                hostMatches = true
                                break
                            }
                        }
                        if (hostMatches) {
                            return data.toString()
                        }
                    }
                }
            }
            return null
        }

        private fun normalizeUrl(data: Uri): String? {
            val fullUrl = SCHEME_PATTERN.matcher(data.toString()).replaceAll(
                Matcher.quoteReplacement("")
            )

            // replaceAll never returns null. The emptiness check covers a URI that was only the
            // scheme prefix.
            if (fullUrl != null && fullUrl.isNotEmpty()) {
                try {
                    val processedUrl = if (fullUrl.startsWith("https://")) {
                        fullUrl
                    } else {
                        "https://" + fullUrl
                    }
                    val uri = URI.create(processedUrl)
                    val host = uri.host ?: return null
                    if (DOMAIN_SUFFIXES.none { host.equals(getWwwPrefix() + it, ignoreCase = true) }) {
                        return null
                    }
                    return uri.toString()
                } catch (e: Exception) {
                    return null
                }
            }
            return null
        }

        /**
         * containsKey separates an absent key from a present one. getString still gives null when
         * the stored value is not a String.
         */
        private fun getShortcutLink(extras: Bundle): String? {
            if (extras.containsKey("key_shortcut")) {
                return extras.getString("key_shortcut")
            }
            return null
        }

        private fun getNotificationLink(extras: Bundle): String? {
            if (extras.containsKey("link")) {
                return extras.getString("link")
            }
            return null
        }
    }
}
