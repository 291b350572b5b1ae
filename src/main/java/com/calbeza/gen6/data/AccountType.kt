/*
 * Account groups keyed by integer codes 1 to 4; the companion indexes every constant by its value.
 */
package com.calbeza.gen6.data

import com.calbeza.gen6.util.LookupTable

enum class AccountType(val value: Int) {
    GROUP1(1), GROUP2(2), GROUP3(3), GROUP4(4);

    companion object : LookupTable<Int, AccountType>(AccountType.values().associateBy { it.value })
}
