/*
 * Five priority levels, each carrying an integer rank from 0 to 4.
 */
package com.calbeza.gen6.ui

enum class Priority(val value: Int) {
    MEMBERSMENU(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3),
    URGENT(4)
}
