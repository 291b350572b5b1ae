package com.calbeza.di

import com.calbeza.gen6.data.GlobalState
import logging.Logger

/**
 * Provides the Logger instance for DI.
 * Uses GlobalState.logger.
 */
object LoggerModule {

    /**
     * The logger GlobalState holds serves as the Logger, and no new logger is built.
     */
    fun provideLogger(): Logger = GlobalState.logger
}
