/*
 * Holds the text for a dialogue listing breaches, plus a closing-in label and a countdown start
 * given in seconds.
 */
package com.calbeza.mainmodule.regulatorymonitor

import com.calbeza.gen6.data.DataModel

@DataModel
data class DialogueUIPayload(
    var title: String?,
    var breaches: List<DialogueBreachUIPayload>,
    var closingIn: String?,
    var countdownStartInSeconds: Int,
) {
    @DataModel
    data class DialogueBreachUIPayload(
        var bodyText1: String?,
        var bodyText2: String?,
        var userBreachInformationId: Int?,
    )
}
