package com.calbeza.gen6.ui

/** Range given by a location and a length. */
data class NSRange(val location: Int, val length: Int)
