/*
 * Drives the logged-in app header: a coloured background, a centred logo, a deposit button, a user
 * icon that opens the members menu, and a balance label with a close button that replace those two
 * while the members menu or quick deposit panel is open. Opening either panel calls
 * switchToQuickDepositColour, which blends the background and shows the balance header; closing
 * goes through switchToDefaultColour, which restores the deposit header. The members menu and the
 * native quick deposit panel are added to PopupManager and slid vertically by tweens, kept one per
 * panel so a new slide can cancel or end the last. Header info comes from a subscribed message
 * once the sports config is loaded, and child positions are recomputed in onChildrenUpdate within
 * a 50-point band below the top inset.
 */
package com.calbeza.headermodule

import android.content.Context
import android.os.Bundle
import com.calbeza.applicationpreferences.MOSUserPreferences
import com.calbeza.calltoactionmodule.CallToActionManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.AccountType
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.navigation.AppNavigationManager as Navigator
import com.calbeza.gen6.reporting.AppEventLogger as Analytics
import com.calbeza.gen6.ui.Tween as Animation
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.JsonUtil as Json
import com.calbeza.gen6.util.ModuleId as LocalisationModule
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.Gson
import com.calbeza.gen6.util.Serializable2 as StoredPreference
import com.calbeza.membersmenumodule.MembersMenuModule
import com.calbeza.membersmenumodule.MembersMenuModuleDelegate
import com.calbeza.quickdepositmodule.QuickDepositDelegate
import com.calbeza.quickdepositmodule.QuickDepositWebView
import com.calbeza.quickdepositmodule.QuickDepositView as QuickDepositModule
import com.calbeza.quickdepositmodule.QuickDepositParams
import com.calbeza.quickdepositmodule.ThreatMetrixProfiler as QuickDepositProfiler
import com.google.gson.reflect.TypeToken
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import app.theme.ThemePresets
import com.calbeza.gen6.cookies.CookieStoreManager
import delegation.Delegable
import delegation.DelegateList
import payment.PaymentSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.EntryType as LogCategory
import logging.LogLevel

/**
 * Header view for logged-in users. Contains:
 * - Logo and header info
 * - Deposit button with QuickDeposit support
 * - Members menu button with user icon
 * - Balance label and close button while a module is open
 */
