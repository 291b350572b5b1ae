/*
 * Delegate type held by TeamBadgeView; declares a single onSelected callback.
 */
package com.calbeza.lateralswitcher

interface TeamBadgeDelegate {
    fun onSelected()
}
