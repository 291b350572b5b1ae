/*
 * Callback contract for receiving a single resolved Android Address.
 */
package com.calbeza.openaccountmodule

import android.location.Address

interface AddressResultListener {
    fun onAddressResult(result: Address)
}
