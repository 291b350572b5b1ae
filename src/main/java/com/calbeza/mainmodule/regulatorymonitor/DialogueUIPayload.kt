package com.calbeza.mainmodule.regulatorymonitor

import com.calbeza.gen6.data.o_2

/**
 * Only breaches and countdownStartInSeconds are non-nullable; the text fields may be null.
 */
@o_2
data class DialogueUIPayload(
    var title: String?,
    var breaches: List<DialogueBreachUIPayload>,
    var closingIn: String?,
    var countdownStartInSeconds: Int,
) {
    @o_2
    data class DialogueBreachUIPayload(
        var bodyText1: String?,
        var bodyText2: String?,
        var userBreachInformationId: Int?,
    )
}
