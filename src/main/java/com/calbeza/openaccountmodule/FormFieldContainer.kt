/*
 * Lays out a form group as a full-width scrolling area with a container pinned beneath it, and
 * resizes that area as the keyboard shows and hides. onFirstAttach builds both children, and after
 * that addChild sends each new child into the scroll content or into the anchor container, based
 * on its stem data. The scroller height is scale minus largeFontSize minus the anchor height, less
 * the keyboard height while the keyboard is shown, and the anchor sits at the scroller's bottom
 * edge. While keyboardUp is set, only the keyboard tweens change that height.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.view.ViewGroup
import app.theme.ThemePresets
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.FormFieldGroup
import com.calbeza.formlib.ValidationError
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.KeyboardDelegate
import com.calbeza.gen6.ui.KeyboardHeightNotifier
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.SubviewHost
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterCallback
import com.calbeza.gen6.ui.wrapFlowLayoutVertical
import com.calbeza.gen6.validation.NestLeveler

class FormFieldContainer(context: Context): LayoutView(context), FormFieldGroup, KeyboardDelegate, NotifyListener{
    companion object{
        val labelStyle = TextStyle(FontCache.Default(12f), ThemePresets.PresetViolet1, Gravity.left)
        val titleStyle = TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetWhite, Gravity.left)
    }

    override var stem: TopicStem? = null

    /**
     * Each assignment requests a child update, so the children are measured again against the new
     * height.
     */
    override var height: Float = 0f
        set(value) {
            field = value
            requestChildUpdate()
        }
    override var error: ValidationError? = null

    override var switchFieldGroup: ((TopicStem?, TopicStem?) -> Unit)? = null
    override var notifyDependantFields: (() -> Unit)? = null


    override var enableProcessing: (() -> Unit)? = null

    override var disableProcessing: (() -> Unit)? = null


    var keyboardUp: Boolean = false
    override fun bindFieldData(fieldData: FieldDataReadOnly?, getFieldData: (String) -> FieldDataReadOnly) {}

    internal val scroller = ValidatedScrollView(context)
    internal val scrollContainer = LayoutView(context)
    internal val bottomAnchorContainer = LayoutView(context)

    override fun onFirstAttach() {

        // If the stem's visibility entry is the string "1", the whole container is hidden and
        // taken out of layout, though the children below are still built.
        stem?.let { currentStem ->
            if (currentStem.stemData.getString(ComponentRegistry.visibilityKey) == "1") {
                this.visible = false
                this.includeInLayout = false
            }
        }

        height= OpenAccountView2.scale - OpenAccountView2.largeFontSize
        percentWidth = ScreenMetrics.fullWidthPercent

        // Each viewport change rebuilds the anchor layout with the new bottom inset.
        UiState.registerObserver(this) { size: ViewportMetrics -> layoutBottomAnchor(size) }
        OpenAccountView2.instance?.addScaleDelegate(this)
        KeyboardHeightNotifier.getInstance().addDelegate(this)
        scroller.percentWidth = ScreenMetrics.fullWidthPercent
        addChild(scroller)
        scrollContainer.percentWidth = ScreenMetrics.fullWidthPercent
        // After each layout pass of the scroll content, the scroller is resized to the content
        // height, but only if that height is a finite positive number.
        scrollContainer.postLayout = { setValidHeight(scrollContainer.height) }
        scrollContainer.layout = wrapFlowLayoutVertical()
        scroller.addChild(scrollContainer)
        bottomAnchorContainer.percentWidth = ScreenMetrics.fullWidthPercent
        addChild(bottomAnchorContainer)
    }

    // The first two children are the scroller and the bottom anchor container; later children go inside them.
    override fun <T> addChild(child: T) where T: ViewGroup, T: NestLeveler, T: LayoutNode, T: SubviewHost {
        if(subviews.size < 2){
            super.addChild(child)
        }else{
            (child as? StemObserver)?.stem?.stemData?.getString(ComponentRegistry.bottomAnchorKey)?.let {
                if(it == "1"){
                    bottomAnchorContainer.addChild(child)
                    return
                }
            }
            scrollContainer.addChild(child)
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        if(!keyboardUp){
            // For example, with scale 800, largeFontSize 20 and an anchor 100 tall, the scroller
            // becomes 680 tall and the anchor starts at y 680.
            val scrollerHeight = OpenAccountView2.scale - bottomAnchorContainer.height - OpenAccountView2.largeFontSize
            scroller.height = scrollerHeight
            bottomAnchorContainer.y = scrollerHeight
        }
    }

    override fun onFocusNext() {}

    override fun onKeyboardHidden(duration: Float) {
        // The event is ignored unless the keyboard was recorded as shown, so repeated hide events
        // start only one tween.
        if (!keyboardUp) return
        else keyboardUp = false

        val scrollerHeight = OpenAccountView2.scale - OpenAccountView2.largeFontSize - bottomAnchorContainer.height
        // Tweens from the current height back to the full height, then invalidates and lays out
        // the scroll content again.
        tween({ setScrollerHeight(it) }, scroller.height, scrollerHeight, duration)
                .onComplete { onFocusDone() }
    }

    override fun onKeyboardShown(keyboardHeight: Float, heightChanged: Boolean, duration: Float) {
        // A second show event with a changed keyboard height tweens again from the current height;
        // with scale 800, largeFontSize 20, an anchor 100 tall and a keyboard 300 tall, the target
        // is 380.
        if (keyboardUp && !heightChanged) return
        else keyboardUp = true

        tween({ setScrollerHeight(it) }, scroller.height, OpenAccountView2.scale - OpenAccountView2.largeFontSize - bottomAnchorContainer.height - keyboardHeight, duration)
    }

    override fun onStemDetached() {
        layoutChildren()
    }

    override fun onNotify() {
        height= OpenAccountView2.scale - OpenAccountView2.largeFontSize
        scrollContainer.layout = wrapFlowLayoutVertical()
    }

    /**
     * Heights of zero or below are ignored, so a keyboard taller than the free space leaves the
     * scroller at its last positive height, and the anchor follows the scroller's bottom edge.
     */
    private fun setScrollerHeight(height: Float) {
        if (height > 0) {
            scroller.height = height
            bottomAnchorContainer.y = scroller.y + height
        }
    }

    private fun onFocusDone() {
        onInvalidated()
        scrollContainer.requestLayoutIfNeeded()
    }

    private fun setValidHeight(height: Float) {
        if (!height.isInfinite() && !height.isNaN() && height > 0f) {
            scroller.height = height
            bottomAnchorContainer.y = scroller.y + height
        }
    }

    private fun layoutBottomAnchor(viewport: ViewportMetrics) {
        // After each anchor layout, the callback sets the scroller to the content height; the
        // fixed height below is skipped while the keyboard is up, so the keyboard tween is not
        // overwritten.
        bottomAnchorContainer.layout = verticalStack(bottomMargin = viewport.insetBottom).withAfterCallback { syncScrollerToContainer() }
        if (keyboardUp) return

        val scrollerHeight = OpenAccountView2.scale - bottomAnchorContainer.height - OpenAccountView2.largeFontSize
        scroller.height = scrollerHeight
        bottomAnchorContainer.y = scrollerHeight
    }

    private fun syncScrollerToContainer() {
        scroller.height = scrollContainer.height
    }
}
