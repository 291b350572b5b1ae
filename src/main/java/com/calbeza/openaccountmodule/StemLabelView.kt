/*
 * A bar that shows a label and a link taken from its stem's labelText and linkText, and that moves
 * up to sit just above the software keyboard. It watches the stem for text changes and asks for a
 * relayout, which rebuilds the label text. Keyboard events start y tweens up or down. The expanded
 * flag and the two tween handles keep a show and a hide from running at once. It registers with
 * the keyboard notifier on first attach and unregisters on removal once it has no superview.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.KeyboardDelegate
import com.calbeza.gen6.ui.KeyboardHeightNotifier
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SineEasing
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.tween

class StemLabelView(context: Context) : LayoutView(context), StemObserver, KeyboardDelegate {

    companion object {
        val leftTextFormat = TextStyle(FontCache.getSized(12f), ThemePresets.PresetDeepNavy0, Gravity.left)
        val boldTextFormat =
            TextStyle(FontCache.DefaultBold(12f), ThemePresets.PresetRed1, Gravity.left)
    }

    var label: LinkTextView? = null

    private var shownAnimation: Tween? = null
    private var hiddenAnimation: Tween? = null
    private var expanded = false

    override var stem: TopicStem? = null
        set(value) {
            // Delegate registration moves from the old stem to the new one only when the stem
            // really changes, so assigning the same stem again does not add it twice.
            if (field != value) {
                field?.removeDelegate(this)
                value?.addDelegate(this)
            }
            field = value
        }

    /**
     * Bottom inset copied from UiState. It is subtracted from the raised target y and added back
     * to the height when the keyboard hides.
     */
    var insetBottom = 0f

    override fun onKeyboardShown(keyboardHeight: Float, heightChanged: Boolean, duration: Float) {
        // Runs only when no show tween is active, the bar is not yet raised and it has a
        // superview; a running hide tween is finished first.
        if (shownAnimation == null && !expanded && superview != null) {
            hiddenAnimation?.finish()
            setHeight(55f)

            UiState.registerObserver {
                // The target puts the bar's bottom at the keyboard top, less the inset: a
                // superview height of 800, keyboard 300, height 55 and inset 34 give 800 - 300 -
                // 55 - 34 = 411.
                val top = superview!!.height - keyboardHeight - height - insetBottom
                shownAnimation = tween(
                    { if (!it.isNaN()) y = it },
                    y,
                    top,
                    duration,
                    SineEasing.outFunction
                ).apply {
                    onComplete {
                        shownAnimation = null
                        // expanded turns true only when the tween completes, so a hide event that
                        // arrives mid-tween fails onKeyboardHidden's expanded check and is
                        // ignored.
                        expanded = true
                    }
                }
            }
        }
    }

    override fun onKeyboardHidden(duration: Float) {
        if (hiddenAnimation == null && expanded && superview != null) {
            shownAnimation?.finish()
            // The height grows back to include the inset, and the target lines the bar's bottom up
            // with the superview's bottom: 800 - (55 + 34) = 711.
            setHeight(55f + insetBottom)

            UiState.registerObserver {
                val top = superview!!.height - height
                hiddenAnimation =
                    tween({ if (!it.isNaN()) y = it }, y, top, duration, SineEasing.inFunction).apply {
                        onComplete {
                            hiddenAnimation = null
                            expanded = false
                        }
                    }
            }
        }
    }

    override fun onLayoutChildren() {
        label?.apply {
            val text1 = this@StemLabelView.stem?.stemData?.getString(ComponentRegistry.labelText()).orEmpty()
            val text2 = this@StemLabelView.stem?.stemData?.getString(ComponentRegistry.linkText()).orEmpty()
            text = "$text1 \u0001$text2\u0001"
        }
    }

    override fun onStemDetached() {

    }

    override fun onFirstAttach() {
        KeyboardHeightNotifier.getInstance().addDelegate(this)

        // Left out of the parent's layout; its y is set by the keyboard tweens.
        setIncludeInLayout(false)
        setClipsToBounds(false)

        // Each UiState update resizes the bar to the full width and a height of 55 plus the bottom
        // inset, and stores the inset for the tweens.
        UiState.registerObserver(this) {
            setWidth(it.width)
            setHeight(it.insetBottom + 55)
            insetBottom = it.insetBottom
        }

        val ctx = context

        label = LinkTextView(ctx).apply {
            textFormat = leftTextFormat
            altTextFormat = boldTextFormat
            setHeight(55f)
            setPercentWidth(ScreenMetrics.fullWidth)
            paddingLeft = 15f

            val text1 = this@StemLabelView.stem?.stemData?.getString(ComponentRegistry.labelText()).orEmpty()
            val text2 = this@StemLabelView.stem?.stemData?.getString(ComponentRegistry.linkText()).orEmpty()
            text = "$text1 \u0001$text2\u0001"
            // Taps on the label are passed on to this view's tapHandler, if one is set.
            setTapHandler {
                this@StemLabelView.tapHandler?.invoke((it))
            }
        }.also {
            addChild(it)
        }
    }

    override fun onStemUpdated(
        stem: TopicStem,
        updateData: AttributeBlock
    ) {
        // Only changes to labelText or linkText cause a relayout; other attribute updates are
        // ignored.
        if (updateData.attributes.contains(ComponentRegistry.labelText()) ||
            updateData.attributes.contains(ComponentRegistry.linkText())
        ) {
            markLayoutPending()
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetSage1)
    }

    override fun onRemoved() {
        // Cleanup runs only once the view has really left its superview.
        if (superview == null) {
            KeyboardHeightNotifier.getInstance().removeDelegate(this)

            label?.onLayoutPass()
            label = null
        }
    }
}
