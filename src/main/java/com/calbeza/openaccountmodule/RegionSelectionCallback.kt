package com.calbeza.openaccountmodule

/**
 * Region selection requested by the Open Account form.
 */
interface RegionSelectionCallback {

    /**
     * The outcome comes back through onContinue or onCancel, not a return value.
     */
    fun showRegionSelectionForm(
        cid: String,
        regionId: String,
        regionName: String,
        onContinue: () -> Unit,
        onCancel: () -> Unit
    )
}
