/*
 * A search input that reports every text change to its SearchDelegate and signals a clear when the
 * field empties. On first attach it becomes its own text field delegate and turns off
 * auto-correction. After a very short delay it applies the shared white and navy text styles, then
 * raises the keyboard unless isCasino is set.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import android.text.Editable
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LocalizedEditText
import com.calbeza.gen6.ui.TextFieldDelegate
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

class SiteSearchTextField(context: Context, private val searchDelegate: SearchDelegate, private val isCasino: Boolean = false) : LocalizedEditText(context), TextFieldDelegate {

    ///////////////////////////
    // region Companion Object

    companion object {
        /**
         * Built lazily once and shared by every field.
         */
        private val textFormat: TextStyle by lazy {
            TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetWhite, Gravity.natural)
        }

        val placeholderTextFormat: TextStyle by lazy {
            TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetDeepNavy1, Gravity.natural)
        }

        private fun applyTextStyle(field: SiteSearchTextField) {
            field.unsubscribe("searchbet365placeholder", ModuleId.SiteSearchModule)
            field.textFormat = textFormat
            field.placeholderTextFormat = placeholderTextFormat
            if(!field.isCasino)
                field.showKeyboard()
        }
    }

    // endregion Companion Object
    ////////////////////////

    fun shouldBeginEditing(textField: TextFieldView): Boolean { return true }

    /**
     * The keyboard's next action only hides the keyboard; it does not start a search.
     */
    override fun onNextAction() { hideKeyboard() }

    override fun onFirstAttach() {
        super.onFirstAttach()
        paddingTop = 10f
        delegate = this
        enableAutoCorrection = false

        // Deferred slightly instead of running inline during attach.
        after(0.001f){
            SiteSearchTextField.applyTextStyle(this)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val searchTerm = s.toString()
        searchDelegate.onSearchTermChanged(searchTerm)
        // An empty field has count 0, so when minCharacters is 1 or more, clearing the text sends
        // onSearchTermChanged("") first and then onSearchCleared.
        if (searchTerm.isEmpty() && count < SiteSearchConfig.minCharacters) {
            searchDelegate.onSearchCleared()
        }
    }

    fun onReset() {}

    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
