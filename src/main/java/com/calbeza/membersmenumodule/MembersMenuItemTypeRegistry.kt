/*
 * Maps string type keys to the item class to create, and keys 1, 3 and 4 share MembersMenuItem4.
 */
package com.calbeza.membersmenumodule

import kotlin.reflect.KClass

internal object MembersMenuItemTypeRegistry {
val itemTypes: Map<String, KClass<out MembersMenuSelectable>> = mapOf(
    "1" to MembersMenuItem4::class,
    "2" to OffersTabBarItem::class,
    "3" to MembersMenuItem4::class,
    "4" to MembersMenuItem4::class
)
}
