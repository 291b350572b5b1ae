/*
 * Supplies an optional footer view; createFooter returns null for every context.
 */
package app.footer

import android.content.Context
import com.calbeza.footermodule.FooterView

class FooterFactory {
    companion object {

        fun createFooter(context: Context): FooterView? {
            return null
        }
    }
}
