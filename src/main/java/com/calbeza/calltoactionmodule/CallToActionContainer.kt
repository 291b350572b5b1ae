package com.calbeza.calltoactionmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.verticalStack
import kotlin.jvm.internal.Ref
import app.theme.ThemePresets

// Parent container for CallToActionText and CallToActionButton children.
class CallToActionContainer(
    context: Context,
    stem: TopicStem,
    private val isFromMembersMenu: Boolean = false,
    private val isHeaderShowing: Boolean = false,
    private val callToActionButtonDelegate: CallToActionButtonDelegate? = null
) : LayoutView(context) {

    /**
     * Parsed once at construction and replaced only by updateContainer.
     */
    private var containerData: CallToActionContainerData = parseContainerData(stem)

    override fun onFirstAttach() {
        val topInset = Ref.FloatRef()
        // Ref.FloatRef starts at 0f. The margin below reads topInset.element once. If no update
        // has arrived yet the inset is 0, and later writes to the ref do not change the layout
        // already built.
        UiState.registerObserver { applyTopInset(topInset, this, it) }

        // With the default 15 and an inset of 24, the top margin is 39.
        layout = verticalStack(
            verticalGap = 10f,
            topMargin = containerData.topMargin + topInset.element,
            verticalMargin = 10f,
            bottomMargin = 15f
        )

        setPercentWidth(ScreenMetrics.fullWidthPercent())

        // Only the CTA style creates child views
        if (containerData.style != "CTA") return

        // A non-CTA style still gets margins and a background fill, but no children.
        addChildViews()
    }

    companion object {

        // The viewport's top inset is applied unless the container is in the members menu or below a header.
        @JvmStatic
        fun applyTopInset(
            topInset: Ref.FloatRef,
            container: CallToActionContainer,
            metrics: ViewportMetrics
        ) {
            // The inset is 0 in the members menu or below a header, so the space is not added
            // twice.
            topInset.element =
                if (!container.isFromMembersMenu && !container.isHeaderShowing) metrics.insetTop else 0f
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, containerData.backgroundColor)
    }

    /**
     * Creates and adds child text and button views for the stem's children.
     */
    private fun addChildViews() {
        // Children keep stem order. A child whose style is missing or is neither TXT nor BTN is
        // skipped.
        containerData.children.forEach { child ->
            when (child.stemData.getString(ComponentRegistry.styleKey)) {
                "TXT" -> addChild(CallToActionText(context, child))
                "BTN" -> addChild(CallToActionButton(context, child, isFromMembersMenu, callToActionButtonDelegate))
            }
        }
    }

    /**
     * Called when the stem data updates.
     */
    fun updateContainer(newStem: TopicStem) {
        // Data is replaced first so addChildViews reads the new children. Old children are removed
        // before adding, so nothing is duplicated. The layout's top margin keeps the value
        // computed in onFirstAttach.
        containerData = parseContainerData(newStem)
        layoutChildren()
        addChildViews()
        markGraphicsInvalidated()
    }

    /**
     * Parses the stem data into typed container fields.
     */
    private fun parseContainerData(stem: TopicStem): CallToActionContainerData {
        // StemData lookups with fallback values
        val style = stem.stemData.getString(ComponentRegistry.styleKey) ?: ""
        // A missing or non-numeric value gives 15.
        val topMargin = stem.stemData.getString(ComponentRegistry.topMarginKey)?.toFloatOrNull() ?: 15f
        val backgroundColor = stem.stemData.getString(ComponentRegistry.backgroundColourKey) ?: "000000"
        // Parse color from hex string to Int for ColorSpec
        val colorInt = backgroundColor.toIntOrNull(16) ?: ThemePresets.PresetBlack0Alt.hex
        return CallToActionContainerData(
            style = style,
            topMargin = topMargin,
            backgroundColor = Color2(colorInt),
            children = stem.getChildren()
        )
    }

    /**
     * Display state of CallToActionContainer.
     */
    data class CallToActionContainerData(
        val style: String,
        val topMargin: Float,
        val backgroundColor: Color2,
        val children: List<TopicStem>
    )
}
