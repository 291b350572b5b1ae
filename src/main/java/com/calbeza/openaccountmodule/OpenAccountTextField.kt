/*
 * Text field whose value also records the typed text in the shared OpenAccountPreferences under
 * the stem's open-account key. DependentTextField and VisibilityControlledField read that map at
 * first attach and show themselves when the entry is non-empty. What is typed here therefore
 * decides whether they appear.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken

class OpenAccountTextField(context: Context) : OpenAccountTextField3(context) {

    /**
     * Reading value writes the map every time: text "abc" under key "income" sets
     * stringValues["income"] to "abc"; without a key, only the text is returned.
     */
    override val value: String get() {
        val valueText = (input?.text) ?: ""
        stem?.stemData?.getString(ComponentRegistry.openAccountKey())?.let { key ->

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
                    // Caching lets the put below and other fields' reads share one instance.
                    UserPreferences.additionalPrefs[cacheKey] = preferences
                }
            }
            (preferences as OpenAccountPreferences).stringValues.put(key, valueText)
        }
        return valueText
    }

    override fun loadFieldData(
        fieldData: FieldDataReadOnly?,
        getFieldData: (String) -> FieldDataReadOnly,
        completeHandler: () -> Unit
    ) {
        // fieldData is ignored; loading resets the field to empty with an inactive underline, then
        // reports completion.
        input?.text = ""
        setFieldOpenAccountTextInputsUnderlineColor(getInactiveColor())
        completeHandler()
    }
}
