/*
 * Numeric text field that stays hidden and out of processing until something tells it to show. At
 * first attach it shows itself only when the shared cached OpenAccountPreferences hold a non-empty
 * string under the stem's open-account key, which is the map OpenAccountTextField writes to.
 * Later, loadFieldData shows or hides it from a comma-separated list of hidden values. Each
 * accepted edit notifies dependent fields.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.KeyboardType
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.NSRange
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken

open class DependentTextField(context: Context) : OpenAccountTextField3(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Start hidden and with processing disabled; only a stored non-empty value below turns the
        // field back on.
        this.includeInLayout = false
        this.visible = false
        disableProcessing?.invoke()

        val safeStem = stem ?: return
        // Cached preferences first, then the stored JSON, else a fresh instance
        val cacheKey = OpenAccountPreferences::class.qualifiedName
        val preferences: Serializable2
        if (cacheKey == null) {
            preferences = OpenAccountPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[cacheKey]
            if (cached != null) {
                preferences = cached as OpenAccountPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(cacheKey, null)
                preferences = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType(json, object : TypeToken<OpenAccountPreferences>() {}.type) as Serializable2
                    } catch (e: Exception) {
                        OpenAccountPreferences::class.constructors.first().call()
                    }
                } else {
                    OpenAccountPreferences::class.constructors.first().call()
                }
                // Caching the chosen instance means later lookups, including
                // OpenAccountTextField's writes, share this one object; a fresh instance made
                // because qualifiedName is null is not cached.
                UserPreferences.additionalPrefs[cacheKey] = preferences
            }
        }
        val openAccountPreferences = preferences as OpenAccountPreferences
        safeStem.stemData.getString(ComponentRegistry.openAccountKey())?.let { key ->
            openAccountPreferences.stringValues.get(key)?.let { value ->
                if(value.isNotEmpty()){
                    includeInLayout = true
                    visible = true
                    enableProcessing?.invoke()
                    onInvalidated()
                }
            }
        }
        // Set last; DecimalTextField overrides this afterwards with a decimal keyboard.
        input?.keyboardType = KeyboardType.numberPad
    }

    /**
     * Hidden fields keep their text; only a visible field is cleared.
     */
    final override fun clearInput() {
        if(visible) {
            super.clearInput()
        }
    }

    final override fun loadFieldData(
        fieldData: FieldDataReadOnly?,
        getFieldData: (String) -> FieldDataReadOnly,
        completeHandler: () -> Unit
    ) {
        val hiddenItems = stem
            ?.stemData
            ?.getString(ComponentRegistry.hiddenValuesKey())
            ?.split(",")
            ?: emptyList()

        // This is an exact string match against the split list: with "no,none", a value "no" hides
        // the field, while a missing list or a null value leaves it shown.
        if (hiddenItems.contains(fieldData?.value)) {
            disableProcessing?.invoke()
            visible = false
            includeInLayout = false
        } else {
            enableProcessing?.invoke()
            visible = true
            includeInLayout = true
        }

        onInvalidated()
        completeHandler()
    }

    final override fun shouldChangeCharacters(
        textField: TextFieldView,
        shouldChangeCharactersIn: NSRange?,
        replacementString: String?
    ): Boolean {

        val isValid = if (textField.text == "") {
            true
        } else {
            // The limit falls back to 100 when the key is missing or not an integer; with "5", the
            // text "123456" is rejected.
            val maxLength = stem?.stemData?.getString(ComponentRegistry.maxLengthKey())?.toIntOrNull() ?: 100
            // Text must parse as a number: "42" and "4.25" pass, while "4a" fails.
            val decimalPoint = (textField.text ?: "").toDoubleOrNull() != null
            if((textField.text?.length ?: 0) > maxLength || !decimalPoint) {
                false
            } else {
                true
            }
        }

        // Dependent fields are only notified of edits that pass.
        if(isValid) {
            notifyDependantFields?.invoke()
        }

        return isValid
    }
}
