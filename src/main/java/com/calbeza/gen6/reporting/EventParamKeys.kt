/*
 * Collects compile-time string constants used as keys for event parameters. Keeping them in one
 * object defines each key's spelling once; the stored values are snake_case while the Kotlin names
 * are camelCase.
 */
package com.calbeza.gen6.reporting

object EventParamKeys {
  const val ctaName = "cta_name"
  const val ctaType = "cta_type"
  const val ctaText = "cta_text"
  const val item = "item"
  const val index = "index"
  const val errorReason = "error_reason"
  const val menuCategory = "menu_category"
  const val thirdPartyUserId = "third_party_user_id"
  const val linkText = "link_text"
  const val itemPosition = "item_position"
  const val contentType = "content_type"
  const val event = "event"
  const val preferenceType = "preference_type"
  const val preferenceWas = "preference_was"
  const val preferenceIs = "preference_is"
  const val siteSection = "site_section"
}
