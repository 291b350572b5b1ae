/*
 * Names the four sides of a box, plus All for every side.
 */
package com.calbeza.gen6.ui

enum class Edge {
    Top,
    Bottom,
    Left,
    Right,
    All
}
