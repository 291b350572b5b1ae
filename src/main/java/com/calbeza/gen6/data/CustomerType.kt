/*
 * Customer categories keyed by integer codes 1 to 3, with the companion indexing each by value.
 */
package com.calbeza.gen6.data

import com.calbeza.gen6.util.LookupTable

enum class CustomerType(val value: Int) {
    NEW(1), EXISTING_DEPOSITED(2), EXISTING_NEVER_DEPOSITED(3);

    companion object : LookupTable<Int, CustomerType>(CustomerType.values().associateBy { it.value })
}
