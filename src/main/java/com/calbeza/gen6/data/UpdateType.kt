/*
 * Four change kinds, each tied to a one-letter string code.
 */
package com.calbeza.gen6.data

enum class UpdateType(val code: String) {
    Snapshot("F"), Update("U"), Insert("I"), Delete("D");
}
