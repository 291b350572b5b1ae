/*
 * Builds the app header from a fading gradient background, a centred logo, offers and join buttons
 * on the left, login or open-account controls on the right, and an optional promo banner. On first
 * attach it adds the fixed children and starts in the logged-in look. It fetches header data right
 * away, or after onFlashVarsParsed fires if the sports config is not loaded yet. switchToLoggedIn
 * and switchToLoggedOut tween the background colour and swap which buttons show, while
 * onChildrenUpdate centres each control in a 50-unit bar under the top inset. Data arriving on the
 * "#HE#" subscription loads the banner, and each button tap except the corner marker logs a
 * cta_click event before it acts.
 */
package com.calbeza.headermodule

import android.content.Context
import android.os.Bundle
import com.calbeza.gen6.data.AccountType
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.monitoring.NetworkMonitor
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.navigation.AppNavigationManager as Navigator
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.loginmodule.SessionManager
import com.calbeza.openaccountmodule.OpenAccountView2
import app.cardconfig.WebLinkId
import app.cardconfig.CardConfigLoader
import logging.LogLevel
import app.theme.ThemePresets

/** App header showing the logo and the login, join and offers buttons. */
class HeaderView2(context: Context) : ComponentView(context), SportsConfigListener {

    /**
     * Told about every login tap, after any logged-out switch; when null, a tap only logs the
     * event and restyles the header.
     */
    var delegate: HeaderDelegate? = null

    /**
     * A var so setBackground can replace it; animateBackground and onChildrenUpdate act on
     * whichever view it holds.
     */
    private var background = FadingGradientView(context)
    /**
     * Receives this header so its label can request a relayout once the loaded text changes its
     * width.
     */
    private val loginButton = LoginButton(context, this)
    private val offersButton = HeaderButtonBase("offers", context)
    private val joinButton = JoinButton(context)

    private val logo = BitmapImageView(context)
    private val openAccountButton = CornerMarkerView(context, ThemePresets.PresetCarbon0)
    private var stemView: PromoBannerView = PromoBannerView(context)

    /**
     * Chooses the fade direction in animateBackground.
     */
    private var isLoggedOut = false
    /**
     * Selects the grey logo variants in the metrics observer set up on first attach.
     */
    private var loggedOutVisible = false
    /**
     * Kept so a running colour tween is ended before the next one starts.
     */
    private var colorAnimation: Tween? = null

    override fun onFirstAttach() {
        addChild(background)
        addChild(offersButton)
        offersButton.setTapHandler { onOffersTapped(it) }

        addChild(loginButton)
        loginButton.setTapHandler { onLoginTapped(it) }
        loginButton.postLayout = { requestChildUpdate() }

        addChild(joinButton)
        joinButton.setTapHandler { onJoinTapped(it) }

        addChild(logo)
        addChild(openAccountButton)
        openAccountButton.setTapHandler { onAccountButtonTapped(it) }
        openAccountButton.setVisible(false)

        showLoggedInState()

        // Header data can only be requested once the flash vars are loaded
        if (!GlobalState.sportsConfig.isLoaded) {
            // onFlashVarsParsed performs the fetch later; this early return also skips the metrics
            // observer registered below.
            GlobalState.sportsConfig.addDelegate(this)
            return
        }
        fetchHeaderData()
        UiState.registerObserver(this) { metrics ->
            requestChildUpdate()
            // Wide screens get the full-size logo
            if (loggedOutVisible) {
                // Example: width 374 picks the small logo, 375 and up the full one; the grey
                // variants apply while logged out.
                if (metrics.width >= 375f) {
                    logo.name = "headermodule/logo_grey.png"
                } else {
                    logo.name = "headermodule/logo_grey_small.png"
                }
            } else if (metrics.width >= 375f) {
                logo.name = "headermodule/logo.png"
            } else {
                logo.name = "headermodule/logo_small.png"
            }
        }
    }

    private fun showLoggedInState() {
        // Offers show only for enabled users whose display group is not GROUP2; onChildrenUpdate
        // applies the same test again.
        offersButton.setVisible(
            GlobalState.user.displayGroupId != AccountType.GROUP2 && GlobalState.user.isEnabled
        )
        loginButton.setVisible(true)
        joinButton.setVisible(false)
        openAccountButton.setVisible(false)
        loggedOutVisible = false
        UiState.registerObserver { metrics ->
            if (metrics.width >= 375f) {
                logo.name = "headermodule/logo.png"
            } else {
                logo.name = "headermodule/logo_small.png"
            }
        }
        requestChildUpdate()
    }

