/*
 * Assembles a plain-text diagnostic report from global app state and sends it as a POST body.
 * buildReport gathers app version, user agent, user identifiers, push config, topic subscriptions,
 * logs as CSV, open bets, cookies, install source and the push device token. It wraps each item in
 * a starred header with formatSection. The token is held in a companion field that
 * setPushDeviceToken fills, and it stays empty until then.
 */
package com.calbeza.gen6.util

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.UserAgent
import com.calbeza.gen6.reporting.AppEventLogger
import network.ErrorReporter
import logging.LogRecord
import kotlin.text.Charsets

class ReportBuilder {

    companion object {

        /**
         * Returns the CSV line of a [LogRecord].
         */
        private fun logLine(record: LogRecord): CharSequence = record.toCsvLine()

        // --- Report generation ---

        private const val SEPARATOR = " -------------------- "

        /**
         * For example, ("X", "y") becomes "* -------------------- X -------------------- *\ny\n".
         */
        private fun formatSection(header: String, content: String): String =
            "*${SEPARATOR}$header${SEPARATOR}*\n$content\n"

        /**
         * Builds a CSV log string from the global logger store.
         */
        private fun logCsv(): String {
            val records = GlobalState.logger.getRecords()
            // With no records, a placeholder replaces the CSV so the section is never blank.
            if (records.isEmpty()) return "NO LOGS AVAILABLE AT THIS TIME"

            val header = "\"TIMESTAMP_UTC\",\"TIMESTAMP_LOCAL\",\"LOGGER_GROUP\",\"CALL_SITE\",\"MESSAGE\",\"METADATA\""
            // Writes one header row, then each record's CSV line on its own row.
            return header + "\n" + records.joinToString(separator = "\n", transform = ::logLine)
        }

        /**
         * Builds the full diagnostic report string containing user data,
         * subscriptions, logs, and cookies.
         */
        fun buildReport(): String {
            val sections = ArrayList<String>()

            // My Bets
            val myBets = buildString {
                // If the OPENBETS stem is missing, the My Bets section stays empty.
                val mybetsStem = GlobalState.store.findStem("OPENBETS")
                mybetsStem?.getChildren()?.forEach { appendLine(it.toString()) }
            }

            // Cookies
            val cookieString = buildString {
                val cookies = CookieStoreManager.getInstance().getCookies()
                // Each cookie is written as "name : value -> domain" on its own line.
                cookies.forEach { cookie ->
                    appendLine("${cookie.name} : ${cookie.value} -> ${cookie.domain}")
                }
            }

            // Logs
            val logCsv = logCsv()

            // User data
            val uqid = UserPreferences.getStringPref(PreferenceKey.UQID) ?: "Unknown"

            // trimIndent removes the shared leading indent so each field starts at column 0.
            val userData = """
                UQID: $uqid
                Username: ${GlobalState.lazyHandlerTwo.username}
                Customer Type: ${GlobalState.lazyHandlerTwo.customerType}
                Braze UID: ${GlobalState.lazyHandlerTwo.brazeUid}
                SportsUI Manifest Version: ${ManifestVersion.instance.version}
                FirebaseToken: ${AppEventLogger.instance.firebaseToken}
            """.trimIndent()

            // Assemble sections
            sections.add(formatSection("Android App OTS Report",
                buildString {
                    appendLine("""Version: ${UserPreferences.getStringPref(PreferenceKey.SETTINGS_VERSION) ?: "Unknown"}""")
                    appendLine("""Useragent: ${UserAgent.userAgent}""")
                }
            ))
            sections.add(formatSection("User Data", userData))

            // Decodes the CONFIG stem's data as UTF-8 text, and uses "Unknown" if the stem is
            // missing.
            val pushConfig = GlobalState.store.findStem("CONFIG")?.let { bundle ->
                bundle.stemData.let { data ->
                    String(data.toByteArray(), Charsets.UTF_8)
                }
            } ?: "Unknown"
            sections.add(formatSection("Push Config", pushConfig))

            sections.add(formatSection("Sports Subscriptions", GlobalState.messageHandler.describeTopics()))
            sections.add(formatSection("Private Subscriptions", GlobalState.dataFactory.describeTopics()))
            sections.add(formatSection("Logger CSV Output", logCsv))
            sections.add(formatSection("My Bets", myBets))
            sections.add(formatSection("Cookies", cookieString))
            sections.add(formatSection("Installed from Google Play Store",
                UserPreferences.getBooleanPref(FeatureFlagKey.INSTALLED_FROM_PLAY_STORE).toString()))
            // This is an empty string unless setPushDeviceToken has been called.
            sections.add(formatSection("Push Notifications Device Token", pushDeviceToken))

            // Every section already ends with a newline, so the sections are joined with no
            // separator.
            return sections.joinToString(separator = "")
        }

        /**
         * Builds a report and sends it to the error reporting endpoint.
         */
        fun sendReport() {
            val loader = HttpLoader()
            val options = HttpLoader.RequestOptions().apply {
                method = HttpLoader.HttpMethod.POST
                // The whole report is built on the calling thread before the request is handed to
                // ErrorReporter.
                data = buildReport()
            }
            ErrorReporter.report(GlobalState.getBaseUrl(), "/api/1/clienterrors/ots", loader, options)
        }

        // --- Push notification device token storage ---

        private var pushDeviceToken: String = ""

        /**
         * Returns a one-line description of the device's maker, model, Android release and API
         * level. buildReport does not include it.
         */
        fun getDeviceInfo(): String =
            "Device: ${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}, Android ${android.os.Build.VERSION.RELEASE} (API ${android.os.Build.VERSION.SDK_INT})"

        fun getPushDeviceToken(): String = pushDeviceToken
        fun setPushDeviceToken(value: String) { pushDeviceToken = value }
    }
}
