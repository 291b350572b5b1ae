/*
 * Exposes the shared JsonUtil object under one package-level name, used here for decoding.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.util.JsonUtil

val jsonCodec: JsonUtil = JsonUtil
