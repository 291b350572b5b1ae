/*
 * Builds a fixed-width white panel, centred in its parent, with a title, body text and two
 * stem-driven buttons stacked inside a scroll view. All content is read from stem once, in
 * onFirstAttach, so stem must be set before the first attach. Height is managed in two steps. A
 * UiState observer keeps maxHeight in step with the viewport, and the content's post-layout
 * callback clamps the scroll view to the smaller of maxHeight and the content height. Both buttons
 * route through navigate, which closes this view and the forms before opening either the login
 * modal or a members page.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack

class OpenAccountView(context: Context) : LayoutView(context), StemObserver, AnimatedVisibility {

    override var stem: TopicStem? = null

    /**
     * Stays 0 until the observer registered in onFirstAttach delivers a size; while it is 0,
     * applyMaxHeight sets the scroll height to 0 for any non-negative content height.
     */
    var maxHeight: Float = 0f

    override fun show() {}

    override fun onFirstAttach() {
        width = 310f

        layout = verticalStack(verticalGap = 20f, topMargin = 10f)
        // Centres the panel on both axes after each layout, but only when the superview is a
        // ComponentView.
        postLayout = { attachToSuperviewAction(this) }

        val scroll = ValidatedScrollView(context).apply {
            percentWidth = ScreenMetrics.fullWidth
        }
        addChild(scroll)

        UiState.registerObserver(this) { size: ViewportMetrics -> updateMaxHeight(this, size) }

        val content = LayoutView(context).apply {
            layout = verticalStack(verticalGap = 20f, bottomMargin = 10f)
            percentWidth = ScreenMetrics.fullWidth
            // Runs after the content lays out. With maxHeight 500, content 300 gives a scroll
            // height of 300 (nothing to scroll), and content 700 gives 500, so the rest scrolls.
            postLayout = { applyMaxHeight(scroll, this@OpenAccountView, this) }
        }
        scroll.addChild(content)

        val title = SingleLineTextView(context).apply {
            textFormat = TITLE_STYLE
            autosizeToTextHeight = true
            percentWidth = ScreenMetrics.fullWidth
            // Read once on first attach; a stem set later does not update the title. A null stem
            // leaves the text null. Its heading key, as this module's headers read theirs: the title
            // key (TL) is the login button's label (StemTitleView).
            text = this@OpenAccountView.stem?.stemData?.getString(ComponentRegistry.headerText)
        }
        content.addChild(title)

        val body = LinkTextView(context).apply {
            textFormat = BODY_STYLE
            altTextFormat = LINK_STYLE
            autosizeToTextHeight = true
            percentWidth = ScreenMetrics.fullWidth
            // Unlike the title, a missing stem or body value yields an empty string rather than
            // null.
            text = this@OpenAccountView.stem?.stemData?.getString(ComponentRegistry.body).orEmpty()
        }
        content.addChild(body)

        val buttons = LayoutView(context).apply {
            layout = verticalStack(verticalGap = 5f)
            percentWidth = ScreenMetrics.fullWidth
        }
        content.addChild(buttons)

        val loginButton = StemTitleView(context).apply {
            // Both buttons get the stem as it is at first attach; a later change to this view's
            // stem is not passed on.
            stem = this@OpenAccountView.stem
            tapHandler = { onLoginTapped(this@OpenAccountView, it) }
        }
        buttons.addChild(loginButton)

        val joinButton = StemDetailView(context).apply {
            stem = this@OpenAccountView.stem
            tapHandler = { onJoinTapped(this@OpenAccountView, it) }
        }
        buttons.addChild(joinButton)
    }

    override fun onReset() {}

    override fun onStemDetached() {}

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetWhite)
    }

    /**
     * Order matters: this view and any open forms close before the next destination opens.
     */
    private fun navigate(target: String) {
        dismiss()

        OpenAccountView2.instance?.dismissForms()

        // "#LO#" opens the login modal instead of a members page
        if (target == "#LO#") {
            OpenAccountView2.instance?.triggerLoginModal?.invoke()
        } else {
            val host = GlobalState.getBaseUrl().replace("www", "members", false)
            // Without a stem or an ibpid value the URL is still built, with an empty ibpid
            // parameter.
            val ibpid = stem?.stemData?.getString(ComponentRegistry.ibpid).orEmpty()
            AppNavigationManager.navigateTo("$host/home/mainpage.asp?ibpid=$ibpid&prd=1&lng=32&platformid=74")
        }
    }

    companion object {
        val TITLE_STYLE = TextStyle(
                FontCache.DefaultBold(15f),
                ThemePresets.PresetCobalt0,
                Gravity.center
        )
        val BODY_STYLE = TextStyle(
                FontCache.Default(13f),
                ThemePresets.PresetOrchid0,
                Gravity.center
        )
        val LINK_STYLE = TextStyle(
                FontCache.DefaultBold(13f),
                ThemePresets.PresetSlate5,
                Gravity.center
        )

        private fun attachToSuperviewAction(view: OpenAccountView) {
            val parent = view.superview as? ComponentView ?: return
            ComponentView.alignment.centerHorizontally(parent, view)
            ComponentView.alignment.centerVertically(parent, view)
        }

        private fun applyMaxHeight(scroll: ValidatedScrollView, view: OpenAccountView, content: LayoutView) {
            scroll.height = minOf(view.maxHeight, content.height)
        }

        private fun updateMaxHeight(view: OpenAccountView, size: ViewportMetrics) {
            // For example, a viewport height of 800 with a top inset of 24 gives a maxHeight of
            // 676.
            view.maxHeight = size.height - size.insetTop - 100
        }

        private fun onLoginTapped(view: OpenAccountView, tap: Tap) {
            // A missing target becomes "", which does not equal "#LO#", so navigate opens the
            // members page.
            view.navigate(view.stem?.stemData?.getString(ComponentRegistry.loginTarget).orEmpty())
        }

        private fun onJoinTapped(view: OpenAccountView, tap: Tap) {
            view.navigate(view.stem?.stemData?.getString(ComponentRegistry.joinTarget).orEmpty())
        }
    }
}
