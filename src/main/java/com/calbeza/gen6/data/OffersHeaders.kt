/*
 * An empty data class that holds an optional title, subtitle and icon.
 */
package com.calbeza.gen6.data

@DataModel
data class OffersHeaders(var title: String? = null, var subtitle: String? = null, var icon: String? = null)
