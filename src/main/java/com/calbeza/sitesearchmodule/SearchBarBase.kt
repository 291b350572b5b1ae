/*
 * Declares the abstract search bar that the controller drives: it reads, sets, clears and submits
 * text and shows or hides the keyboard.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView

abstract class SearchBarBase(context: Context) : ComponentView(context), SearchDelegate {
    abstract fun refreshInput()
    abstract fun getSearchBarText(): String
    abstract fun submitSearch()
    abstract fun cancelInput()
    abstract fun clearSearchText()
    abstract fun setInputBarText(searchTerm: String)
}
