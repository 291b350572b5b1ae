/*
 * Builds a form-encoded POST whose URL variables carry the message id, status and session token,
 * and sends it through ErrorReporter.request to the update-message path.
 */
package com.calbeza.pushmessagemodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.activitylimitmodule.ModuleUtils
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import network.ErrorReporter

/**
 * Posts the status of a push message to the push messaging API.
 */
class PushMessageUpdater {

    fun updateMessage(messageId: Int, status: Int, sessionToken: String) {
        val requestOptions = HttpLoader.RequestOptions()

        requestOptions.contentType = HttpLoader.ContentType.FORM_ENCODED
        requestOptions.method = HttpLoader.HttpMethod.POST

        val queryString = QueryString()

        // Both numbers are sent as decimal strings, so id 42 and status 2 become "42" and "2".
        queryString.put("GI", messageId.toString())
        queryString.put("ST", status.toString())
        queryString.put("token", sessionToken)

        requestOptions.urlVariables = queryString

        val httpLoader = HttpLoader()
        // Nothing is returned, so a caller gets no result or failure signal from this method.
        ErrorReporter.request(ModuleUtils.toDisplayText(GlobalState), "/pushmessagingapi/updatemessage", httpLoader, requestOptions)

    }

}
