/*
 * Lists three device kinds: PHONE, TABLET and UNKNOWN.
 */
package com.calbeza.gen6.ui

enum class DeviceType { PHONE, TABLET, UNKNOWN }
