/*
 * A single callback that is handed the selected MembersMenuSelectable item.
 */
package com.calbeza.membersmenumodule

interface MembersMenuItemListener {

    fun onItemSelected(item: MembersMenuSelectable)
}
