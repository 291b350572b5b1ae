/*
 * Base form page; its default onTransition does nothing and never calls transitionComplete.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.FormFieldView

abstract class TransitionPage(context: Context) : FormFieldView(context) {

    open fun onTransition(complete: Boolean, transitionComplete: () -> Unit) {

    }
}
