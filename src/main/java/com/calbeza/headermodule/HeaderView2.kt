package com.calbeza.headermodule

import android.content.Context
import android.os.Bundle
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.DataConnection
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
import com.calbeza.gen6.ui.tween
import com.calbeza.loginmodule.SessionManager
import com.calbeza.openaccountmodule.OpenAccountView2
import app.cardconfig.WebLinkId
import links.WebLinks
import logging.LogLevel
import app.theme.ThemePresets

/** App header showing the logo and the login, join and offers buttons. */
class HeaderView2(context: Context) : ComponentView(context), SportsConfigListener {

    /**
     * Told of every login tap, after the header has updated its own state. If null, the tap only
     * logs the event and may switch state.
     */
    var delegate: HeaderDelegate? = null

    private var background = FadingGradientView(context)
    private val loginButton = LoginButton(context, this)
    private val offersButton = HeaderButtonBase("offers", context)
    private val joinButton = JoinButton(context)

    private val logo = BitmapImageView(context)
    private val openAccountButton = CornerMarkerView(context, ThemePresets.getPresetCarbon0())
    private var stemView: PromoBannerView = PromoBannerView(context, 0)

    /**
     * Picks whether animateBackground fades the gradient in or out.
     */
    private var isLoggedOut = false
    /**
     * Read by the viewport observer to choose the grey or the normal logo.
     */
    private var loggedOutVisible = false
    private var colorAnimation: Tween? = null

    override fun onFirstAttach() {
        addChild(background)
        addChild(offersButton)
        offersButton.setTapHandler { onOffersTapped(it) }

        addChild(loginButton)
        loginButton.setTapHandler { onLoginTapped(it) }
        loginButton.setPostLayout { requestChildUpdate() }

        addChild(joinButton)
        joinButton.setTapHandler { onJoinTapped(it) }

        addChild(logo)
        addChild(openAccountButton)
        openAccountButton.setTapHandler { onAccountButtonTapped(it) }
        openAccountButton.setVisible(false)

        // The header always starts in the logged-in layout, even before header data can be
        // fetched.
        showLoggedInState()

        // Header data can only be requested once the flash vars are loaded
        if (!GlobalState.getSession().getFlashVarsLoader().isLoaded()) {
            // On this path the viewport observer below is not registered. onFlashVarsParsed later
            // only fetches the data.
            GlobalState.getSession().getFlashVarsLoader().addDelegate(this)
            return
        }
        fetchHeaderData()
        UiState.registerObserver(this) { metrics ->
            requestChildUpdate()
            // Wide screens get the full-size logo
            if (loggedOutVisible) {
                // The threshold is inclusive: a width of exactly 375 gets the full-size image.
                if (metrics.width >= 375f) {
                    logo.setName("headermodule/logo_grey.png")
                } else {
                    logo.setName("headermodule/logo_grey_small.png")
                }
            } else if (metrics.width >= 375f) {
                logo.setName("headermodule/logo.png")
            } else {
                logo.setName("headermodule/logo_small.png")
            }
        }
    }

    private fun showLoggedInState() {
        offersButton.setVisible(
            GlobalState.getSession().getAccountType() != 2 && GlobalState.getSession().isEnabled()
        )
        loginButton.setVisible(true)
        joinButton.setVisible(false)
        openAccountButton.setVisible(false)
        loggedOutVisible = false
        // Picks the logo size from the current viewport width.
        UiState.registerObserver { metrics ->
            if (metrics.width >= 375f) {
                logo.setName("headermodule/logo.png")
            } else {
                logo.setName("headermodule/logo_small.png")
            }
        }
        invalidateLayout()
    }

    private fun showLoggedOutState() {
        offersButton.setVisible(false)
        loginButton.setVisible(false)
        joinButton.setVisible(true)
        openAccountButton.setVisible(true)
        loggedOutVisible = true
        UiState.registerObserver { metrics ->
            if (metrics.width >= 375f) {
                logo.setName("headermodule/logo_grey.png")
            } else {
                logo.setName("headermodule/logo_grey_small.png")
            }
        }
        invalidateLayout()
    }

    fun switchToLoggedOut() {
        background.targetColor = ThemePresets.getPresetSlateBlue4()
        isLoggedOut = true
        animateBackground()
        showLoggedOutState()
    }

    fun switchToLoggedIn() {
        background.targetColor = ThemePresets.getPresetSilver0()
        isLoggedOut = false
        animateBackground()
        showLoggedInState()
    }

    private fun animateBackground() {
        // Ends any running tween before reading the start colour, so only one tween writes
        // currentColor at a time.
        colorAnimation?.finish()
        val currentColor = background.currentColor
        val targetColor = background.targetColor
        // Blends from the colour captured above toward targetColor and redraws on each step.
        colorAnimation = tween(
            { progress ->
                background.currentColor = Color2.lerp(currentColor, targetColor, progress)
                background.redraw()
            },
            { 1.0f },
            { 0.0f },
            0.3f,
            Easing.getEaseInFunction()
        )
        if (isLoggedOut) {
            background.fadeIn()
        } else {
            background.fadeOut()
        }
        requestChildUpdate()
    }

    override fun onLayoutChildren() {
        // Scale the logo to a fixed height, keeping its aspect ratio
        if (logo.getHeight() != 19.0f) {
            val scale = 19.0f / logo.getHeight()
            val newW = logo.getWidth() * scale
            logo.resize(19.0f, newW)
        }
    }

