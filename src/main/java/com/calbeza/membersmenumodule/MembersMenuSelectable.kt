/*
 * Everything the bar needs from an item: padding, topic id, listener and two styles.
 */
package com.calbeza.membersmenumodule

interface MembersMenuSelectable {
    var padding: Float
    var topicId: String
    var delegate: MembersMenuItemListener?
    fun applyDefaultStyle()
    fun applySelectedStyle()
}
