/*
 * Step view that starts hidden and only appears in two cases: when the shared
 * OpenAccountPreferences hold a non-empty string under the stem's open-account key, or when
 * loadFieldData receives a value absent from its comma-separated hidden list. It mirrors
 * DependentTextField's show and hide logic. While hidden, it also suppresses validation errors.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken

class VisibilityControlledField(context: Context) : OpenAccountStepView(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()
        // Hidden and out of layout by default; the stored-value check below is the only thing that
        // reveals it here.
        this.includeInLayout = false
        this.visible = false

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
                // Store the result so later lookups and OpenAccountTextField's writes share it; a
                // null qualifiedName skips caching.
                UserPreferences.additionalPrefs[cacheKey] = preferences
            }
        }
        val openAccountPreferences = preferences as OpenAccountPreferences
        safeStem.stemData.getString(ComponentRegistry.openAccountKey())?.let { key ->
            openAccountPreferences.stringValues.get(key)?.let { value ->
                if(value.isNotEmpty()) {
                    // Only a non-empty entry reveals the step and re-enables processing; a missing
                    // or empty one leaves it hidden.
                    includeInLayout = true
                    visible = true
                    enableProcessing?.invoke()
                    onInvalidated()
                }
            }
        }
    }

    override fun showError(error: ValidationError?) {
        // Errors for a hidden step are dropped rather than shown.
        if(visible) {
            super.showError(error)
        }
    }

    override fun loadFieldData(
        fieldData: FieldDataReadOnly?,
        getFieldData: (String) -> FieldDataReadOnly,
        completeHandler: () -> Unit
    ) {
        val hiddenItems = stem
            ?.stemData
            ?.getString(ComponentRegistry.hiddenValuesKey())
            ?.split(",")
            ?: emptyList()

        // A null value or a missing list never matches, so the step is shown; after either branch
        // it invalidates and calls completeHandler at once.
        if(hiddenItems.contains(fieldData?.value)){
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
}
