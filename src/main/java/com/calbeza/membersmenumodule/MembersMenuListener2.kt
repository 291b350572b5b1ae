/*
 * Gets one notice when data loads and another when it is cleared.
 */
package com.calbeza.membersmenumodule

interface MembersMenuListener2 {

    fun onDataLoaded()

    fun onDataCleared()
}
