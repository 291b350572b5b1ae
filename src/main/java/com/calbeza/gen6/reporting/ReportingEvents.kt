/*
 * Holds shared analytics event names, such as the call-to-action click.
 */
package com.calbeza.gen6.reporting

object ReportingEvents {
    const val CTA_CLICK_EVENT = "cta_click"

}
