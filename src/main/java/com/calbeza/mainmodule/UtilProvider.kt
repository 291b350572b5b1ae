/*
 * Exposes the JsonUtil object under the top-level name utils.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.util.JsonUtil

val utils: JsonUtil = JsonUtil
