/*
 * Top-level alias for JsonUtil, used to decode bridged page messages.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.util.JsonUtil

val jsonHelper = JsonUtil
