/*
 * Builds a read-only map from the eight codes S1 to S8 to their ComponentRegistry instances; each
 * getter is called once, when this top-level property is initialised.
 */
package com.calbeza.overviewstatsmodule

import com.calbeza.gen6.data.ComponentRegistry

val statsByCode: Map<String, ComponentRegistry> = mapOf(
    "S1" to ComponentRegistry.getInstanceS1(),
    "S2" to ComponentRegistry.getInstanceS2(),
    "S3" to ComponentRegistry.getInstanceS3(),
    "S4" to ComponentRegistry.getInstanceS4(),
    "S5" to ComponentRegistry.getInstanceS5(),
    "S6" to ComponentRegistry.getInstanceS6(),
    "S7" to ComponentRegistry.getInstanceS7(),
    "S8" to ComponentRegistry.getInstanceS8(),
)
