package com.calbeza.di

import com.calbeza.gen6.data.AppServices
import logging.Logger

/**
 * Provides the Logger instance for DI.
 * Uses AppServices.dataFactory.
 */
object LoggerModule {

    /**
     * AppServices.dataFactory itself serves as the Logger, and no new logger is built.
     */
    fun provideLogger(): Logger = AppServices.dataFactory
}
