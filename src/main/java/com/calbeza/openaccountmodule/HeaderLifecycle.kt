/*
 * A paragraph block holding three flags, all false at first, for whether the birth year, month and
 * day are valid.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.ParagraphBlock

class HeaderLifecycle(context: Context ) : ParagraphBlock(context) {
    var birthYearValid: Boolean = false
    var birthMonthValid: Boolean = false
    var birthDayValid: Boolean = false
}
