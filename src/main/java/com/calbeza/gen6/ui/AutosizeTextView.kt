package com.calbeza.gen6.ui

import android.content.Context
import android.graphics.RectF
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.validation.ValidationState
import logging.LogLevel
import kotlin.math.ceil

/**
 * Sizes and padding are in density-independent units. They are converted to pixels with
 * ComponentView.scaleValue only when applied to the wrapped TextView.
 */
open class AutosizeTextView(context: Context) : ComponentView(context), TextDisplay {

    override var textFormat: TextStyle? = null
        set(value) {
            if (field == value) return
            field = value
            textFormatChanged = true
            requestChildUpdate()
            requestChildUpdate()
        }

    var maxWidth: Float? = null
        set(value) {
            if (field == value) return
            field = value
            validateSize = true
            requestChildUpdate()
        }

    var paddingLeft = 0f
        set(value) {
            if (field == value) return
            field = value
            // Measured again (as the autosize setters do), so a view sized to its text width takes the new padding.
            textChanged = true
            requestChildUpdate()
            markFrameInvalidated()
        }

    var paddingTop = 0f
        set(value) {
            if (field == value) return
            field = value
            markFrameInvalidated()
        }

    /**
     * These setters do not compare with the old value, so any assignment forces the text to be
     * reapplied.
     */
    var autosizeToTextWidth = false
        set(value) {
            field = value
            textChanged = true
            requestChildUpdate()
        }

    var autosizeToTextHeight = false
        set(value) {
            field = value
            textChanged = true
            requestChildUpdate()
        }

    /**
     * A text change marks both the text and the size as stale. The label itself is only updated in
     * the next layout pass.
     */
    override var text: String? = ""
        set(value) {
            if (field == value) return
            field = value
            textChanged = true
            validateSize = true
            requestChildUpdate()
            requestChildUpdate()
            onInvalidated()
        }

    override var height: Float
        get() = super.height
        set(value) {
            if (value != super.height) {
                validateSize = true
            }
            super.height = value
        }

    override var width: Float
        get() = super.width
        set(value) {
            if (value != super.width) {
                validateSize = true
            }
            super.width = value
        }

    open val label: TextView by lazy { TextView(context) }
    private var textFormatChanged = false
    var validateSize = false
    var textChanged = false
    private val rangeTapHandlers by lazy { ArrayList<TextTouchRect>() }

    override fun onLayoutChildren() {
        // This is an assignment, not an OR. After this line, validateSize is true only if the
        // format or the text changed.
        validateSize = textFormatChanged || textChanged

        if (textFormatChanged) {
            textFormatChanged = false
            textFormat?.let { style ->
                label.apply {
                    setTypefaceWithStyle(style.font.typeface, style.font.style)
                    setTextColor(style.color.argb)
                    // Font size is applied in dip, matching the density-independent sizes used
                    // elsewhere.
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.font.size)
                    setLineSpacing(style.lineSpacing, 1f)
                    gravity = (textFormat?.alignment ?: Gravity.left).value
                    includeFontPadding = false
                    // byClipping means no ellipsis at all. Any mode not listed falls back to
                    // truncating the tail.
                    ellipsize = when (style.lineBreakMode) {
                        LineBreakMode.byTruncatingTail -> TextUtils.TruncateAt.END
                        LineBreakMode.byTruncatingHead -> TextUtils.TruncateAt.START
                        LineBreakMode.byTruncatingMiddle -> TextUtils.TruncateAt.MIDDLE
                        LineBreakMode.byClipping -> null
                        else -> TextUtils.TruncateAt.END
                    }
                }
            }
        }

