/*
 * Holds the path of the quick deposit information endpoint, which the gateway appends to the
 * members base address.
 */
package com.calbeza.sportsdatamodule.quickdeposit.data.api

object QuickDepositEndpoints {
    const val ENDPOINT_PATH = "/quickdepositinformationapi/quickdepositinformation"
}
