/*
 * Immutable data model for a region, holding its regionId, cid and regionName.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class Region(
    val regionId: String,
    val cid: String,
    val regionName: String
)
