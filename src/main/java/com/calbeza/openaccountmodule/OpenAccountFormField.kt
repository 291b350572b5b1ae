/*
 * Acts as a form element with no visible input that, when its field data is loaded, checks the
 * other fields it names against a remote validateuser endpoint. loadFieldData reads its own value
 * as a comma-separated list of field keys, skipping "password", and collects those fields' keys
 * and values. It then posts them with the country and language ids as a form-encoded POST.
 * onValidateResponse and reportError run from that request's callbacks and set the shared
 * ConfirmableField.state. Only a parsed reply that is not the "ER" and "ecz" case saves the
 * checked values into the cached OpenAccountPreferences.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.FormElement
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import logging.LogLevel

class OpenAccountFormField(context: Context) : ComponentView(context), FormElement {

    companion object {

        private fun onValidateResponse(
            field: OpenAccountFormField,
            fieldsToCheck: Map<String, String>,
            prefs: OpenAccountPreferences,
            data: ByteArray
        ) {
            // lazyHandlerOne stays disabled only while the reply is parsed, and is turned back on
            // before any branch below runs.
            GlobalState.lazyHandlerOne.enabled = false

            // Parse response to check for "ER" error and "ecz" status
            val dh = OpenAccountView2.messageParser.parseMessage(data, "").firstOrNull()?.header

            GlobalState.lazyHandlerOne.enabled = true

            val grandChild = dh?.childList?.firstOrNull()
            // With no first child in the parsed header, nothing changes: the state stays as it was
            // and no values are saved.
            if (grandChild != null) {
                val statusCode = grandChild.stemData.getString(ComponentRegistry.resultCodeKey)
                if (statusCode == "ER") {
                    val greatGrandChild = grandChild.childList.firstOrNull()
                    val openAccountStatus = greatGrandChild?.stemData?.getString(ComponentRegistry.errorCodeKey)

                    // Only "ecz" under an "ER" result disables the fields and shows the popup; an
                    // "ER" with any other error code falls through and enables them like a
                    // success.
                    if (openAccountStatus == "ecz") {
                        ConfirmableField.state = ActivationState.Disabled

                        val o = OpenAccountView(field.context)
                        // The popup view is given the first child of the result node, which is the
                        // same node whose error code was just read.
                        o.stem = grandChild.childList.firstOrNull()

                        // The popup is added only when an OpenAccountView2 instance exists, but
                        // the state is disabled either way.
                        OpenAccountView2.instance?.let {
                            PopupManager.addPopup(o, sentRoot = it)
                        }
                        return
                    }
                }
                ConfirmableField.state = ActivationState.Enabled
                // The values written here are the ones sent in the request, so prefs only ever
                // holds values the server did not reject with "ecz".
                for ((k, v) in fieldsToCheck) {
                    prefs.stringValues[k] = v
                }
            }
        }

        private fun reportError(url: String, error: String) {
            // A transport failure disables the fields, just as the "ecz" reply does, and leaves
            // prefs unchanged.
            ConfirmableField.state = ActivationState.Disabled
            GlobalState.logger.log("FieldContinueValidate error", LogLevel.ERROR, mapOf(
                "Error" to error,
                "Url" to url
            )
            )
        }

    }


    override var validate: (((Boolean, Boolean) -> Unit) -> Unit)? = null
    override var blur: (((Boolean, Boolean) -> Unit) -> Unit)? = null
    override var change: (((Boolean, Boolean) -> Unit) -> Unit)? = null
    override var focusNextField: (() -> Unit)? = null
    override var enableProcessing: (() -> Unit)? = null
    override var disableProcessing: (() -> Unit)? = null
    override var notifyDependantFields: (() -> Unit)? = null
    override var submitForm: (() -> Unit)? = null
    override var resetForm: (() -> Unit)? = null

    override var stem: TopicStem? = null

    override var error: ValidationError? = null

    override val value: String
        get() = ""

    override fun clearInput() {}

    override fun enableInput() {}

    override fun resetState() {}

    override fun refreshStyle() {}

    override fun onStemDetached() {}

    override fun refresh() {
        requestChildUpdate()
    }

    override fun showError(error: ValidationError?) {}

    override fun loadFieldData(
        fieldData: FieldDataReadOnly?,
        getFieldData: (String) -> FieldDataReadOnly,
        completeHandler: () -> Unit
    ) {
        // The completion handler is stored for later use, not called here, so the form's load step
        // does not finish when this method returns.
        ConfirmableField.pendingAction = completeHandler

        val loginUrl = "${GalmeRio.RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", "members", false)}/openaccountapi/validateuser"

        val qs = QueryString().apply {
            put("cid", GlobalState.lazyHandlerTwo.countryId)
            put("lid", GlobalState.lazyHandlerTwo.languageId)
        }

        // Use the cached preferences, else the stored JSON, else a new instance
        val prefsKey = OpenAccountPreferences::class.qualifiedName
        // A class without a qualified name gets a fresh instance that is not cached, so changes to
        // it are not seen by later calls.
        val prefs: OpenAccountPreferences = if (prefsKey == null) {
            OpenAccountPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[prefsKey]
            if (cached != null) {
                cached as OpenAccountPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(prefsKey, null)
                val loaded = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType(json, object : TypeToken<OpenAccountPreferences>() {}.type) as OpenAccountPreferences
                    } catch (e: Exception) {
                        OpenAccountPreferences::class.constructors.first().call()
                    }
                } else {
                    OpenAccountPreferences::class.constructors.first().call()
                }
                // Caching the loaded or new instance means later calls and the response callback
                // all change the same object.
                UserPreferences.additionalPrefs[prefsKey] = loaded
                loaded
            }
        }
        val fieldsToCheck = mutableMapOf<String, String>()

        // Parse comma-delimited keys from fieldData
        fieldData?.value?.split(",")?.forEach { key ->
            if (key != "password") {
                // Entries are stored under the returned field's own key, which may differ from the
                // key that was asked for.
                getFieldData.invoke(key)?.let { found ->
                    fieldsToCheck[found.key] = found.value
                }
            }
        }


        // Seconds since the epoch as a whole-number Double, for example 12_345_678 ms becomes
        // 12345.0.
        prefs.lastValue = (System.currentTimeMillis() / 1000).toDouble()
        for ((k, v) in fieldsToCheck) {
            qs.put(k,v)
        }

        val headers = AccountRequestHeaders().apply {
            // The callback captures this call's fieldsToCheck and prefs, so each request saves the
            // values it sent.
            bytesCallback = { data ->
                onValidateResponse(this@OpenAccountFormField, fieldsToCheck, prefs, data)
            }
            failureCallback = { error, _, _ -> reportError(loginUrl, error) }
        }

        val loader = HttpLoader.RequestOptions().apply {
            method = HttpLoader.HttpMethod.POST
            this.urlVariables = qs
            contentType = HttpLoader.ContentType.FORM_ENCODED
        }

        headers.executeRequest(loginUrl, loader)
    }
}
