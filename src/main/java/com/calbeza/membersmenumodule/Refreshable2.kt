/*
 * Declares one reset operation for implementers to define.
 */
package com.calbeza.membersmenumodule

interface Refreshable2 {

    fun reset()

}
