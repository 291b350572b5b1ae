/*
 * Shows a bold white label taken from the stem's data and, when tapped, fetches the refer-a-friend
 * terms as JSON. The request URL's query carries the country and state ids from GlobalState. A
 * successful response is decoded into TermsResponse, copied into one reused InfoPopupView, and
 * added as a popup over OpenAccountView2.instance. Network and decode failures are only logged, so
 * the user sees nothing.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import GalmeRio.RemoteConfigFetchContinuation
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.DataModel
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.JsonUtil
import logging.LogLevel

class FieldReferAFriendTerms(context: Context) : FormFieldView(context) {
    /**
     * Created once per field and refilled on each successful load, so repeated taps reuse the same
     * popup view.
     */
    private val termsView: InfoPopupView = InfoPopupView(context)

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullWidth
        layout = verticalStack(verticalMargin = OpenAccountView2.baseFontSize)

        val label = AutosizeTextView(context).apply {
            // Reads the label under ComponentRegistry.labelKey; if stem or stemData is null, the
            // text is null.
            text = this@FieldReferAFriendTerms.stem?.stemData?.getString(ComponentRegistry.labelKey)
            percentWidth = ScreenMetrics.fullWidth
            autosizeToTextHeight = true
            textFormat = termsLabel
        }
        addChild(label)

        // Tapping the label loads the terms and shows them in a popup.
        setTapHandler { requestTerms() }
    }

    /**
     * This field holds no input, so clearing just moves focus on, if the form has wired
     * focusNextField.
     */
    override fun clearInput() {
        focusNextField?.invoke()
    }

    private fun requestTerms() {
        // Each tap builds a new request; only its bytes and failure callbacks are used.
        val request = AccountRequestHeaders()
        request.bytesCallback = { onTermsData(it) }
        // Only the message is logged; the other two failure arguments are ignored.
        request.failureCallback = { message, _, _ -> onTermsError(message) }
        request.executeRequest(
            "${RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", "members", false)}/openaccountapi/getrafterms?cid=${GlobalState.lazyHandlerTwo.countryId}&cst=${GlobalState.lazyHandlerTwo.countryStateId}",
            HttpLoader.RequestOptions()
        )
    }

    private fun onTermsData(data: ByteArray) {
        // Any decode exception is logged and becomes null, which skips the popup below.
        val terms: TermsResponse? = try {
            JsonUtil.fromString(String(data, Charsets.UTF_8), TermsResponse::class.java)
        } catch (e: Exception) {
            GlobalState.logger.log(
                "FieldReferAFriendTerms error decoding json from /openaccountapi/getrafterms",
                LogLevel.ERROR,
                mapOf("Error" to (e.message ?: ""))
            )
            null
        }

        terms?.let {
            termsView.heading.text = it.Title
            termsView.body.text = it.Terms
            // The popup is only added when a root view instance exists; otherwise the decoded
            // terms stay in termsView unseen.
            OpenAccountView2.instance?.let { parent ->
                PopupManager.addPopup(termsView, sentRoot = parent)
            }
        }
    }

    private fun onTermsError(message: String) {
        GlobalState.logger.log(
            "FieldReferAFriendTerms error from /openaccountapi/getrafterms",
            LogLevel.ERROR,
            mapOf("Error" to message)
        )
    }

    companion object TextFormats {

        /**
         * 12pt default bold, white preset, left aligned.
         */
        val termsLabel = TextStyle(FontCache.DefaultBold(12.0f), ThemePresets.PresetWhite, Gravity.left)

        @DataModel
        data class TermsResponse(
            val Title: String,
            val Terms: String,
        )
    }
}
