/*
 * Guards a local web server by checking each request's User-Agent and cookie against a small
 * rolling set of random nonces. Construction fills the set with five UUIDs, publishes the newest
 * as the wsa cookie through CookieStoreManager and starts a repeating timer that rotates the set.
 * After that, authenticate accepts a request only when its cookie matches one of the held nonces.
 * A read-write lock guards the nonce list, and a rejection writes a bare reply, closes the
 * response and records diagnostics.
 */
package com.calbeza.gen6.util

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.net.HttpMessage
import com.calbeza.gen6.net.ReplyWriter
import com.calbeza.gen6.net.UserAgent
import com.calbeza.gen6.reporting.log
import featureflags.FeatureRegistry
import featureflags.FeatureKey
import java.util.UUID
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

class WebServerAuthenticator {
    private var successCount = 0
    private var failureCount = 0
    companion object {
        val instance = WebServerAuthenticator()
    }

    private val lock = ReentrantReadWriteLock()
    private val nonces = mutableListOf<String>()
    private val nonceCount = 5
    /**
     * Stays false until the first cookie is set; while false, authenticate lets every request
     * through.
     */
    private var ready = false
    init {
        lock.writeLock().withLock {
            repeat (nonceCount) {
                nonces.add(UUID.randomUUID().toString())
            }
        }
        lock.readLock().withLock {
            CookieStoreManager.getInstance().setCookie(
                name = "wsa",
                attribute = "",
                value = nonces.last(),
            )
            ready = true
        }
        // Replace the oldest nonce on a repeating timer
        val rotationTimer = TimerProvider.createTimer(20f / 2f, true)
        rotationTimer.onFinished = { rotateNonce() }
        rotationTimer.start()
    }

    /**
     * Always returns false after sending headers with status 200 and no body, so the caller gets a
     * refusal while the client sees an empty success reply.
     */
    private fun rejectAuthentication(request: HttpMessage, response: ReplyWriter): Boolean {
        var replyStr = ""
        replyStr += "HTTP/1.1 200 OK\r\n"
        replyStr += "Server: local-app\r\n"
        replyStr += "Cache-Control: no-cache\r\n"
        replyStr += "Pragma: no-cache\r\n"
        replyStr += "\r\n"
        failureCount += 1
        logAuthFailure(request)
        log("WebServerAuthentication failed for ${request.url}")
        val replyData = replyStr.encodeToByteArray()
        response.write(replyData)
        response.close()
        return false
    }

    /**
     * Appending and then removing index 0 keeps five nonces, so a value stays accepted for four
     * rotations after it stops being the cookie.
     */
    private fun rotateNonce() {
        lock.writeLock().withLock {
            nonces.add(UUID.randomUUID().toString())
            nonces.removeAt(0)
        }
        lock.readLock().withLock {
            CookieStoreManager.getInstance().setCookie(
                name = "wsa",
                attribute = "",
                value = nonces.last(),
            )
        }
    }

    private fun logAuthFailure(request: HttpMessage) {
        ActionEvents.recordEvent(DiagnosticEvent.WebServerAuthOutsideUseDetected)
        if(FeatureRegistry.instance.isEnabled(FeatureKey.WebServerAuthenticationLogging)){
            ActionEvents.recordDetail(
                DiagnosticKey.WebserverAuthFailureLog,
                """{"url": "${request.url}", "referer": "${request.headers["Referer"]}","auth": "${request.cookies}","uqid": "${UserPreferences.getStringPref(PreferenceKey.UQID)}","ua": "${request.headers["User-Agent"]}","ua_expected": "${UserAgent.userAgent}","s": "$successCount","f": "$failureCount"}"""
            )
        }
    }

    fun authenticate(request: HttpMessage, response: ReplyWriter): Boolean {
        // Authentication is bypassed entirely when the feature is off or setup has not finished.
        if (!FeatureRegistry.instance.isEnabled(FeatureKey.WebServerAuthentication) || !ready) {
            return true
        }
        if (request.headers["User-Agent"] != UserAgent.userAgent) {
            ActionEvents.recordEvent(DiagnosticEvent.WebServerAuthInvalidUserAgent)
            return rejectAuthentication(request, response)
        }
        if (request.cookies == "") {
            return rejectAuthentication(request, response)
        }
        lock.readLock().withLock {
            // The whole cookie string must exactly equal one stored nonce.
            if (!nonces.contains(request.cookies)) {
                return rejectAuthentication(request, response)
            }
        }
        successCount += 1
        return true
    }
}
