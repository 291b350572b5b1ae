/*
 * Holds one shared, nullable MembersMenuHost that any caller can read or replace.
 */
package com.calbeza.membersmenumodule

object MembersMenuRegistry {
    var registry: MembersMenuHost? = null
}
