/*
 * Loading overlay page for the account-opening flow. On first attach it registers itself as
 * OpenAccountView2.loadingOverlay and adds an OpenAccountCheckItem that it positions by hand at
 * its bottom edge. Height changes and child updates keep that item bottom-aligned and as wide as
 * the UI. onTransition drives the item: when not complete it fades in a spinner, and when complete
 * it slides out a check tick before calling the caller's callback. Validation errors cancel the
 * item's animations and raise a high-priority modal dialog.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.ui.Priority
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import app.modal.ModalDialog

class FormInputView(context: Context) : TransitionPage(context) {
    private var inputChild: OpenAccountCheckItem? = null
    private var complete = false

    /**
     * A tap anywhere runs submitForm when one is set, and does nothing when it is null.
     */
    override var tapHandler: ((Tap) -> Unit)? = { submitForm?.invoke() }

    override val value: String
        get() = ""

    override var height: Float
        get() = super.height
        set(value) {
            super.height = value
            // Re-runs onChildrenUpdate so the check item's y follows the new height.
            requestChildUpdate()
        }

    override fun onFirstAttach() {
        markTransparent()

        OpenAccountView2.loadingOverlay = this
        layout = verticalColumn(OpenAccountView2.baseFontSize, minHeight = 64f)

        inputChild = OpenAccountCheckItem(context).apply {
            stem = this@FormInputView.stem
            // The column layout skips this child, because onChildrenUpdate places it itself.
            includeInLayout = false
        }.also { addChild(it) }
    }

    override fun onStemDetached() {
        layoutChildren()
        // Clearing the reference makes later transitions and errors skip the child.
        inputChild = null
        onLayoutPass()
    }

    override fun showError(error: ValidationError?) {
        super.showError(error)
        inputChild?.cancelAnimations()

        error?.primary?.let {
            ModalDialog(context).apply {
                addContent(it)
                show(priority = Priority.HIGH)
                tapHandler = { dismiss() }
            }
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        inputChild?.let { child ->
            child.y = height - child.height

            UiState.registerObserver { size ->
                width = size.width
                child.width = width
            }
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) = graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)

    override fun onTransition(complete: Boolean, transitionComplete: () -> Unit) {
        if (complete) {
            this.complete = complete
            val child = inputChild
            // With no child, the callback still runs at once, so the caller is not left waiting.
            if (child != null) child.slideOutCheckTickThen(transitionComplete) else transitionComplete()
        } else {
            inputChild?.fadeInSpinnerWithThen()
        }
    }
}
