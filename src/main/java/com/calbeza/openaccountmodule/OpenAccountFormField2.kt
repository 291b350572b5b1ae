/*
 * Supplies a form value from a view that never appears on screen. The value getter restores
 * OpenAccountPreferences from cache, stored JSON or defaults, then picks this field's entry by its
 * field id. The FormElement callbacks are nullable properties for the form to assign. Most
 * lifecycle hooks are empty, and loadFieldData just calls its completion handler, so the form
 * never waits on this field.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.FormElement
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken

/**
 * Hidden form field whose value comes from the tel_validated stem or, failing that,
 * from the saved [OpenAccountPreferences].
 */
class OpenAccountFormField2(context: Context) : ComponentView(context), FormElement {

    override var stem: TopicStem? = null

    // FormElement (FormField) implementations
    override var error: ValidationError? = null
    override var validate: (((disableSideEffects: Boolean, shouldShowErrors: Boolean) -> Unit) -> Unit)? = null
    override var blur: (((isAutoFill: Boolean, shouldShowErrors: Boolean) -> Unit) -> Unit)? = null
    override var change: (((isAutoFill: Boolean, shouldResetFieldData: Boolean) -> Unit) -> Unit)? = null
    override var focusNextField: (() -> Unit)? = null
    override var enableProcessing: (() -> Unit)? = null
    override var disableProcessing: (() -> Unit)? = null
    override var notifyDependantFields: (() -> Unit)? = null
    override var submitForm: (() -> Unit)? = null
    override var resetForm: (() -> Unit)? = null

    override val value: String
        get() {
            // Use the value stored on the tel_validated stem when it exists.
            GlobalState.stemLookup.findStem("tel_validated")?.let { return it.stemData.getString(ComponentRegistry.keyAttribute) ?: "" }
            // Fallback: read stored value from UserPreferences keyed by field id.
            val prefsKey = OpenAccountPreferences::class.qualifiedName
            // qualifiedName is null only for local or anonymous classes. In that case a freshly
            // constructed default instance is used and nothing is cached.
            val loaded: Serializable2 = if (prefsKey == null) {
                OpenAccountPreferences::class.constructors.first().call()
            } else {
                // Preferences are cached in additionalPrefs under the class's qualified name, so
                // later reads skip JSON parsing while that entry stays. The cast assumes that
                // whatever is stored under this key is an OpenAccountPreferences.
                val cached = UserPreferences.additionalPrefs[prefsKey]
                if (cached != null) {
                    cached as OpenAccountPreferences
                } else {
                    val json = UserPreferences.userPreferences?.getString(prefsKey, null)
                    val restored: Serializable2 = if (json != null) {
                        // JSON that fails to parse yields default preferences instead of an
                        // exception, and that default is cached exactly as a parsed result would
                        // be.
                        try {
                            JsonUtil.fromStringWithType(json, object : TypeToken<OpenAccountPreferences>() {}.type) as Serializable2
                        } catch (e: Exception) {
                            OpenAccountPreferences::class.constructors.first().call()
                        }
                    } else {
                        OpenAccountPreferences::class.constructors.first().call()
                    }
                    UserPreferences.additionalPrefs[prefsKey] = restored
                    restored
                }
            }
            val prefs = loaded as OpenAccountPreferences
            // Example: with field id "phone" mapped to "" in stringValues, takeIf drops the empty
            // string and the getter returns "". A missing stem, field id or map entry also ends in
            // "".
            return stem?.stemData?.getString(ComponentRegistry.fieldIdKey)?.let { prefs.stringValues[it] }?.takeIf { it.isNotEmpty() } ?: ""
        }

    override fun onFirstAttach() {
        // Hidden and left out of layout, so the field takes no space and only its value matters to
        // the form.
        includeInLayout = false
        visible = false
    }

    override fun refresh() {}

    override fun refreshStyle() {}

    override fun resetState() {}

    override fun onStemDetached() {
        layoutChildren()
    }

    override fun enableInput() {}

    override fun clearInput() {
        focusNextField?.invoke()
    }

    override fun loadFieldData(
        fieldData: FieldDataReadOnly?,
        getFieldData: (String) -> FieldDataReadOnly,
        completeHandler: () -> Unit
    ) { completeHandler() }

    override fun showError(error: ValidationError?) {}
}
