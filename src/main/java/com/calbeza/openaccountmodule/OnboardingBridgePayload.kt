/*
 * Groups sixteen nullable strings, among them message, destination, session token, email, password
 * and url, into one read-only value.
 */
package com.calbeza.openaccountmodule

import com.calbeza.gen6.data.DataModel

/**
 * Keeps copy() at the constructor's visibility, so copying follows the same access rule as
 * construction.
 */
@ConsistentCopyVisibility
@DataModel
internal data class OnboardingBridgePayload(
    val message: String?,
    val destination: String?,
    val sessionToken: String?,
    val aaat: String?,
    val shellOrigin: String?,
    val featureName: String?,
    val stateCode: String?,
    val email: String?,
    val userState: String?,
    val url: String?,
    val stepId: String?,
    val password: String?,
    val endpoint: String?,
    val response: String?,
    val onboardingWebview: String?,
    val countryId: String?
)
