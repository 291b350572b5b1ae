/*
 * Lays out one form page: a scrolling area above a container pinned to the bottom, sized from
 * OpenAccountView2.pageHeight. Whenever the layout is not shifted by the keyboard, the scroller's
 * height and the anchor's y are both set to pageHeight minus the anchor container's height.
 * Keyboard events animate that height smaller or back with a sine tween. addChild keeps the first
 * two slots for the scroller and the anchor container, then routes form fields into one of them by
 * their anchorToBottom flag.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.view.ViewGroup
import com.calbeza.formlib.FormFieldGroup
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.KeyboardDelegate
import com.calbeza.gen6.ui.KeyboardHeightNotifier
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.SineEasing
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.SubviewHost
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.validation.NestLeveler

open class OpenAccountPage(context: Context) : LayoutView(context), FormFieldGroup, StemObserver, KeyboardDelegate, NotifyListener {
    /**
     * These are lazy, so the first use in onFirstAttach creates them and later calls reuse the
     * same instances.
     */
    internal val scroller by lazy { ValidatedScrollView(context) }
    internal val scrollContainer by lazy { LayoutView(context) }
    internal val bottomAnchorContainer by lazy { LayoutView(context) }

    /**
     * This flag stops onPageSizeChanged, onNotify and onLayoutPass from resetting the scroller's
     * height while it is shrunk for the keyboard.
     */
    private var keyboardVisible = false

    override var error: ValidationError? = null
    override var switchFieldGroup: ((TopicStem?, TopicStem?) -> Unit)? = null
    override var enableProcessing: (() -> Unit)? = null
    override var disableProcessing: (() -> Unit)? = null
    override var notifyDependantFields: (() -> Unit)? = null
    /**
     * These FormFieldGroup members are only stored here; nothing in this class reads them.
     */
    override var stem: TopicStem? = null

    override fun onFirstAttach() {
        OpenAccountView2.instance?.addScaleDelegate(this)
        KeyboardHeightNotifier.getInstance().addDelegate(this)
        // The scroller and, below, the anchor container fill the two slots that addChild passes to
        // the superclass.
        addChild(scroller)

        UiState.registerObserver(this) { onPageSizeChanged(it) }

        scrollContainer.apply {
            percentWidth = ScreenMetrics.percentWidth
            layout = verticalStack(bottomMargin = OpenAccountView2.largeFontSize)
        }

        scroller.addChild(scrollContainer)

        bottomAnchorContainer.percentWidth = ScreenMetrics.percentWidth
        addChild(bottomAnchorContainer)
    }

    final override fun onStemDetached() {
        OpenAccountView2.instance?.removeScaleDelegate(this)
        KeyboardHeightNotifier.getInstance().removeDelegate(this)
        scrollContainer.layoutChildren()
        scroller.removeAllViews()
        bottomAnchorContainer.layoutChildren()
    }

    fun clearInput() {}

    private fun onPageSizeChanged(viewport: ViewportMetrics) {
        height = OpenAccountView2.pageHeight
        width = viewport.width
        scroller.width = viewport.width
        // The extra child update runs once after the anchor container lays out, so the anchor's
        // height is known before the page is positioned again.
        bottomAnchorContainer.layout = verticalStack(bottomMargin = viewport.insetBottom).withAfterOnce { requestChildUpdate() }
        if (!keyboardVisible) {
            // For example, a pageHeight of 800 and an anchor height of 60 give a scroller height
            // of 740 and an anchor y of 740.
            val anchorY = OpenAccountView2.pageHeight - bottomAnchorContainer.height
            scroller.height = anchorY
            bottomAnchorContainer.y = anchorY
        }
    }

    private fun setScrollHeightIfValid(newHeight: Float) {
        // Rejects tween values that are NaN, infinite or not positive, such as a negative height
        // when the keyboard plus the anchor is taller than the page.
        if (!newHeight.isInfinite() && !newHeight.isNaN() && newHeight > 0f) {
            scroller.height = newHeight
            bottomAnchorContainer.y = newHeight
        }
    }

    final override fun onKeyboardShown(keyboardHeight: Float, heightChanged: Boolean, duration: Float) {
        // This runs on the first show or when the keyboard's height changes; a repeated show at
        // the same height does nothing.
        if (!keyboardVisible || heightChanged) {
            keyboardVisible = true
            // With 800 - 300 - 60 = 440, the scroller animates from its current height to 440, and
            // the anchor follows at each step.
            val newHeight = OpenAccountView2.pageHeight - keyboardHeight - bottomAnchorContainer.height
            tween({ setScrollHeightIfValid(it) }, scroller.height, newHeight, duration, SineEasing.outFunction)
                .onComplete { updateLayout() }
        }
    }

    final override fun onKeyboardHidden(duration: Float) {
        if (keyboardVisible) {
            keyboardVisible = false
            // This restores the resting height, 800 - 60 = 740 in the example above.
            val newHeight = OpenAccountView2.pageHeight - bottomAnchorContainer.height
            tween({ setScrollHeightIfValid(it) }, scroller.height, newHeight, duration, SineEasing.outFunction)
                .onComplete { updateLayout() }
        }
    }

    final override fun onNotify() {
        height = OpenAccountView2.pageHeight
        if (!keyboardVisible) {
            // Uses the page's own height, which was just set to pageHeight.
            val anchorY = height - bottomAnchorContainer.height
            scroller.height = anchorY
            bottomAnchorContainer.y = anchorY
        }
    }

    final override fun onLayoutPass() {
        // The superclass layout runs first so that the anchor container's height is current.
        super.onLayoutPass()
        if (!keyboardVisible) {
            val anchorY = OpenAccountView2.pageHeight - bottomAnchorContainer.height
            scroller.height = anchorY
            bottomAnchorContainer.y = anchorY
        }
    }

    override fun <T> addChild(child: T) where T : ViewGroup, T : NestLeveler, T : LayoutNode, T : SubviewHost {
        // The first two children are the scroller and the anchor container; every later child is
        // routed.
        if (subviews.size < 2) {
            super.addChild(child)
        } else {
            when (child) {
                is StemObserver -> {
                    // Fields flagged with "1" are pinned below the scrolling area
                    if (child.stem?.stemData?.getString(ComponentRegistry.anchorToBottom) == "1") {
                        bottomAnchorContainer.addChild(child)
                    } else {
                        scrollContainer.addChild(child)
                    }
                }
                else -> scrollContainer.addChild(child)
            }
        }
    }
}
