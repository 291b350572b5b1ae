package com.calbeza.gen6.data

import app.cardconfig.ConfigStore
import android.os.Handler
import android.os.Looper
import app.cardconfig.ConnectionConfig
import com.calbeza.gen6.util.Logger2
import com.calbeza.gen6.util.ServerClock
import com.calbeza.gen6.validation.ValidationManager
import logging.Logger

/**
 * Shared process-wide state; the lateinit members throw UninitializedPropertyAccessException if
 * read before they are assigned.
 */
class GlobalState {
    companion object {
        lateinit var config : ConnectionConfig
        var enabled: Boolean = false
        var session : ConfigStore? = ConfigStore()
        var listener : JalvedorView? = null
        lateinit var logger: Logger
        lateinit var analyticsLogger : Logger2
        var sessionId: String? = null
        var label: String = ""
        val validator = ValidationManager.instance

        val store: TopicStemRegistry get() = lazyHandlerOne
        /**
         * Each lazy member is built on first access only; the default lazy mode is synchronized,
         * so concurrent first reads share one instance.
         */
        val lazyModel: ServerClock by lazy { createModel() }
        val lazyHandlerOne: TopicStemRegistry by lazy { createHandlerOne() }
        val lazyHandlerTwo: User by lazy { createHandlerTwo() }

        private fun createModel(): ServerClock = ServerClock()

        private fun createHandlerOne(): TopicStemRegistry = TopicStemRegistry()

        private fun createHandlerTwo(): User = User()

        /**
         * Declared var so the processor pair can be replaced at runtime.
         */
        var messageHandler = TopicSubscriptionManager(
            StreamDataProcessor(),
            PullDataProcessor()
        )

        var dataFactory = SessionDataProcessor(
            PrivateStreamDataProcessor(),
            PullDataProcessor()
        )

        /** This companion, under the names callers reach it by (GlobalState.AppLogger.logger...). */
        @JvmField val AppLogger: Companion = this
        val instance: Companion get() = this
        val appLogger: Companion get() = this
        @JvmName("getInstanceFn") fun getInstance(): Companion = this
        @JvmName("getAppLoggerFn") fun getAppLogger(): Companion = this

        fun logger(): Logger = logger
        @JvmName("getLoggerFn") fun getLogger(): Logger = logger

        /** The main thread's queue: a block posted here runs there after the current work. */
        val mainQueue: Handler by lazy { Handler(Looper.getMainLooper()) }
        fun mainQueue(): Handler = mainQueue

        /** The user (lazyHandlerTwo). */
        val user: User get() = lazyHandlerTwo
        fun user(): User = lazyHandlerTwo
        val handlerTwo: User get() = lazyHandlerTwo
        val currentUser: User get() = lazyHandlerTwo
        @JvmName("getLazyHandlerTwoFn") fun getLazyHandlerTwo(): User = lazyHandlerTwo

        /** The registry of top-level topic stems (lazyHandlerOne), under its other names. */
        val stemLookup: TopicStemRegistry get() = lazyHandlerOne
        val stemRegistry: TopicStemRegistry get() = lazyHandlerOne
        val stemStore: TopicStemRegistry get() = lazyHandlerOne
        val topicCache: TopicStemRegistry get() = lazyHandlerOne

        /** The server clock (lazyModel). */
        val clock: ServerClock get() = lazyModel

        fun config(): ConnectionConfig = config
        @JvmName("getConfigFn") fun getConfig(): ConnectionConfig = config
        fun session(): ConfigStore? = session
        @JvmName("getSessionFn") fun getSession(): ConfigStore? = session
        @JvmName("getDataFactoryFn") fun getDataFactory(): SessionDataProcessor = dataFactory
        @JvmName("getMessageHandlerFn") fun getMessageHandler(): TopicSubscriptionManager = messageHandler
        @JvmName("getValidatorFn") fun getValidator(): ValidationManager = validator
        @JvmName("getStoreFn") fun getStore(): TopicStemRegistry = lazyHandlerOne

        /** The site's address without a trailing slash, e.g. "http://127.0.0.1:8765". */
        fun getBaseUrl(): String = config.domain.toString().trimEnd('/')

        /** The session's SST, as the sports configuration last gave it. */
        var sst: String = ""
            private set

        @JvmName("setSstFn") fun setSst(value: String) { sst = value }

        /** Which restriction codes and markers of page data hide or mark a node (MessageParser). */
        val filterConfig = FilterConfig()

        /** The sports configuration (/defaultapi/sports-configuration) and its listeners. */
        val sportsConfig: SportsConfiguration by lazy { SportsConfiguration() }

        /** Whether the site runs as a full-page whitelabel (RegulatoryLinkButton); off unless set. */
        var fullPageWhitelabel = false
        fun fullPageWhitelabelEnabled(): Boolean = fullPageWhitelabel

        /** The gaming configuration's name, kept by the casino tab when it fetches it (CasinoWebsiteView). */
        var gamingRegion: String = ""
    }

    /** Restriction-code filter of page data: codes matching prefix or suffix hide a node. */
    class FilterConfig {
        var prefix: String = ""
        var suffix: String = ""
        var wildcard: String = ""
        var enabledFlag: Boolean = false
    }

}
