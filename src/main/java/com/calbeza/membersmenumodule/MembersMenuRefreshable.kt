/*
 * A contract with one method, for anything that can be asked to refresh.
 */
package com.calbeza.membersmenumodule

interface MembersMenuRefreshable {

    fun refresh()
}
