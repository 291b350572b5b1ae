/*
 * Result of looking up a field by key: its value and whether it was found.
 */
package com.calbeza.formlib

data class FieldDataReadOnly(val key: String, val value: String, val found: Boolean)
