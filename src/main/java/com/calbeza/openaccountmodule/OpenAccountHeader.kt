/*
 * Builds the header for the account-opening flow: a 50-high top bar holding two buttons, a logo
 * and a progress row of step segments, placed under the viewport's top inset. The views are
 * created in onFirstAttach, positioned in onChildrenUpdate and dropped in onStemDetached. Step
 * segments arrive later through addChild, which sends them into the progress row and records each
 * page title in OpenAccountView2.pageLabels. Step highlighting follows OpenAccountView2.pageIndex
 * and is refreshed on onActionDone and bindFieldData.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.view.ViewGroup
import com.calbeza.formlib.ConditionalFormField
import com.calbeza.formlib.FormFieldView
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.SubviewHost
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.validation.NestLeveler

class OpenAccountHeader(context: Context) : ConditionalFormField(context), ActionListener {
    /**
     * These stay null until onFirstAttach and are reset to null in onStemDetached, which is why
     * onChildrenUpdate checks each one first.
     */
    private var topBar: ComponentView? = null
    private var closeButton: InfoButton? = null
    private var logoImage: BitmapImageView? = null
    private var helpButton: ClearButton? = null
    private var progressBar: LayoutView? = null

    private fun applySize(size: ViewportMetrics) {
        // Rebuilt on every viewport change, so the children stack below the current top inset;
        // with insetTop 24 the top bar starts 24 below the header's top.
        layout = verticalStack(topMargin = size.insetTop)
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        // This page-delegate registration is undone at the end of onStemDetached through
        // pageDelegates.
        OpenAccountView2.instance?.addPageDelegate(this)
        UiState.registerObserver(this) { applySize(it) }

        percentWidth = ScreenMetrics.percentWidth

        topBar = ComponentView(context).apply {
            percentWidth = ScreenMetrics.percentWidth
            height = 50f
        }
        // The top bar is the header's first child, so the subviews.size < 1 check in addChild
        // passes it to the superclass; later children are filtered.
        addChild(topBar!!)

        logoImage = BitmapImageView(context).apply {
            name = "openaccountmodule/logo.png"
            width = naturalWidth
            height = naturalHeight
            resize(naturalHeight, naturalWidth)
        }

        closeButton = InfoButton(context).apply {
            // Steps back one page; on the first page the sub-page index is stepped back instead
            tapHandler = {
                if (OpenAccountView2.pageIndex == 0) {
                    // With pageIndex 0 and subPageIndex 2, a tap sets subPageIndex to 1; maxOf
                    // keeps either index from going below 0.
                    OpenAccountView2.subPageIndex = maxOf(OpenAccountView2.subPageIndex - 1, 0)
                } else {
                    OpenAccountView2.pageIndex = maxOf(OpenAccountView2.pageIndex - 1, 0)
                }
            }
        }

        helpButton = ClearButton(context).apply {
            // Closes the whole OpenAccountView2 with animation rather than changing the page.
            tapHandler = { OpenAccountView2.instance?.close(animated = true) }
        }

        topBar!!.addChild(closeButton!!)
        topBar!!.addChild(logoImage!!)
        topBar!!.addChild(helpButton!!)

        progressBar = LayoutView(context).apply {
            // As wide as its steps; re-lays out the whole header whenever the step row's layout runs, so the bar's
            // position follows its new size.
            layout = withAfterCallback(horizontalFill(2f, setsWidth = true)) { this@OpenAccountHeader.requestChildUpdate() }
            height = 4f
        }
        // The progress row is a child of the top bar, so the y set in onChildrenUpdate is measured
        // within the bar.
        topBar!!.addChild(progressBar!!)
    }

    override fun onStemDetached() {
        stem = null
        // The bar is taken out of its parent before the reference is cleared.
        progressBar?.removeFromParent()
        topBar = null
        closeButton = null
        logoImage = null
        helpButton = null
        progressBar = null
        OpenAccountView2.instance?.pageDelegates?.remove(this)
    }

    override fun onChildrenUpdate() {
        // Returns before onFirstAttach has built the views and after onStemDetached has cleared them.
        logoImage ?: return
        closeButton ?: return
        helpButton ?: return
        topBar ?: return
        progressBar ?: return

        // Right-aligns the button: with a header width of 360 and a button width of 44, x becomes
        // 316.
        helpButton!!.x = width - helpButton!!.width

        ComponentView.alignment.centerVertically(topBar!!, closeButton!!)
        ComponentView.alignment.centerVertically(topBar!!, helpButton!!)
        ComponentView.alignment.centerVertically(topBar!!, logoImage!!)
        ComponentView.alignment.centerHorizontally(topBar!!, logoImage!!)

        // Pins the row to the bar's bottom edge: 50 - 4 = 46.
        progressBar!!.y = topBar!!.height - progressBar!!.height
        ComponentView.alignment.centerHorizontally(topBar!!, progressBar!!)

        super.onChildrenUpdate()
    }

    override fun onActionDone() {
        // Called after an action so the segments follow any pageIndex change.
        updateStepStates()
    }

    override fun bindFieldData(fieldData: FieldDataReadOnly?, getFieldData: (String) -> FieldDataReadOnly) {
        updateStepStates()
    }

    // Steps before the current page are activated, the current and later ones deactivated
    private fun updateStepStates() {
        progressBar?.subviews?.forEachIndexed { index, subview ->
            if (subview is StepSegment) {
                when {
                    // Indexes count every subview of the progress row. With pageIndex 2, segments
                    // 0 and 1 are activated and segment 2 and later ones are deactivated.
                    index < OpenAccountView2.pageIndex -> subview.activate()
                    index <= OpenAccountView2.pageIndex -> subview.deactivate()
                    else -> subview.deactivate()
                }
            }
        }
    }

    override fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        // Only the first child reaches the header's own layout. After that, StepSegment children
        // go into the progress row, and other types are not added.
        if (subviews.size < 1) {
            super.addChild(child)
        } else {
            when (child) {
                is StepSegment -> {
                    // When the segment's stem has no pageTitle, no label is appended, but the
                    // segment is still added. Labels keep the order in which segments arrive.
                    child.stem?.stemData?.getString(ComponentRegistry.pageTitle)?.let { label ->
                        OpenAccountView2.pageLabels = OpenAccountView2.pageLabels + label
                    }
                    progressBar?.addChild(child)
                }
            }
        }
    }
}
