/*
 * Two mutable flags an implementer holds, for drawing its select button and for a change in its
 * status.
 */
package com.calbeza.membersmenumodule

interface SelectButtonState {
    var renderSelectButton: Boolean
    var selectButtonStatusChange: Boolean
}
