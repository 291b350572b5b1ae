/*
 * Maps each query option to the short parameter name it carries.
 */
package com.calbeza.gen6.data

enum class QueryParam(val parameter: String) {
    CUSTOMERTYPE("cstid"),
    TIME_ZONE_OFFSET("tzo");
}
