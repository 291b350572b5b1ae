package com.calbeza.pushmessagemodule

import com.calbeza.gen6.data.DataModel

/**
 * Payload posted by the escalated activity web view.
 *
 * Handled `message` values:
 *  - `"IFRAME_COMPLETE"` — the activity is finished and the popup can be dismissed
 *  - `"NAV_MEMBERS"` — dismiss the popup and navigate via the hopper link
 *
 * Anything else is ignored.
 */
@DataModel
internal data class EscalatedActivityPayload(
    var message: String?,
    var url: String?
)
