package com.calbeza.membersmenumodule

/**
 * Shared global host; it stays null until something assigns it.
 */
var registry: MembersMenuHost? = null
