package com.calbeza.editbetsmodule

import com.calbeza.gen6.data.DataModel

/**
 * Payload decoded from the webview's edit bets position update.
 * Contains the bounding rect of the HTML bet slip overlay.
 */
@DataModel
data class EditBetsPayload(
    var x: Float = 0f,
    var width: Float = 0f,
    var height: Float = 0f
)
