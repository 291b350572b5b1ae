/*
 * Holds the extra height that the regulatory header adds below its top inset.
 */
package com.calbeza.headermodule.regulatoryheader

object HeaderDimens {
    internal const val extraHeight = 44f
}