class LoggedInView(context: Context) : InjectableHeaderView(context),
    MembersMenuModuleDelegate, UserPropertyListener, HeaderColorListener,
    SportsConfigListener, StemListener, QuickDepositDelegate, Delegable<CountDisplay> {

    /**
     * Fans out to every registered CountDisplay; onFirstAttach registers the account indicator
     * here.
     */
    private val multicaster = DelegateList<CountDisplay>()

    /**
     * Called with true after an iFrame deposit succeeds and with null after a cancel or any
     * closeQuickDeposit; the iFrame paths clear it afterwards so each iFrame flow reports once.
     */
    var quickDepositFinished: ((Boolean?) -> Unit)? = null
    /**
     * Must be set before any deposit or user icon tap and before the iFrame flow, because reading
     * an unset lateinit property throws.
     */
    lateinit var repository: PaymentSettings
    var delegate: HeaderActions? = null

    /**
     * Any change, on or off, sets desiredColor to the same preset; setting the current value again
     * returns early and leaves the colour alone.
     */
    var standaloneMode = false
        set(value) {
            if (field == value) return
            field = value
            desiredColor = ThemePresets.PresetSlateBlue4
        }

    /**
     * One tween per sliding element, kept so a later slide can cancel or end the running one
     * before it writes its own positions.
     */
    private var membersMenuTransition: Animation? = null
    private var quickDepositTransition: Animation? = null
    private var backgroundTransition: Animation? = null

    /** True while the header shows the quick deposit colour. */
    private var isQuickDepositColour = false

    /** True while the members menu is being closed. */
    private var membersMenuIsClosed = false

    /** True while the balance header is shown instead of the deposit header. */
    private var isBalanceHeaderShown = false
    /**
     * Set to the quick deposit panel each time the native panel is opened.
     */
    private var apiCheck: ComponentView? = null
    /**
     * Set by onFlashVarsParsed so a later first attach knows header data can be requested.
     */
    private var flashVarsReceived = false

    /**
     * desiredColor is the target outside the panels; quickDepositColor is the target while a panel
     * is open.
     */
    private var desiredColor: Color2 = ThemePresets.PresetSilver0
    private var quickDepositColor: Color2 = ThemePresets.PresetSlateBlue4

    // region: Child Views
    /** Background colour view. */
    @get:JvmName("getBackground_2")
    var background: FadingGradientView = FadingGradientView(context)

    /** Deposit button (right side, next to the user icon). */
    private val depositButton: AttributedTextField = AttributedTextField(context)

    /** Account indicator icon. */
    private val accountIndicator: OffersHeaderButton = OffersHeaderButton(context)

    /** Logo. */
    private val logo: BitmapImageView = BitmapImageView(context)

    /** Holder for the user icon - toggles the members menu. */
    private val userNameHolder: ComponentView = ComponentView(context)

    /** Header info shown next to the logo. */
    private val headerInfoView: PromoBannerView = PromoBannerView(context)

    /** Balance label, shown while a module is open. */
    private val balanceLabel: AutosizeTextView = AutosizeTextView(context)

    /** Close button, shown while a module is open. */
    private val closeButton: CornerMarkerView = CornerMarkerView(context, ThemePresets.PresetCarbon0)

    /** User icon inside the holder. */
    private val userIcon: BitmapImageView = BitmapImageView(context)

    /** Red indicator dot on the user icon. */
    private val redDot: ColorDotView = ColorDotView(context)
    // endregion

    // region: Lazy-Loaded Child Views
    private val membersMenuModule by lazy { MembersMenuModule(context) }

    /**
     * Created on first use, so closeQuickDeposit builds the panel even when it has never been
     * opened.
     */
    val quickDepositModule by lazy { QuickDepositModule(context, this) }

    private var quickDepositProfiler: QuickDepositProfiler = QuickDepositProfiler.getInstance(context)

    /**
     * Only its visible flag is read, to choose the popup top offset.
     */
    private val headerContainer by lazy { HeaderView(context) }
    // endregion

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /** Launch iFrame QuickDeposit flow. */
    private fun launchQuickDepositIframe(params: QuickDepositParams) {
        // Retry count comes from the lateinit repository, and the two lambdas route the web view's
        // cancel and success into the completion methods below.
        val iframeView = QuickDepositWebView(
            context,
            params.amount,
            params.origin,
            repository.retryCount,
            { completeQuickDepositCancelled() },
            { completeQuickDepositSuccess() },
        )

        PopupManager.addPopup(iframeView)
    }

    /** iFrame QuickDeposit cancelled. */
    private fun completeQuickDepositCancelled() {
        // Invoking before clearing means a callback that sets a new quickDepositFinished has it
        // wiped here.
        quickDepositFinished?.invoke(null)
        quickDepositFinished = null
    }

    /** iFrame QuickDeposit success. */
    private fun completeQuickDepositSuccess() {
        quickDepositFinished?.invoke(true)
        quickDepositFinished = null
    }

    private val accountIndicatorVisible: Boolean
        get() {
            // The holder is hidden while the balance header shows, so the indicator is hidden then
            // too; otherwise it shows for a logged-in user whose display group is not GROUP2.
            if (!userNameHolder.visible) return false
            val user = GlobalState.user()
            return user.isLoggedIn && user.displayGroupId != AccountType.GROUP2
        }

    /** Shows the members menu and slides it in once it has been laid out. */
    private fun showMembersMenu() {
        // Colour and balance header change first, then any slide still running is cancelled before
        // a new one is planned.
        switchToQuickDepositColour()
        membersMenuTransition?.cancel()
        membersMenuModule.delegate = this
        membersMenuModule.percentWidth = ScreenMetrics.fullWidth
        membersMenuModule.requestChildUpdate()
        // One-shot hook: after the menu's first layout it is parked one height above the top if it
        // sits at 0, then slides from its current y to 0 over 0.3 s. With a height of 400 and y at
        // 0, it slides from -400 to 0; if it was caught mid-slide at -150, it slides from -150
        // instead.
        membersMenuModule.postLayout = {
            if (membersMenuModule.y == 0f) {
                membersMenuModule.y = -membersMenuModule.height
            }
            val startY = if (membersMenuModule.y == -membersMenuModule.height) {
                -membersMenuModule.height
            } else {
                membersMenuModule.y
            }
            membersMenuTransition = createTween(
                { membersMenuModule.y = it },
                { startY },
                { 0f },
                0.3f,
                Easing.easeInOutFunction,
            )
            membersMenuModule.postLayout = null
            requestChildUpdate()
        }
        // Detaching first keeps PopupManager from holding the menu twice when it is reopened.
        if (membersMenuModule.superview != null) {
            membersMenuModule.removeFromParent()
        }
        PopupManager.addPopup(membersMenuModule, 0f)
        membersMenuModule.didShow()
        // The flag is cleared again 0.5 s after closeMembersMenu starts.
        CallToActionManager.instance.membersMenuOpen = true
    }

    /** Slides the members menu out, or closes the module on top of it first. */
    private fun closeMembersMenu() {
        // When some other popup is on top of the menu, one close tap only hides that popup and
        // leaves the menu open.
        if (PopupManager.hasPopups() && !PopupManager.isPopupShown(membersMenuModule)) {
            PopupManager.hideActivePopup()
            return
        }

        switchToDefaultColour()
        membersMenuTransition?.cancel()
        // Stays true for the whole slide-out, so loggedInChanged does not start a second close in
        // the middle of it.
        membersMenuIsClosed = true

        membersMenuModule.willHide()
        membersMenuModule.collapse()

        // The popup is removed at once, while the tween below moves the menu from wherever it is
        // to minus its height.
        PopupManager.removePopup(membersMenuModule, 0f)

        val transition = createTween(
            { membersMenuModule.y = it },
            { membersMenuModule.y },
            { -membersMenuModule.height },
            0.3f,
            Easing.easeInOutFunction,
        )
        transition.onComplete {
            if (!!headerContainer.visible) {
                UiState.registerObserver { PopupManager.setTopOffsetValue(it.insetTop) }
            } else {
                PopupManager.setTopOffsetValue(0f)
            }
            membersMenuIsClosed = false
        }
        membersMenuTransition = transition

        // The 0.5 s delay is longer than the 0.3 s slide, so the delegate reset and the flag
        // change happen after the menu is out of view.
        after(0.5f) {
            delegate?.reset()
            CallToActionManager.instance.membersMenuOpen = false
        }
    }

    /** Switch to the default header colour. */
    private fun switchToDefaultColour() {
        // Both switches set the target colour and flag before updateHeaderColour reads them.
        background.targetColor = desiredColor
        isQuickDepositColour = false
        updateHeaderColour()
        showDepositHeader()
    }

    /** Switch to the quick deposit header colour. */
    fun switchToQuickDepositColour() {
        background.targetColor = quickDepositColor
        isQuickDepositColour = true
        updateHeaderColour()
        showBalanceHeader()
    }

    /** Blends the background from its current colour to its target colour. */
    private fun updateHeaderColour() {
        // Both colours are captured before the old blend is cancelled, so a colour change in the
        // middle of a blend starts from the colour shown at that moment instead of jumping.
        val currentColor = background.currentColor
        val targetColor = background.targetColor
        backgroundTransition?.cancel()
        // The fraction passed to Color2.interpolate runs from 1 to 0 over 0.2 s, and each step
        // redraws the background.
        backgroundTransition = createTween(
            { fraction ->
                background.currentColor = Color2.interpolate(currentColor, targetColor, fraction)
                background.markGraphicsInvalidated()
            },
            { 1f },
            { 0f },
            0.2f,
            Easing.easeInFunction,
        )

        // The fade direction follows the flag set by the caller, fading in for the quick deposit
        // colour and out for the default one.
        if (isQuickDepositColour) {
            background.fadeIn()
        } else {
            background.fadeOut()
        }

        requestChildUpdate()
        onInvalidated()
    }

    /** Requests the header data from the app header API. */
    private fun requestHeaderData() {
        // Without the lazy handler nothing is subscribed, so the header info view is never added.
        if (!GlobalState.lazyHandlerOne.enabled) return

        // Each "#HE#" message from the header endpoint reloads the header info.
        GlobalState.messageHandler.subscribe("#HE#", url = "/appheaderapi/getandroiddata") { loadHeaderInfo() }
    }

    /** Shows the first child of the header info stem. */
    private fun loadHeaderInfo() {
        // A missing stem or a stem with no children leaves the header info unchanged; otherwise
        // only the first child is shown.
        val stem = GlobalState.lazyHandlerOne.findStem("#HI#") ?: return
        if (stem.getChildren().isEmpty()) {
            return
        }
        headerInfoView.stem = stem.getChildren()[0]
        addSubview(headerInfoView)
    }

    /** Show balance header (hide deposit). */
    fun showBalanceHeader() {
        depositButton.visible = false
        userNameHolder.visible = false
        balanceLabel.visible = true
        closeButton.visible = true
        isBalanceHeaderShown = true
        // The white logo variants go with the balance header; at a width of 360 the small white
        // logo is chosen, and at 375 or more the full one.
        UiState.registerObserver {
            if (it.width >= 375f) {
                logo.name = "headermodule/logo_white.png"
            } else {
                logo.name = "headermodule/logo_white_small.png"
            }
        }
        onInvalidated()
    }

    /** Show deposit header (hide balance). */
    private fun showDepositHeader() {
        depositButton.visible = true
        userNameHolder.visible = true
        balanceLabel.visible = false
        closeButton.visible = false
        isBalanceHeaderShown = false
        UiState.registerObserver {
            if (it.width >= 375f) {
                logo.name = "headermodule/logo.png"
            } else {
                logo.name = "headermodule/logo_small.png"
            }
        }
        // Recomputed here because the holder has just become visible, which the getter checks.
        accountIndicator.visible = accountIndicatorVisible
        onInvalidated()
    }

    // region: Initialisation
    override fun onFirstAttach() {
        addSubview(background)

        // Registering before adding the view means the indicator is a CountDisplay delegate from
        // the first attach on.
        addDelegate(accountIndicator)
        addSubview(accountIndicator)
        clipsToBounds = false

        addSubview(logo)

        depositButton.height = 50f
        depositButton.textFormat = TextStyle(
            FontCache.DefaultBold(11f),
            ThemePresets.PresetSlateBlue0,
            Gravity.center,
        )
        depositButton.autosizeToTextWidth = true
        // The label comes from the header module's "deposit" string and is passed through
        // unchanged.
        depositButton.subscribe("deposit", LocalisationModule.HeaderModule) { it }
        addSubview(depositButton)

        // Cached user preferences, else the stored JSON, else a new instance.
        val preferencesKey = MOSUserPreferences::class.simpleName
        val storedPreferences: StoredPreference
        if (preferencesKey == null) {
            storedPreferences = MOSUserPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[preferencesKey]
            if (cached != null) {
                storedPreferences = cached as MOSUserPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(preferencesKey, null)
                storedPreferences = if (json != null) {
                    try {
                        Gson().fromJson<MOSUserPreferences>(json, object : TypeToken<MOSUserPreferences>() {}.type)
                    } catch (e: Exception) {
                        MOSUserPreferences::class.constructors.first().call()
                    }
                } else {
                    MOSUserPreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[preferencesKey] = storedPreferences
            }
        }
        val preferences = storedPreferences as MOSUserPreferences

        // Each tap is logged, using "Deposit" when the button has no text.
        depositButton.tapHandler = {
            Analytics.instance.logEvent("cta_click", Bundle().apply {
                putString("cta_text", depositButton.text ?: "Deposit")
                putString("cta_name", "deposit")
                putString("cta_type", "header")
            })
            scope.launch {
                // A missing session token is sent as an empty string. In test mode the native
                // panel opens; otherwise the deposit web link is used, and an empty link is logged
                // as an error instead of navigating.
                repository.submitGooglePay(CookieStoreManager.getInstance().getSessionToken() ?: "")
                if (repository.isTestMode) {
                    openQuickDeposit(QuickDepositParams(0.0, 3, repository.retryCount))
                } else {
                    val link = CardConfigLoader.getInstance().getUrlById(WebLinkId.DEPOSIT)
                    if (link.isEmpty()) {
                        GlobalState.logger().log("Deposit link in LoggedInView failed to get URL", LogLevel.ERROR)
                    } else {
                        Navigator.navigateTo(link)
                    }
                }
            }
        }

        addSubview(userNameHolder)
        userNameHolder.width = 47f
        userNameHolder.height = 44f
        setupUserIcon()
        userNameHolder.addSubview(userIcon)
        // After the payment submit and the preferences fetch, the menu opens through the
        // delegate's runWithCallback when a delegate is set, and directly when it is not.
        userNameHolder.tapHandler = {
            Analytics.instance.logEvent("cta_click", Bundle().apply {
                putString("cta_name", "members_icon_balance")
                putString("cta_type", "header")
            })
            scope.launch {
                repository.submitGooglePay(CookieStoreManager.getInstance().getSessionToken() ?: "")
                preferences.getMosUserData()
                val currentDelegate = delegate
                if (currentDelegate != null) {
                    currentDelegate.runWithCallback { showMembersMenu() }
                } else {
                    showMembersMenu()
                }
            }
        }

        balanceLabel.textFormat = TextStyle(
            FontCache.DefaultBold(14f),
            ThemePresets.PresetWhite,
            Gravity.natural,
        )
        balanceLabel.autosizeToTextWidth = true
        balanceLabel.autosizeToTextHeight = true
        balanceLabel.visible = false
        addSubview(balanceLabel)

        // When the members menu is attached the close button closes it; otherwise it closes quick
        // deposit, whether or not that panel is open.
        closeButton.tapHandler = {
            if (membersMenuModule.superview != null) {
                closeMembersMenu()
            } else {
                closeQuickDeposit()
            }
        }
        closeButton.visible = false
        addSubview(closeButton)

        // Starts in the deposit header state, which also picks the first logo and the indicator's
        // visibility.
        showDepositHeader()

        val user = GlobalState.user()
        user.addListener(this)
        // One-shot: the first layout triggers a child update and then removes the hook.
        postLayout = {
            requestChildUpdate()
            postLayout = null
        }

        // Header data is requested now only if the config is already available; otherwise
        // onFlashVarsParsed requests it later.
        if (flashVarsReceived || GlobalState.sportsConfig.isLoaded) {
            requestHeaderData()
        }

        GlobalState.sportsConfig.addDelegate(this)

        // Registered with this view as owner, and picks the white or normal logo from the current
        // header state whenever the width changes.
        UiState.registerObserver(this) {
            if (isBalanceHeaderShown) {
                if (it.width >= 375f) {
                    logo.name = "headermodule/logo_white.png"
                } else {
                    logo.name = "headermodule/logo_white_small.png"
                }
            } else if (it.width >= 375f) {
                logo.name = "headermodule/logo.png"
            } else {
                logo.name = "headermodule/logo_small.png"
            }
        }
    }

    private fun setupUserIcon() {
        userIcon.name = "headermodule/user.png"
        // The icon is made square at its natural height and centred in the 47 by 44 holder.
        userIcon.resize(userIcon.naturalHeight, userIcon.naturalHeight)
        ComponentView.alignment.centerHorizontally(userNameHolder, userIcon)
        ComponentView.alignment.centerVertically(userNameHolder, userIcon)
        // The red dot sits at the icon's right edge, half above its top: an icon at x 10, width
        // 27, y 8 with an 8-point dot puts the dot at 37, 4.
        redDot.x = userIcon.x + userIcon.width
        redDot.y = userIcon.y - redDot.height / 2
        userNameHolder.markGraphicsInvalidated()
    }
    // endregion

    // region: View Events
    override fun onLayoutChildren() {
        // A missing balance shows as empty text.
        balanceLabel.text = GlobalState.user().balanceModel.balance ?: ""

        // Scale logo to fixed height of 19px
        if (logo.height != 19f) {
            // Example: a logo 38 high and 120 wide gives a scale of 0.5 and a width of 60.
            val scale = 19f / logo.height
            val scaledWidth = logo.width * scale
            logo.resize(19f, scaledWidth)
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Both values stay 0 unless the observer block has run by the time the lines below read
        // them.
        var screenWidth = 0f
        var topOffset = 0f
        UiState.registerObserver {
            screenWidth = it.width
            topOffset = it.insetTop
        }
        // Screens 768 wide or more get a 20-point left margin for the indicator, and narrower ones
        // 10.
        accountIndicator.x = if (screenWidth >= 768f) 20f else 10f
        // Each item is centred in a 50-point band below the top inset: a 20-point item with a
        // 24-point inset gets y = 15 + 24 = 39.
        accountIndicator.y = (50 - accountIndicator.height) / 2 + topOffset
        balanceLabel.y = (50 - balanceLabel.height) / 2 + topOffset
        logo.width = logo.naturalWidth
        logo.height = logo.naturalHeight
        logo.x = (width - logo.width) / 2
        logo.y = (50 - logo.height) / 2 + topOffset
        // The holder is pinned to the right edge and the deposit button sits just left of it: with
        // a width of 400, the holder is at 353 and an 80-wide button at 273.
        userNameHolder.x = width - userNameHolder.width
        userNameHolder.y = (50 - userNameHolder.height) / 2 + topOffset
        depositButton.x = userNameHolder.x - depositButton.width
        depositButton.y = topOffset + 1
        // Header info sits 18 points right of the logo's right edge.
        headerInfoView.x = logo.x + logo.width + 18
        UiState.registerObserver {
            headerInfoView.y = (50 - headerInfoView.height) / 2 + it.insetTop
        }
        closeButton.x = width - closeButton.width
        closeButton.y = (50 - closeButton.height) / 2 + topOffset
        accountIndicator.visible = accountIndicatorVisible
        balanceLabel.requestChildUpdate()
        balanceLabel.x = 10f
        background.width = width
        background.height = height
        // The menu is kept as wide as the header, so its slides line up with it.
        membersMenuModule.width = width
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        // Records the arrival so a first attach after this point requests header data itself.
        flashVarsReceived = true
        requestHeaderData()
    }
    // endregion

    // region: MulticastDelegate Implementation
    override fun addDelegate(delegate: CountDisplay) {
        multicaster.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: CountDisplay) {
        multicaster.removeDelegate(delegate)
    }

    override fun getDelegates(): ArrayList<CountDisplay> = multicaster.delegates
    // endregion

    // region: Members menu and quick deposit callbacks
    override fun closeMenu() {
        // Acts only when the menu is fully open; a menu still sliding is left alone.
        if (membersMenuModule.y == 0f) {
            closeMembersMenu()
        }
    }

    /**
     * Quick deposit is closed whether or not the menu was open.
     */
    fun closeAll() {
        if (membersMenuModule.y == 0f) {
            closeMembersMenu()
        }
        closeQuickDeposit()
    }

    /**
     * Unlike closeMembersMenu, this skips the check for a popup on top, the willHide and collapse
     * calls and the delegate reset, uses an ease-out slide, and always sets the top offset to 0.
     */
    override fun resetMenu() {
        switchToDefaultColour()
        membersMenuTransition?.cancel()
        membersMenuIsClosed = true
        val transition = createTween(
            { membersMenuModule.y = it },
            { membersMenuModule.y },
            { -membersMenuModule.height },
            0.3f,
            Easing.easeOutFunction,
        )
        transition.onComplete {
            PopupManager.setTopOffsetValue(0f)
            membersMenuIsClosed = false
        }
        membersMenuTransition = transition
        // The popup is removed only after the 0.3 s slide, so the menu stays in PopupManager while
        // it moves out.
        after(0.3f) { PopupManager.removePopup(membersMenuModule, 0f) }
    }

    /** Closes the quick deposit panel, then opens the deposit page. */
    fun openDepositPage() {
        closeQuickDeposit()
        // The delay matches the panel's 0.3 s slide-out before navigating; an empty link is logged
        // instead of opened.
        after(0.3f) {
            val link = CardConfigLoader.getInstance().getUrlById(WebLinkId.DEPOSIT)
            if (link.isEmpty()) {
                GlobalState.logger().log("Deposit link in LoggedInView - QDMDN failed to get URL", LogLevel.ERROR)
            } else {
                Navigator.navigateTo(link)
            }
        }
    }

    override fun onCollapsed() {}

    override fun onReloadStarted() {}

    override fun onLayoutChanged() {}

    override fun onOpened() {}

    /**
     * Answers by closing the panel; the result is true because closeQuickDeposit returns true on
     * every path.
     */
    override fun isDepositSectionOpen(): Boolean = closeQuickDeposit()

    fun closeQuickDeposit(): Boolean {
        // In standalone mode the header keeps its quick deposit colour and balance header after
        // the panel closes.
        if (!standaloneMode) {
            switchToDefaultColour()
        }
        // The deposit section is collapsed only when the panel has focus.
        if (quickDepositModule.hasFocus()) {
            quickDepositModule.collapseDepositSection()
        }

        // The popup is removed at once, and the tween below slides the panel to minus its height.
        PopupManager.removePopup(quickDepositModule, 0f)

        // A slide-out still running (hide closes once more) is dropped: start() ends a tween where
        // it stands.
        quickDepositTransition?.start()
        quickDepositTransition = createTween(
            { quickDepositModule.y = it },
            { quickDepositModule.y },
            { -quickDepositModule.height },
            0.3f,
            Easing.easeInOutFunction,
        ).onComplete {
            // Once the slide ends, the top offset follows the inset while the header container is
            // visible, and is 0 otherwise.
            if (!!headerContainer.visible) {
                UiState.registerObserver { PopupManager.setTopOffsetValue(it.insetTop) }
            } else {
                PopupManager.setTopOffsetValue(0f)
            }
        }

        // Reports null, the same value as an iFrame cancel.
        quickDepositFinished?.invoke(null)
        return true
    }
    // endregion

    // region: User and stem callbacks
    override fun loggedInChanged(user: User, newValue: Boolean) {
        // Acts only on logout, when the menu is attached and not already closing.
        if (!newValue && membersMenuModule.superview != null && !membersMenuIsClosed) {
            closeMembersMenu()
        }
    }

    override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {}

    override fun onStemRemoved(stem: TopicStem) {}

    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        // Stem updates can change the user's group or login, so the indicator's visibility is
        // recomputed.
        accountIndicator.visible = accountIndicatorVisible
    }
    // endregion

    // region: Indicator callbacks
    override fun onColorChanged(colour: Color2) {
        // The dot is added only once, so repeated colour changes just recolour it.
        if (!userNameHolder.subviews.contains(redDot)) {
            userNameHolder.addSubview(redDot)
        }
        redDot.color = colour
    }

    override fun onIndicatorCleared() {
        if (userNameHolder.subviews.contains(redDot)) {
            userNameHolder.removeSubview(redDot)
        }
    }
    // endregion

    // region: Public API
    fun openMembersMenu() {
        showMembersMenu()
    }

    /**
     * Open the quick deposit panel: either the iFrame flow or the native panel,
     * which slides in once it has been laid out.
     */
    fun openQuickDeposit(params: QuickDepositParams) {
        // The profiler GUID is reset on every open, before either flow starts.
        quickDepositProfiler.updateThreatMetrixGUID("")

        // Session values are compared with "1"; with no session both checks fail, so profiling is
        // skipped and the native panel is used.
        if (GlobalState.session?.getValue(ConfigKey.EnableQuickDepositProfiling) == "1") {
            quickDepositProfiler.loadDepositInformation()
        }

        if (GlobalState.session?.getValue(ConfigKey.QuickDepositIframeEnabled) == "1") {
            GlobalState.logger().log(
                "Routing to iFrame quick deposit flow",
                LogLevel.INFO,
                entryType = LogCategory.QUICK_DEPOSIT_ENTRY,
            )
            launchQuickDepositIframe(params)
            return
        }

        // The native path: colour and balance header change, then the panel is sized to the header
        // and kept out of normal layout.
        switchToQuickDepositColour()
        quickDepositModule.width = width
        quickDepositModule.showDepositSection = true
        quickDepositModule.includeInLayout = false
        quickDepositModule.requestSupportedParams()

        // The members menu is detached so it does not stay open beneath the panel.
        membersMenuModule.removeFromParent()

        // While the header container is visible the panel sits below the top inset; otherwise it
        // uses PopupManager's normal offset.
        if (!!headerContainer.visible) {
            UiState.registerObserver { PopupManager.setTopOffsetValue(it.insetTop) }
        } else {
            PopupManager.setTopOffsetValue(PopupManager.getNormalOffsetValue())
        }

        PopupManager.addPopup(quickDepositModule, 0f)

        quickDepositModule.requestChildUpdate()
        // One-shot: after the first layout the panel is parked one height above, told the header's
        // height, and slid down to 0. The last close's slide-out is dropped first: still running, it
        // would write after the slide-in on each frame and, ending on its frame, leave the panel above.
        quickDepositModule.postLayout = {
            quickDepositModule.postLayout = null
            quickDepositTransition?.start()
            quickDepositModule.y = -quickDepositModule.height
            quickDepositModule.headerHeight = height
            createTween(
                { quickDepositModule.y = it },
                { quickDepositModule.y },
                { 0f },
                0.3f,
                Easing.easeInOutFunction,
            )
        }

        apiCheck = quickDepositModule
    }

    /** Refreshes the child views and re-applies the user icon. */
    fun refreshViews() {
        // setupUserIcon runs again so the icon and red dot are re-sized and re-placed after the
        // other views refresh.
        background.updateVisibility()
        accountIndicator.updateTextFormat()
        headerInfoView.updateVisibility()
        setupUserIcon()
    }
    // endregion
}
