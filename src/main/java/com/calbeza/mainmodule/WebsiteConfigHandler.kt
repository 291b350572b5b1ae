/*
 * Applies a website config message. It parses the JSON, points the cookie store at the HTTPS host
 * and records the site version. It then builds the public and private socket connection lists and
 * writes the host, API location and both lists into GlobalState.config. Last, it installs a
 * RuleRegistry built from the service-rules manifest as the message handler's listener. If parsing
 * returns null, the error is logged and nothing else happens. A malformed HTTPS_HOST makes the URL
 * constructor throw before any state is changed.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.RuleRegistry
import com.calbeza.gen6.net.ConnectionDetails
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ManifestVersion
import logging.LogLevel
import app.routing.CloudflareContentRouter
import java.net.URL

internal class WebsiteConfigHandler: MessageHandler {

    override fun postMessage(message: String) {
        val config: WebsiteConfig = JsonUtil.fromString(message, WebsiteConfig::class.java) ?: run {
            GlobalState.logger.log(
                "Unable to parse website config message from SportsUI",
                LogLevel.ERROR
            )
            return
        }

        val httpsHost = URL(config.HTTPS_HOST).also { url ->
            CookieStoreManager.getInstance().setActiveUrl(url)
        }

        ManifestVersion.instance.version = config.SITE_VERSION

        val publicNotificationSocketDetails = ArrayList<ConnectionDetails>().also {
            config.CONNECTION_DETAILS.forEach { arg ->
                val detailsSplit = arg.split(",")
                val host = detailsSplit[0].replace("wss://", "", ignoreCase = false)
                // A non-numeric port falls back to 443, and a non-numeric session count falls back
                // to 4.
                val port = detailsSplit[1].toIntOrNull() ?: 443
                val maxSessionCount = detailsSplit[2].toIntOrNull() ?: 4
                // Each connection gets a fresh random token from 0 to Int.MAX_VALUE, stored as a
                // decimal string.
                val token = (0..Int.MAX_VALUE).random().toString()
                it.add(ConnectionDetails(host, port, maxSessionCount, "__time", token))
            }
        }

        val privateNotificationSocketDetails = ArrayList<ConnectionDetails>().also {
            config.PRIVATE_CONNECTION_DETAILS.forEach { arg ->
                val privateDetailsSplit = arg.split(",")
                // Uses the same field order and defaults as the public list above.
                val privateHost = privateDetailsSplit[0].replace("wss://", "", ignoreCase = false)
                val privatePort = privateDetailsSplit[1].toIntOrNull() ?: 443
                val privateMaxSessionCount = privateDetailsSplit[2].toIntOrNull() ?: 4
                val privateToken = (0..Int.MAX_VALUE).random().toString()
                it.add(ConnectionDetails(privateHost, privatePort, privateMaxSessionCount, "__time", privateToken))
            }
        }

        // Both lists are built in full before GlobalState.config is written, so an exception while
        // parsing an entry leaves that config untouched.
        applyConnectionConfig(httpsHost, config.API_LOCATION, publicNotificationSocketDetails, privateNotificationSocketDetails)

        // The listener is replaced last, after the connection config is in place.
        GlobalState.messageHandler.listener = RuleRegistry(config.SERVICE_RULES.manifest, CloudflareContentRouter())
    }
    /**
     * Writes the host, API location and both connection lists into GlobalState.config in one
     * place.
     */
    private fun applyConnectionConfig(
        httpsHost: java.net.URL,
        apiLocation: String,
        publicDetails: ArrayList<ConnectionDetails>,
        privateDetails: ArrayList<ConnectionDetails>
    ) {
        GlobalState.config.domain = httpsHost
        GlobalState.config.apiLocation = apiLocation
        GlobalState.config.connectionDetails = publicDetails
        GlobalState.config.privateConnectionDetails = privateDetails
    }
}
