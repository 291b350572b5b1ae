/*
 * Holds two process-wide user agent strings in companion state. userAgent comes from an override
 * provider, or "DEBUG" when none is set. agent comes from a default provider, or else from a
 * standard string built once from the OS version and device model. That standard string reads its
 * market mode from userAgent, so the override provider in place at the first cached read fixes it
 * for the life of the process.
 */
package com.calbeza.gen6.net

import android.os.Build

class UserAgent {
    companion object {
        private var overrideProvider: (() -> String)? = null

        val userAgent: String
            get() = overrideProvider?.invoke() ?: "DEBUG"

        private var defaultProvider: (() -> String)? = null

        /** Standard user agent string, built once on first use. */
        private val lazyAgent: Lazy<String> = lazy {
            buildUserAgentString()
        }

        private fun getLazyAgentValue(): String = lazyAgent.value

        /**
         * A default provider, when set, is called on every read and bypasses the cached string.
         */
        val agent: String
            get() = defaultProvider?.invoke() ?: getLazyAgentValue()

        fun getOverrideProvider(): (() -> String)? = overrideProvider

        fun getDefaultProvider(): (() -> String)? = defaultProvider

        fun setOverrideProvider(provider: (() -> String)?) {
            overrideProvider = provider
        }

        fun setDefaultProvider(provider: (() -> String)?) {
            defaultProvider = provider
        }

        private fun buildUserAgentString(): String {
            // The build's market mode is the app id's suffix ("8.0.44.00-row" gives "row").
            val preModeRaw = userAgent.split("-").getOrNull(1) ?: "row"
            // "row" adds nothing, while any other mode, such as "cn", adds " CN" after Gen6.
            val preSegment = if (preModeRaw == "row") "" else " ${preModeRaw.uppercase()}"
            val osVer = Build.VERSION.RELEASE
            return "Mozilla (Linux; Android $osVer Unknown; CPU ${Build.MODEL} OS $osVer like Gecko) Chrome Gen6$preSegment acmeapp/"
        }
    }

}
