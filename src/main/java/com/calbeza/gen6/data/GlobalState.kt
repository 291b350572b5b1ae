package com.calbeza.gen6.data

import app.cardconfig.ConfigStore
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
        var session : ConfigStore? = null
        var listener : JalvedorView? = null
        lateinit var logger: Logger
        lateinit var analyticsLogger : Logger2
        var sessionId: String? = null
        var label: String = ""
        val validator = ValidationManager.getInstance()

        val store = StateStore()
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
    }

}
