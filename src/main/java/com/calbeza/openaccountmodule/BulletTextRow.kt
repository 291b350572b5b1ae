/*
 * Lays out a full-width horizontal row: an optional 12-unit-wide leading column, then a link text
 * view. The column is added only in onFirstAttach, and only when a bullet or an indent is wanted,
 * so the flags and the bullet style must be set before first attach. Each child update then
 * narrows the text to whatever width the row has left.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill

class BulletTextRow(context: Context): LayoutView(context) {

    //region Variables

    //PROPERTIES
    private var text: LinkTextView2 = LinkTextView2(context)
    private var bulletPoint: AutosizeTextView = AutosizeTextView(context)
    private var needsIndent: Boolean = false
    private var needsBulletPoint: Boolean = false

    private var bulletPointTextFormat: TextStyle? = null


    //endregion

    //region Public Functions


    override fun onFirstAttach() {
        layout = horizontalFill()
        setPercentWidth(ScreenMetrics.fullWidth)

        // An indent without a bullet still adds the column, with empty text, so indented rows line
        // up with bulleted ones.
        if(needsBulletPoint || needsIndent) {
            bulletPoint.text = if (needsBulletPoint) "\u2022" else ""
            bulletPoint.autosizeToTextHeight = true
            bulletPoint.width = 12f
            // A null style is passed straight through, leaving the view's own default in place.
            bulletPoint.textFormat = bulletPointTextFormat
            addChild(bulletPoint)
        }

        addChild(text)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        text.run {
            // For example, a 300-wide row with the 12-wide bullet column leaves 288 for the text.
            width = this@BulletTextRow.width - bulletPoint.width
        }
    }

    fun getBulletPoint() = bulletPoint
    /**
     * Only onFirstAttach adds children, so a replacement set after first attach never joins the
     * row.
     */
    fun setBulletPoint(bulletPoint: AutosizeTextView) {
        this.bulletPoint = bulletPoint
    }

    fun getText() = text
    /**
     * As with the bullet, a text view swapped in after first attach is not added to the row.
     */
    fun setText(text: LinkTextView2) {
        this.text = text
    }

    fun getNeedsIndent() = needsIndent

    fun setNeedsIndent(needsIndent: Boolean) {
        this.needsIndent = needsIndent
    }

    fun getNeedsBulletPoint() = needsBulletPoint

    fun setNeedsBulletPoint(needsBulletPoint: Boolean) {
        this.needsBulletPoint = needsBulletPoint
    }

    fun getBulletPointTextFormat() = bulletPointTextFormat
    fun setBulletPointTextFormat(bulletPointTextFormat: TextStyle?) {
        this.bulletPointTextFormat = bulletPointTextFormat
    }
    //endregion
}
