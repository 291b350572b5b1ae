/*
 * Wraps the UserDataResults that parseUserData reads from the payload's Response field.
 */
package com.calbeza.applicationpreferences

import com.calbeza.gen6.data.DataModel

@Suppress("PropertyName")
@DataModel
internal data class Response(
    var UserDataResults: UserDataResults? = null,
)