    private fun showLoggedOutState() {
        offersButton.setVisible(false)
        loginButton.setVisible(false)
        joinButton.setVisible(true)
        openAccountButton.setVisible(true)
        loggedOutVisible = true
        UiState.registerObserver { metrics ->
            if (metrics.width >= 375f) {
                logo.name = "headermodule/logo_grey.png"
            } else {
                logo.name = "headermodule/logo_grey_small.png"
            }
        }
        requestChildUpdate()
    }

    /**
     * Public entry for the logged-out look; onLoginTapped also calls it when no user is logged in.
     */
    fun switchToLoggedOut() {
        background.targetColor = ThemePresets.PresetSlateBlue4
        isLoggedOut = true
        animateBackground()
        showLoggedOutState()
    }

    fun switchToLoggedIn() {
        background.targetColor = ThemePresets.PresetSilver0
        isLoggedOut = false
        animateBackground()
        showLoggedInState()
    }

    private fun animateBackground() {
        // Ends any running tween before the endpoints below are captured.
        colorAnimation?.finish()
        // Endpoints are copied to locals because the tween rewrites background.currentColor on
        // each step, so interpolating from the live value would move the start point.
        val currentColor = background.currentColor
        val targetColor = background.targetColor
        // Each progress step sets the colour between the captured start and target and redraws;
        // the duration argument is 0.3f with ease-in.
        colorAnimation = createTween(
            { progress ->
                background.currentColor = Color2.interpolate(currentColor, targetColor, progress)
                background.markGraphicsInvalidated()
            },
            { 1.0f },
            { 0.0f },
            0.3f,
            Easing.easeInFunction
        )
        // The gradient fades in for the logged-out look and out for the logged-in look, separately
        // from the colour tween.
        if (isLoggedOut) {
            background.fadeIn()
        } else {
            background.fadeOut()
        }
        requestChildUpdate()
    }

    override fun onLayoutChildren() {
        // Scale the logo to a fixed height, keeping its aspect ratio
        if (logo.height != 19.0f) {
            // Example: a logo 38 high and 100 wide gives scale 0.5 and a new width of 50, passed
            // to resize with the fixed 19.
            val scale = 19.0f / logo.height
            val newW = logo.width * scale
            logo.resize(19.0f, newW)
        }
    }

    override fun onChildrenUpdate() {
        var viewportWidth = 0f
        var viewportHeight = 0f
        // Width and top inset come from the metrics handed to the observer; both stay 0 if the
        // lambda has not run before the lines below.
        UiState.registerObserver { metrics ->
            viewportWidth = metrics.width
            viewportHeight = metrics.insetTop
        }

        // Viewports 768 wide and up get a 20-unit side margin; narrower ones get 10.
        val buttonInsets = if (viewportWidth >= 768f) 20f else 10f
        offersButton.setX(buttonInsets)
        // Controls are centred in a 50-unit bar below the top inset: inset 24 and height 30 give y
        // = 24 + 10 = 34.
        offersButton.setY(viewportHeight + (50f - offersButton.height) / 2.0f)

        logo.setWidth(logo.naturalWidth)
        logo.setHeight(logo.naturalHeight)
        logo.setY(viewportHeight + (50f - logo.height) / 2.0f)
        // A 375-wide header and an 80-wide logo give x = 147.5.
        logo.setX((width - logo.width) / 2.0f)

        // Login and open-account share the right-hand slot; each logged-in state shows only one of
        // them.
        loginButton.setX(width - loginButton.width - buttonInsets)
        loginButton.setY(viewportHeight + (50f - loginButton.height) / 2.0f)

        openAccountButton.setX(width - openAccountButton.width - buttonInsets)
        openAccountButton.setY(viewportHeight + (50f - openAccountButton.height) / 2.0f)

        // The banner starts 18 units to the right of the logo's right edge.
        stemView.setX(logo.width + logo.getX() + 18)
        UiState.registerObserver { layoutStem(it.insetTop) }

        // Because the current visibility is part of the AND, layout can hide offers when the user
        // changes but never reveals them after the logged-out state hid them.
        offersButton.setVisible(
            offersButton.visible &&
            GlobalState.user.displayGroupId != AccountType.GROUP2 &&
            GlobalState.user.isEnabled
        )

        // Join takes the offers slot, which is free because the two never show together.
        joinButton.setX(offersButton.getX())
        joinButton.setY(offersButton.getY())

        background.setWidth(width)
        background.setHeight(height)
    }

