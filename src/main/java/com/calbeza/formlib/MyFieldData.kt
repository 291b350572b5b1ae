/*
 * Pairs an attribute block with a changeable string value.
 */
package com.calbeza.formlib

import com.calbeza.gen6.data.AttributeBlock

data class MyFieldData(val initialStemData: AttributeBlock, var value: String)
