/*
 * Turns each PasswordValidationState in listItems into rows in an equal vertical stack when the
 * view is first attached, in list order. The name carries markers. If the first "¬¬"-separated
 * part contains "¬", it becomes a bold main row coloured by groupValid, followed by one sub-row
 * for each remaining part. Otherwise a name containing "##" becomes a bold main row, and any other
 * name becomes a single sub-row. In both of these cases the row's colour follows valid. Rows are
 * built only here, so listItems has to be filled before the first attach.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.verticalStackEqual

class CriteriaListView(context: Context) : LayoutView(context) {

    internal var listItems: MutableList<PasswordValidationState> = mutableListOf()
    internal var input: OpenAccountUsernameField? = null

    var textFormat = defaultFormat
    companion object {
        val defaultFormat = TextStyle(
            font = FontCache.DefaultBold(12f),
            color = ThemePresets.PresetWhite,
            alignment = Gravity.left
        )

        val validFormat = TextStyle(
            font = FontCache.DefaultBold(12f),
            color = ThemePresets.PresetMoss2,
            alignment = Gravity.left
        )

        val invalidFormat = TextStyle(
            font = FontCache.DefaultBold(12f),
            color = ThemePresets.PresetRust1,
            alignment = Gravity.left
        )
    }

    override fun onFirstAttach() {
        layout = verticalStackEqual(5f, 20f)

        percentWidth = ScreenMetrics.fullWidth()

        for (status in listItems) {
            // A leading "¬" marks a grouped criterion; the remaining "¬¬"-separated parts are its sub-criteria
            val splitCriteria = status.name.split("¬¬")

            // A name with "¬" but no "¬¬" still takes this branch and gives a main row with no
            // sub-rows.
            if (splitCriteria.first().contains("¬") == true) {
                val mainCriteria = splitCriteria.first()
                val subCriteria = splitCriteria.drop(1)

                val bulletPoint = CriteriaCheckRow(context).apply {
                    label.text = mainCriteria.replace("¬","")
                    textFormat = defaultFormat
                    validTextFormat = validFormat
                    invalidTextFormat = invalidFormat
                }

                addChild(bulletPoint)

                // The group row follows groupValid, while the sub-rows below follow the item's own
                // valid flag.
                if (status.groupValid) { bulletPoint.showValid() } else { bulletPoint.showInvalid() }

                for (subItem in subCriteria) {
                        val criteriaSubItem = CriteriaCheckRow(context).apply {
                            setSubCriteria(true)
                            label.text = subItem
                        }

                        addChild(criteriaSubItem)

                    // Every sub-row of one group shows the same result, because they all read the
                    // single valid flag.
                    if (status.valid) {
                        criteriaSubItem.showValid()
                    } else {
                        criteriaSubItem.showInvalid()
                    }
                }
            } else {
                    val bulletPoint = CriteriaCheckRow(context).apply {
                        // Every "##" is removed from the label, wherever it appears in the name.
                        label.text = status.name.replace("##","")
                    }

                    if (status.name.contains("##")) {
                        bulletPoint.textFormat = defaultFormat
                        bulletPoint.validTextFormat = validFormat
                        bulletPoint.invalidTextFormat = invalidFormat
                    } else {
                        bulletPoint.setSubCriteria(true)
                    }


                    addChild(bulletPoint)

                    if (status.valid) {
                        bulletPoint.showValid()
                    } else {
                        bulletPoint.showInvalid()
                    }
            }
        }
    }
}