    private fun onOffersTapped(tap: Tap) {
        val offersUrl = CardConfigLoader.getInstance().getUrlById(WebLinkId.OFFERS)
        val logger = AppEventLogger.instance
        val params = Bundle().apply {
            // Falls back to a fixed label when the button text has not loaded.
            putString("cta_text", offersButton.label.text ?: "Offers")
            putString("cta_name", "offers")
            putString("cta_type", "header")
        }
        // The click is logged before the URL check, so it is recorded even when no offers link
        // exists.
        logger.logEvent("cta_click", params)
        if (offersUrl.isEmpty()) {
            GlobalState.getLogger().log("Offer link in LoggedInView failed to get URL", LogLevel.ERROR)
        } else {
            Navigator.navigateTo(offersUrl)
        }
    }

    private fun onLoginTapped(tap: Tap) {
        val logger = AppEventLogger.instance
        val params = Bundle().apply {
            putString("cta_text", loginButton.label.text ?: "Log In")
            putString("cta_name", "login")
            putString("cta_type", "header")
        }
        logger.logEvent("cta_click", params)
        // Switches to the logged-out look only when no login is running and no user is logged in.
        if (!SessionManager.instance.isLoginInProgress) {
            if (!GlobalState.user.isLoggedIn) {
                switchToLoggedOut()
            }
        }
        delegate?.onLoginRequested()
    }

    private fun onJoinTapped(tap: Tap) {
        val logger = AppEventLogger.instance
        val params = Bundle().apply {
            putString("cta_text", joinButton.label.text ?: "Join")
            putString("cta_name", "join")
            putString("cta_type", "header")
        }
        logger.logEvent("cta_click", params)
        // The session is reset before either open-account route.
        SessionManager.instance.reset()
        // A session value of "1" starts the in-app flow on the current OpenAccountView2, doing
        // nothing if there is none, and skips the web route.
        if (GlobalState.session?.getValue(ConfigKey.OpenAccount) == "1") {
            OpenAccountView2.current?.startOpenAccount()
            return
        }
        // Otherwise the web form opens after a 0.3f delay.
        after(0.3f) { onOpenAccountTapped() }
    }

    private fun onOpenAccountTapped() {
        val openAccountUrl = CardConfigLoader.getInstance().getUrlById(WebLinkId.OPENACCOUNT)
        if (openAccountUrl.isEmpty()) {
            GlobalState.getLogger().log("OpenAccount link in LoggedOutView failed to get URL", LogLevel.ERROR)
        } else {
            // The suffix begins with '&', so the configured URL must already carry a query string.
            Navigator.navigateTo(openAccountUrl + "&pd=%23%2FOA%2F")
        }
    }

    /**
     * The corner marker only resets the session; it neither logs nor navigates.
     */
    private fun onAccountButtonTapped(tap: Tap) {
        SessionManager.instance.reset()
    }

    private fun loadStem() {
        // A missing "#HI#" stem, or one with no children, leaves the banner unset; otherwise its
        // first child becomes the banner data.
        GlobalState.lazyHandlerOne.findStem("#HI#")?.let { component ->
            if (component.getChildren().isEmpty()) return
            val data = component.getChildren()[0]
            stemView.stem = data
            // The banner is added here rather than in onFirstAttach, so it joins the header only
            // once data exists.
            addChild(stemView)
            requestChildUpdate()
        }
    }

    private fun layoutStem(vpHeight: Float) {
        // Uses the same 50-unit centring as the buttons, with the inset passed from the metrics
        // observer.
        stemView.setY((50 - stemView.height) / 2 + vpHeight)
    }

    /**
     * Runs after onFirstAttach registered this view while the config was unloaded, and starts the
     * fetch it put off.
     */
    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        fetchHeaderData()
    }

    override fun onReloadStarted() {}

    private fun fetchHeaderData() {
        // Subscribes only when the network is up; offline, the call does nothing and nothing here
        // retries.
        if (NetworkMonitor.isConnected()) {
            GlobalState.messageHandler.subscribe("#HE#", url = "/appheaderapi/getandroiddata") {
                onHeaderDataChanged(it)
            }
        }
    }

    /**
     * The link value is ignored; any header data change reloads the banner from the "#HI#" stem.
     */
    private fun onHeaderDataChanged(link: String) {
        loadStem()
    }

    /**
     * Pushes visibility and text-format refreshes down to the background, the text buttons and the
     * banner.
     */
    fun refreshChildren() {
        background.updateVisibility()
        loginButton.updateTextFormat()
        offersButton.updateTextFormat()
        stemView.updateVisibility()
    }

    fun getBackground2(): FadingGradientView = background
    fun setBackground(b: FadingGradientView) { background = b }
}