    override fun onChildrenUpdate() {
        // Filled from the current viewport metrics. The height offsets a 50-high bar whose items
        // are centred vertically.
        var viewportWidth = 0f
        var viewportHeight = 0f
        UiState.registerObserver { metrics ->
            viewportWidth = metrics.width
            viewportHeight = metrics.height
        }

        // Side inset is 20 on widths of 768 or more, otherwise 10.
        val buttonInsets = if (viewportWidth >= 768f) 20f else 10f
        offersButton.setX(buttonInsets)
        // Centres the button in the 50-high bar. For example, a 30-high button gets y =
        // viewportHeight + 10.
        offersButton.setY(viewportHeight + (50f - offersButton.getHeight()) / 2.0f)

        // Resets to natural size each pass, then centres horizontally.
        logo.setWidth(logo.getNaturalWidth())
        logo.setHeight(logo.getNaturalHeight())
        logo.setY(viewportHeight + (50f - logo.getHeight()) / 2.0f)
        logo.setX((getWidth() - logo.getWidth()) / 2.0f)

        loginButton.setX(getWidth() - loginButton.getWidth() - buttonInsets)
        loginButton.setY(viewportHeight + (50f - loginButton.getHeight()) / 2.0f)

        openAccountButton.setX(getWidth() - openAccountButton.getWidth() - buttonInsets)
        openAccountButton.setY(viewportHeight + (50f - openAccountButton.getHeight()) / 2.0f)

        // The stem starts 18 to the right of the logo's right edge.
        stemView.setX(logo.getWidth() + logo.getX() + 18)
        UiState.registerObserver { layoutStem(it.height) }

        // This can only hide the button. Account type 2 or a disabled session always hides it.
        offersButton.setVisible(
            offersButton.getVisible() &&
            GlobalState.getSession().getAccountType() != 2 &&
            GlobalState.getSession().isEnabled()
        )

        // The join button takes the offers slot. The state methods never show both at once.
        joinButton.setX(offersButton.getX())
        joinButton.setY(offersButton.getY())

        background.setWidth(getWidth())
        background.setHeight(getHeight())
    }

    private fun onOffersTapped(tap: Tap) {
        val offersUrl = WebLinks.getInstance().getUrl(WebLinkId.OFFERS)
        val logger = AppEventLogger.getInstance()
        val params = Bundle().apply {
            putString("cta_text", offersButton.getLabel().getText() ?: "Offers")
            putString("cta_name", "offers")
            putString("cta_type", "header")
        }
        logger.logEvent("cta_click", params)
        // The click event is logged even when no URL is found. An empty URL logs an error and
        // opens nothing.
        if (offersUrl.isEmpty()) {
            GlobalState.getLogger().log("Offer link in LoggedInView failed to get URL", LogLevel.ERROR)
        } else {
            Navigator.open(offersUrl)
        }
    }

    private fun onLoginTapped(tap: Tap) {
        val logger = AppEventLogger.getInstance()
        val params = Bundle().apply {
            putString("cta_text", loginButton.getLabel().getText() ?: "Log In")
            putString("cta_name", "login")
            putString("cta_type", "header")
        }
        logger.logEvent("cta_click", params)
        // Switches to logged-out only when no login is in progress and no one is logged in. The
        // delegate is always called.
        if (!SessionManager.getInstance().isLoginInProgress()) {
            if (!SessionManager.getInstance().isLoggedIn()) {
                switchToLoggedOut()
            }
        }
        delegate?.onLoginRequested()
    }

    private fun onJoinTapped(tap: Tap) {
        val logger = AppEventLogger.getInstance()
        val params = Bundle().apply {
            putString("cta_text", joinButton.getLabel().getText() ?: "Join")
            putString("cta_name", "join")
            putString("cta_type", "header")
        }
        logger.logEvent("cta_click", params)
        SessionManager.getInstance().reset()
        if (GlobalState.getSettings().isEnabled()) {
            OpenAccountView2.getInstance()?.startOpenAccount()
            return
        }
        // Uses the same 0.3 value as the background colour tween.
        after(0.3f) { onOpenAccountTapped() }
    }

    private fun onOpenAccountTapped() {
        val openAccountUrl = WebLinks.getInstance().getUrl(WebLinkId.OPENACCOUNT)
        if (openAccountUrl.isEmpty()) {
            GlobalState.getLogger().log("OpenAccount link in LoggedOutView failed to get URL", LogLevel.ERROR)
        } else {
            // The extra parameter is joined with "&", so the URL is expected to carry a query
            // string already.
            Navigator.getInstance().navigateTo(openAccountUrl + "&pd=%23%2FOA%2F")
        }
    }

    private fun onAccountButtonTapped(tap: Tap) {
        SessionManager.getInstance().reset()
    }

    private fun loadStem() {
        // Nothing is added when "#HI#" is absent or has no children. Only the first child is used.
        GlobalState.getLazyModel().find("#HI#")?.let { component ->
            if (component.getChildren().isEmpty()) return
            val data = component.getChildren()[0]
            stemView.setStem(data)
            addChild(stemView)
            requestChildUpdate()
        }
    }

    private fun layoutStem(vpHeight: Float) {
        stemView.setY((50 - stemView.getHeight()) / 2 + vpHeight)
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        fetchHeaderData()
    }

    override fun onReloadStarted() {}

    private fun fetchHeaderData() {
        if (DataConnection.isConnected()) {
            // When disconnected no request is made, and nothing here retries.
            GlobalState.getMessageBus().publishMessage("#HE#", path = "/appheaderapi/getandroiddata") {
                onHeaderDataChanged(it)
            }
        }
    }

    private fun onHeaderDataChanged(link: String) {
        loadStem()
    }

    fun refreshChildren() {
        background.destroy()
        loginButton.destroy()
        offersButton.destroy()
        stemView.destroy()
    }

    fun getBackground2(): FadingGradientView = background
    fun setBackground(b: FadingGradientView) { background = b }
}
