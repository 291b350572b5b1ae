/*
 * Describes a dialogue with a title, breach entries holding two body texts and an id each, and
 * countdown values.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class DialogueUIPayload(
    var title: String?,
    var breaches: Array<DialogueBreachUIPayload>,
    var closingIn: String?,
    var countdownStartInSeconds: Float
) {

    @DataModel
    data class DialogueBreachUIPayload(
        var bodyText1: String?,
        var bodyText2: String?,
        var userBreachInformationId: Int?
    )
}
