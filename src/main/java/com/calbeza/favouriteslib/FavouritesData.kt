/*
 * Holds a list of favourite string entries grouped under a type label.
 */
package com.calbeza.favouriteslib

import com.calbeza.gen6.data.DataModel

@DataModel
data class FavouritesData(val type: String, val faves: ArrayList<String>)
