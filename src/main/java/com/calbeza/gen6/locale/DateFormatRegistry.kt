package com.calbeza.gen6.locale

/**
 * Holds the date format provider used by the SDK.
 */
object DateFormatRegistry {

    /**
     * Volatile so that a provider set on one thread is seen by readers on other threads without
     * locking.
     */
    @Volatile
    private var provider: DateFormatProvider = DefaultDateFormatProvider()

    /**
     * Register the provider to provide date format patterns used by the SDK.
     * The default provider provides default date format patterns.
     */
    fun setProvider(provider: DateFormatProvider) {
        this.provider = provider
    }

    /**
     * Returns the currently registered provider.
     */
    fun getProvider(): DateFormatProvider = provider

    class DefaultDateFormatProvider : DateFormatProvider {
        override fun getShortDateFormat(): String = "dd/MM/yyyy"
        override fun getDateTimeFormat(): String = "dd MMM HH:mm"
        override fun getEmptyDateFormat(): String = ""
        /**
         * timeFormat is ignored here, and both patterns are 24-hour.
         */
        override fun getTimeFormat(showSeconds: Boolean, timeFormat: Int): String = if (showSeconds) "HH:mm:ss" else "HH:mm"
        override fun preMode(): String = "row"
    }
}
