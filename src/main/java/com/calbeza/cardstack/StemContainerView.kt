/*
 * Builds a popup-positioned container whose child views are created from a TopicStem's children
 * and whose link taps navigate elsewhere. On first attach it registers for viewport updates, which
 * switch its margins and width. It then creates one view per child stem by looking up that child's
 * view type in one of two class maps. Top-level children map through topLevelViewClasses and their
 * own children through nestedViewClasses. Each created view is given its stem and added in stem
 * order. refresh and onStemTapped share the same teardown: unsubscribe "#IGP#", remove the popup
 * and unregister the observer.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor
import com.calbeza.gen6.ui.StemObserver
import renronia.MessageFlag
import app.theme.ThemePresets

class StemContainerView(context: Context) : LayoutView(context), AnimatedVisibility,
    Refreshable, StemTapListener {

    /**
     * Maps a view type key to a class that is built reflectively from a single Context argument;
     * only "1" is handled at the top level.
     */
    private val topLevelViewClasses: Map<String, KClass<*>> = mapOf(
        "1" to CardStackTitleView::class
    )

    private val nestedViewClasses: Map<String, KClass<*>> = mapOf(
        "1" to StemTitleCard::class,
        "2" to StemDetailView::class,
        "3" to CurrencyBalanceView::class,
        "4" to TapDelegateView::class,
        "5" to LinkStemCard::class
    )

    /**
     * Must be set before first attach, otherwise no observer is registered and no children are
     * added.
     */
    var stem: TopicStem? = null

    var verticalMargin: Float = 0.0f

    /**
     * Above a width of 950 the margins are 22 and the width is 435; otherwise they are 11 and 310.
     * The hook passed to withAfterOnce asks a ComponentView superview to update its children.
     */
    private fun onLayoutChangedWidth(viewportMetrics: ViewportMetrics) {
        if (viewportMetrics.width > 950.0f) {
            verticalMargin = 22.0f
            val newLayout = verticalStack(topMargin = 22.0f, verticalMargin = 22.0f, bottomMargin = 11.0f)
                .withAfterOnce { refreshSuperviewOnShowAction() }
            layout = newLayout
            width = 435.0f
        } else {
            verticalMargin = 11.0f
            val newLayout = verticalStack(topMargin = 22.0f, verticalMargin = 11.0f, bottomMargin = 11.0f)
                .withAfterOnce { refreshSuperviewOnHide() }
            layout = newLayout
            width = 310.0f
        }
    }

    override fun show() {
    }

    override fun hide() {
    }

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetWhite25, 2.0f)
    }

    override fun refresh() {
        GlobalState.messageHandler.unsubscribe("#IGP#", MessageFlag.NO_GRACE_PERIOD)
        PopupManager.removePopup(this)
        UiState.unregisterObserver(this)
    }

    /**
     * Stems without a link do nothing. Otherwise the same teardown as refresh runs, and after 0.3
     * the app navigates to the base URL with every "www" replaced by "members" and the link
     * appended.
     */
    override fun onStemTapped(stem: TopicStem) {
        val link = stem.stemData.get(ComponentRegistry.link) ?: return
        GlobalState.messageHandler.unsubscribe("#IGP#", MessageFlag.NO_GRACE_PERIOD)
        PopupManager.removePopup(this)
        UiState.unregisterObserver(this)
        after(0.3f) {
            AppNavigationManager.navigateTo(GlobalState.getBaseUrl().replace("www", "members", false) + link)
        }
    }

    override fun onReset() {
    }

    override fun onFirstAttach() {
        val currentStem = stem ?: return

        // The observer is registered before the children are built, so layout changes are tracked
        // from first attach.
        UiState.registerObserver(this) { onLayoutChangedWidth(it) }

        addStemChildren(currentStem)
    }

    private fun addStemChildren(stem: TopicStem) {
        if (stem.getChildren().size > 0) {
            for (child in stem.getChildren()) {
                // A child with no view type or an unmapped one is skipped together with all of its
                // nested children.
                val key = child.stemData.get(ComponentRegistry.viewType) ?: ""
                val viewClass = topLevelViewClasses[key] ?: continue
                val constructor = viewClass.primaryConstructor ?: continue
                // Each mapped class needs a primary constructor that takes only a Context, and it
                // must implement StemObserver and extend ComponentView; otherwise the call or the
                // casts below throw.
                val view = constructor.call(context) ?: continue
                (view as StemObserver).stem = child
                addChild(view as ComponentView)

                // Nested views span the container width minus the margin on both sides
                for (nestedChild in child.getChildren()) {
                    val nestedKey = nestedChild.stemData.get(ComponentRegistry.viewType) ?: ""
                    val nestedViewClass = nestedViewClasses[nestedKey] ?: continue
                    val nestedConstructor = nestedViewClass.primaryConstructor ?: continue
                    val nestedView = nestedConstructor.call(context) ?: continue

                    // Only these two types get this container, as a StemTapListener, for their
                    // delegate.
                    if (nestedView is TapDelegateView) {
                        nestedView.delegate = this
                    }
                    if (nestedView is LinkStemCard) {
                        nestedView.delegate = this
                    }

                    (nestedView as StemObserver).stem = nestedChild
                    val nestedBaseView = nestedView as ComponentView
                    // Uses width and verticalMargin as they are when the child is added, for
                    // example 435 - 2 x 22 = 391; onLayoutChangedWidth does not revisit these
                    // widths.
                    nestedBaseView.width = width - (verticalMargin * 2)
                    addChild(nestedBaseView)
                }
            }
        }
    }

    /**
     * This and refreshSuperviewOnHide behave the same way; a superview that is not a ComponentView
     * is ignored.
     */
    private fun refreshSuperviewOnShowAction() {
        val superview = superview as? ComponentView ?: return
        superview.requestChildUpdate()
    }

    private fun refreshSuperviewOnHide() {
        val superview = superview as? ComponentView ?: return
        superview.requestChildUpdate()
    }
}
