/*
 * Declares one string id that implementing types must be able to read and replace.
 */
package com.calbeza.formlib

interface FieldWrapper {

    var id: String
}
