/*
 * Builds a full-width section with two stacked containers, a header and an items list. On first
 * attach, a text containing "¬" is shown as one multi-line message; otherwise each
 * PasswordValidationState becomes an OpenAccountItemRow. The fields text, listItems and textFormat
 * are read only in onFirstAttach, so they need to be set before attach. populateAlternatives then
 * adds the parent stem's title and message to the header, followed by tappable suggested names.
 * Tapping a suggestion copies it into the linked username field.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStackEqual

class NameSuggestionsView(context: Context) : LayoutView(context) {
    /**
     * Target for chosen suggestions. When it is null, taps on alternatives change nothing.
     */
    internal var input: OpenAccountUsernameField? = null
    internal var complete = false
    /**
     * Each entry becomes one row that shows its name and valid flag. An empty list leaves the
     * items container empty.
     */
    internal var listItems: List<PasswordValidationState> = ArrayList()

    internal var text: String = ""
    internal var username: String = ""

    internal var firstName: String = ""
    internal var lastName: String = ""

    /**
     * Style for the plain-text message branch, which defaults to the error style.
     */
    var textFormat: TextStyle = OpenAccountView2.errorStyle

    private val headerContainer = LayoutView(context)
    private val itemsContainer = LayoutView(context)

    private fun setInputText(alternative: String) {
        input?.input?.text = alternative
    }

    override fun onFirstAttach() {
        layout = verticalStackEqual()
        percentWidth = ScreenMetrics.getFullWidth()

        headerContainer.apply {
            layout = verticalStackEqual(10f)
            percentWidth = ScreenMetrics.getFullWidth()
        }.also { addChild(it) }

        itemsContainer.apply {
            layout = verticalStackEqual(10f)
            percentWidth = ScreenMetrics.getFullWidth()
        }.also { addChild(it) }

        // "¬" marks line breaks in a plain text message; otherwise show the checklist
        if (text.isNotEmpty() && text.contains("¬")) {
            // Overwrites the stored text; for example, "Too short¬Use letters" becomes two lines.
            text = text.replace("¬", "\n")

            LinkTextView(context).apply {
                this.text = this@NameSuggestionsView.text
                this.percentWidth = ScreenMetrics.getFullWidth()
                this.autosizeToTextHeight = true
                this.textFormat = this@NameSuggestionsView.textFormat
                itemsContainer.addChild(this)
            }
        } else {
            listItems.forEach { item ->
                OpenAccountItemRow(context).apply {
                    this.itemName = item.name
                    this.itemValid = item.valid

                    itemsContainer.addChild(this)
                }
            }
        }
    }

    fun populateAlternatives(alternativeNames: List<String>, parentStem: TopicStem) {
        LinkTextView(context).apply {
            textFormat = OpenAccountView2.captionStyle
            // Title line, read from the parent stem's data using the registry's title attribute.
            text = parentStem.stemData.getString(ComponentRegistry.getTitleAttribute())
            percentWidth = ScreenMetrics.getFullWidth()
            autosizeToTextHeight = true
        }.also { headerContainer.addChild(it) }

        LinkTextView(context).apply {
            this.textFormat = OpenAccountView2.errorStyle
            // Message line, read from the same stem data using the registry's message attribute.
            this.text = parentStem.stemData.getString(ComponentRegistry.getMessageAttribute())
            this.percentWidth = ScreenMetrics.getFullWidth()
            this.autosizeToTextHeight = true
        }.also { headerContainer.addChild(it) }

        // Holds only the suggestion rows, stacked below the title and message.
        val listView = LayoutView(context).apply {
            layout = verticalStackEqual()
            percentWidth = ScreenMetrics.getFullWidth()
        }.also { headerContainer.addChild(it) }

        itemsContainer.onLayoutPass()

        alternativeNames.forEach { s ->
            LinkTextView(context).apply {
                this.textFormat = OpenAccountView2.smallWarningStyle
                this.percentWidth = ScreenMetrics.getFullWidth()
                // Each suggestion row is a fixed 35 units high.
                this.height = 35f
                this.text = s
                // Each handler captures its own s, so a tap copies exactly that suggestion.
                this.tapHandler = {
                    setInputText(s)
                }
            }.also { listView.addChild(it) }
        }
    }
}