        if (textChanged) {
            textChanged = false
            label.text = text
        }
    }

    override fun onFirstAttach() {
        label.isSingleLine = true
        label.maxLines = 1
        // -1 appends the label after any existing children
        addView(label, -1)
    }

    /**
     * The label sits inside the padding and is measured to an exact pixel size. For example, width
     * 100, paddingLeft 10 and density 2 give a left edge of 20 px and a measure width of 180 px.
     */
    override fun updateFrame() {
        super.updateFrame()
        val measureWidth = ceil(ComponentView.scaleValue(width - paddingLeft)).toInt()
        val measureHeight = ceil(ComponentView.scaleValue(height - paddingTop)).toInt()
        // Measured first, so its layout pass (and the layout-change listeners) sees the new text's layout.
        label.measure(
                View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measureHeight, View.MeasureSpec.EXACTLY)
        )
        label.layout(
                ceil(ComponentView.scaleValue(paddingLeft)).toInt(),
                ceil(ComponentView.scaleValue(paddingTop)).toInt(),
                ceil(ComponentView.scaleValue(width)).toInt(),
                ceil(ComponentView.scaleValue(height)).toInt()
        )
        label.height = measureHeight
    }

    /**
     * The width limit uses maxWidth first. Otherwise it uses its own positive width when not
     * autosizing, then the superview width, then 0, always minus paddingLeft. A non-positive limit
     * leaves the previous label.maxWidth in place. A positive limit other than the label's (a width
     * the parent gives after the text was measured) measures the text again, unless the view sizes
     * itself to its text width (a width its subclass widened stays, as the superview's changes).
     */
    override fun onChildrenUpdate() {
        val labelMaxWidth = (maxWidth ?: if (!autosizeToTextWidth && width > 0f) {
            width
        } else {
            superview?.width ?: 0f
        }) - paddingLeft
        if (validateSize || (!autosizeToTextWidth && labelMaxWidth > 0f && label.maxWidth != ceil(ComponentView.scaleValue(labelMaxWidth)).toInt())) {
            validateSize = false
            if (labelMaxWidth > 0f) {
                label.maxWidth = ceil(ComponentView.scaleValue(labelMaxWidth)).toInt()
            }
            // Height is capped only when not autosizing to text height.
            val labelMaxHeight = (if (!autosizeToTextHeight && height > 0f) height else 0f) - paddingTop
            if (labelMaxHeight > 0f) {
                label.maxHeight = ceil(ComponentView.scaleValue(labelMaxHeight)).toInt()
            }
            // measure(0, 0) passes UNSPECIFIED specs, so only maxWidth and maxHeight bound the
            // result.
            label.measure(0, 0)
            if (autosizeToTextWidth) {
                // Writing super.width skips this class's setter, so autosizing does not flag
                // validateSize again. For example, 181 px at density 2 gives 91 plus paddingLeft.
                super.width = ceil(ComponentView.divideByDensity(label.measuredWidth.toFloat())) + paddingLeft
            }
            if (autosizeToTextHeight) {
                super.height = ceil(ComponentView.divideByDensity(label.measuredHeight.toFloat())) + paddingTop
            }
        }
    }

    /**
     * start and end are character offsets, and one rect is added per covered line. If the label is
     * already laid out, the rects are computed now. Otherwise they are computed on the next layout
     * change.
     */
    fun addRangeTapHandler(start: Int, end: Int, callback: () -> Unit) {
        with(label) {
            if (isLaidOut && !isLayoutRequested) {
                val layout = this.layout
                if (layout == null) {
                    // With no text layout, the callback is kept with an empty rect, which contains
                    // no point.
                    rangeTapHandlers.add(TextTouchRect(RectF(0f, 0f, 0f, 0f), callback = callback))
                    return
                }
                try {
                    val fromLine = layout.getLineForOffset(start)
                    val toLine = layout.getLineForOffset(end)
                    if (fromLine <= toLine) {
                        for (line in fromLine..toLine) {
                            val left = if (line == fromLine) layout.getPrimaryHorizontal(start) else layout.getLineLeft(line)
                            val right = if (line == toLine) layout.getSecondaryHorizontal(end) else layout.getLineRight(line)
                            // Each line's rect spans vertically from the top of the first line to
                            // the bottom of the last line.
                            val top = layout.getLineTop(fromLine).toFloat()
                            val bottom = layout.getLineBottom(toLine).toFloat()
                            val rect = RectF(left, top, right, bottom)
                            rangeTapHandlers.add(TextTouchRect(rect, callback = callback))
                        }
                    }
                } catch (e: Exception) {
                    GlobalState.logger.log(
                            "Error whilst attempting to get a layout reference for TextView",
                            LogLevel.WARN,
                            mapOf(
                                    "Error message" to (e.message ?: ""),
                                    "TextView" to label::class.java.name,
                                    "Label" to label.text.toString()
                            ),
                            stackTrace = e.stackTrace)
                    return
                }
                // Each call installs a new TapHandler, which checks every registered rect.
                setTapHandler(TapHandler())
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                            view: View,
                            left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // The listener removes itself first, so it runs for a single layout change
                        // only.
                        view.removeOnLayoutChangeListener(this)
                        val layout = label.layout
                        if (layout == null) {
                            rangeTapHandlers.add(TextTouchRect(RectF(0f, 0f, 0f, 0f), callback = callback))
                            return
                        }
                        try {
                            val fromLine = layout.getLineForOffset(start)
                            val toLine = layout.getLineForOffset(end)
                            if (fromLine <= toLine) {
                                for (line in fromLine..toLine) {
                                    val left = if (line == fromLine) layout.getPrimaryHorizontal(start) else layout.getLineLeft(line)
                                    val right = if (line == toLine) layout.getSecondaryHorizontal(end) else layout.getLineRight(line)
                                    val top = layout.getLineTop(fromLine).toFloat()
                                    val bottom = layout.getLineBottom(toLine).toFloat()
                                    val rect = RectF(left, top, right, bottom)
                                    rangeTapHandlers.add(TextTouchRect(rect, callback = callback))
                                }
                            }
                        } catch (e: Exception) {
                            GlobalState.logger.log(
                                    "Error whilst attempting to get a layout reference for TextView",
                                    LogLevel.WARN,
                                    mapOf(
                                            "Error message" to (e.message ?: ""),
                                            "TextView" to label::class.java.name,
                                            "Label" to label.text.toString()
                                    ),
                                    stackTrace = e.stackTrace)
                            return
                        }
                        setTapHandler(TapHandler())
                    }
                })
            }
        }
    }

    /**
     * Measures the text's unconstrained width by temporarily lifting maxWidth and then restoring
     * it and the label's measure. Height is its own positive height, otherwise the label's measured height. Both are
     * rounded up.
     */
    final override fun getTextStyle(): Size {
        if (validationState == ValidationState.Invalidated) {
            // Marked as validating first, as ValidationManager does: a view that measures itself
            // in onChildrenUpdate would otherwise validate again without end.
            validationState = ValidationState.Validating
            validate()
        }
        val backupMaxWidth = label.maxWidth
        val backupHeight = if (height > 0f) height else ComponentView.divideByDensity(label.measuredHeight.toFloat())
        val backupMeasure = intArrayOf(label.measuredWidth, label.measuredHeight)
        label.maxWidth = Integer.MAX_VALUE
        label.measure(0, 0)
        val textWidth = label.measuredWidth
        label.maxWidth = backupMaxWidth
        // Measured back to its size, else it keeps the unbounded measure's layout (its text on one line, cut at its frame)
        label.measure(View.MeasureSpec.makeMeasureSpec(backupMeasure[0], View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(backupMeasure[1], View.MeasureSpec.EXACTLY))
        return Size(
                ceil(ComponentView.divideByDensity(textWidth.toFloat())).toInt(),
                ceil(backupHeight).toInt()
        )
    }

    /**
     * Converts the screen tap to coordinates relative to this view's text (a single centred line
     * is scrolled into view) and fires only the first rect that contains it. Where ranges overlap,
     * the earliest registered one wins.
     */
    private inner class TapHandler : (Tap) -> Unit {
        override fun invoke(tap: Tap) {
            val location = IntArray(2)
            this@AutosizeTextView.getLocationOnScreen(location)
            val x = tap.touch.x - location[0] - label.left + label.scrollX
            val y = tap.touch.y - location[1] - label.top
            for (handler in rangeTapHandlers) {
                if (handler.rect.contains(x, y)) {
                    handler.callback()
                    break
                }
            }
        }
    }
}
