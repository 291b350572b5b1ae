/*
 * Maps numeric string ids to the Kotlin classes of members-menu items and exposes them read-only
 * through getComponentMap, which Java callers reach on the ComponentRegistry class set by JvmName.
 */
@file:JvmName("ComponentRegistry")

package com.calbeza.membersmenumodule

import kotlin.reflect.KClass

private val componentMap: Map<String, KClass<*>> = mapOf(
    "1" to LanguageSelector::class,
    "2" to TimezoneSelector::class,
    "3" to OddsFormatMenuItem::class,
    "4" to InactivityTimeMenu::class,
    "5" to FingerprintLoginSwitch::class,
    "7" to PasscodeToggle::class,
    "8" to BalanceToggleView::class,
    "9" to SkipConfirmBetToggleView::class,
    "10" to ExperimentalFeaturesToggle::class,
    "11" to ListItemGamingWidget::class,
    "12" to AcceptOddsChangeToggle::class
)

/**
 * Returns the same map instance on every call.
 */
fun getComponentMap(): Map<String, KClass<*>> = componentMap
