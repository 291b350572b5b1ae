/*
 * The three modes the lateral switcher can run in.
 */
package com.calbeza.lateralswitcher

enum class SwitcherMode {
    Default,
    Enhanced,
    InPlay
}
