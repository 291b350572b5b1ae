/*
 * Callbacks a quick deposit view uses to ask whether the section is open and to report opening,
 * collapsing and layout changes.
 */
package com.calbeza.quickdepositmodule

interface QuickDepositDelegate {

    fun isDepositSectionOpen(): Boolean

    fun onOpened()

    fun onCollapsed()

    fun onLayoutChanged()

}
