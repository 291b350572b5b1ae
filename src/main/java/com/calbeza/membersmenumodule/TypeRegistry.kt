/*
 * Maps string type codes to AlertsSection item classes, so a code received as text can be resolved
 * to its class.
 */
package com.calbeza.membersmenumodule

import kotlin.reflect.KClass

internal val typeMap: Map<String, KClass<*>> = mapOf(
    "1" to AlertsSection.WinningBetsAlertItem::class,
    "2" to AlertsSection.AutoCashoutAlertItem::class,
    "3" to AlertsSection.AlertsListItem::class,
    "4" to AlertsSection.FreeBetsAlertItem::class,
    "16" to AlertsSection.PaymentNotificationsAlertItem::class,
)
