/*
 * Holds two header variants, a logged-out HeaderView2 and a logged-in LoggedInView, and attaches
 * one or the other as a child depending on the user's state. On first attach it registers itself
 * with the session config, the SessionManager and the user, and it follows viewport metrics to
 * size both variants. Login changes and resets rebuild the children, and a reset also tweens the
 * popup top offset down to zero. Stem updates read a config value that decides whether a
 * regulatory image is shown. That flag is kept per instance and mirrored into a companion flag
 * shared by every instance. User preferences are resolved when the object is constructed and
 * refetched in a main-thread coroutine whenever a reset finds the user enabled.
 */
package com.calbeza.headermodule

import android.content.Context
import com.calbeza.applicationpreferences.MOSUserPreferences
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.data.SwitchState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.google.gson.Gson
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.loginmodule.RemovalHandler
import com.calbeza.loginmodule.LoginMode
import com.calbeza.loginmodule.SessionManager
import com.calbeza.quickdepositmodule.QuickDepositParams
import app.cardconfig.LifecycleListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.theme.ThemePresets

class HeaderModule(context: Context) : LayoutView(context), HeaderDelegate, LoginStateListener, UserPropertyListener, LifecycleListener {
    companion object {
        /**
         * Shared by all instances and read through isRegulatoryImageEnabled; the early return
         * below skips writes that would not change it.
         */
        private var regulatoryImageEnabled = false

        fun isRegulatoryImageEnabled() = regulatoryImageEnabled

        fun updateRegulatoryImageEnabled(value: Boolean) {
            if (regulatoryImageEnabled == value) return

            regulatoryImageEnabled = value
        }
    }

    /**
     * Built on first access; applyAnimatedHeight reads its visibility.
     */
    val headerContainer: HeaderView by lazy {
        createHeaderContainer(context)
    }

    private val loggedOutView: HeaderView2 = HeaderView2(context)

    private val stuvIndicatorView: LoggedInView = LoggedInView(context)

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others, and
     * Dispatchers.Main runs them on the UI thread.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Cached instance if present, else restored from the shared preferences JSON, else a fresh default
    private val userPreferences: MOSUserPreferences = run {
        // The class simple name is the key for both the in-memory map and the preferences string.
        // Every fallback calls the first declared constructor with no arguments, so that
        // constructor must take no parameters.
        val key = MOSUserPreferences::class.simpleName
        if (key == null) {
            MOSUserPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[key]
            if (cached != null) {
                cached as MOSUserPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(key, null)
                val loaded: MOSUserPreferences = if (json != null) {
                    try {
                        Gson().fromJson<MOSUserPreferences>(json, UserPreferencesTypeToken().type)
                    } catch (e: Exception) {
                        MOSUserPreferences::class.constructors.first().call()
                    }
                } else {
                    MOSUserPreferences::class.constructors.first().call()
                }
                // Storing the result lets later lookups under the same key reuse this instance
                // instead of parsing again.
                UserPreferences.additionalPrefs[key] = loaded
                loaded
            }
        }
    }

    private fun createHeaderContainer(context: Context): HeaderView {
        return HeaderView(context)
    }

    private fun heightOf() = height

    private fun zeroHeight() = 0.0f

    /**
     * For example, insetTop 24 gives a height of 74. The value is copied to both variants so
     * whichever one is attached matches.
     */
    private fun onContainerHeightChanged(viewport: ViewportMetrics) {
        val headerHeight = viewport.insetTop + 50

        height = headerHeight
        loggedOutView.height = height
        stuvIndicatorView.height = height
    }


    /**
     * The setter runs on any change, including back to false. In both cases it forces both
     * backgrounds to charcoal, puts the logged-out view in its logged-out state and shows the
     * balance header.
     */
    var standaloneMode = false
        set(value) {
            if (field == value) return
            field = value
            loggedOutView.getBackground2().currentColor = ThemePresets.PresetCharcoal0
            stuvIndicatorView.background.currentColor = ThemePresets.PresetCharcoal0

            loggedOutView.switchToLoggedOut()
            stuvIndicatorView.showBalanceHeader()
        }


    override fun onUserIntChanged(user: User, value: Int) {
        super.onUserIntChanged(user, value)
    }



    /**
     * Tween step. While the container is hidden, it ignores the tweened value and registers a
     * viewport observer that sets the popup top offset to the top inset. Otherwise the offset
     * follows the tweened value.
     */
    private fun applyAnimatedHeight(value: Float) {
        if (!headerContainer.visible) {
            UiState.registerObserver { viewport -> PopupManager.setTopOffsetValue(viewport.insetTop) }
        } else {
            PopupManager.setTopOffsetValue(value)
        }
    }



    fun setMembersDelegate(delegate: HeaderActions) {
        stuvIndicatorView.delegate = delegate
    }

    /**
     * Rebuilds from GlobalState.user.isEnabled rather than from an event value. When the user is
     * enabled, it requests focus only once auth has been checked, and it starts a preferences
     * fetch.
     */
    private fun refreshLoginState() {
        layoutChildren()

        if (GlobalState.user.isEnabled) {
            if (SessionManager.instance.isAuthChecked) {
                requestFocus()
            }
            addChild(stuvIndicatorView)
            launchPreferencesReset()
        } else {
            addChild(loggedOutView)
        }

        // Collapse the header from its current height to zero
        createTween({ applyAnimatedHeight(it) }, { heightOf() }, { zeroHeight() }, 0.2f)
    }

    /**
     * Runs on the main-dispatcher scope and discards the result.
     */
    private fun launchPreferencesReset() {
        coroutineScope.launch {
            userPreferences.getMosUserData()
        }
    }

    override fun onDismiss() {
        loggedOutView.switchToLoggedOut()
    }

    fun logOutAndResetFlow() {
        SessionManager.instance.login(LoginMode.DEFAULT)
    }

    /**
     * Marks the indicator standalone before opening quick deposit. onComplete is stored on the
     * indicator as quickDepositFinished and receives the Boolean? outcome from there.
     */
    fun startStandaloneQuickDeposit(quickDepositParams: QuickDepositParams, onComplete: (Boolean?) -> Unit) {
        stuvIndicatorView.standaloneMode = true

        stuvIndicatorView.openQuickDeposit(quickDepositParams)
        stuvIndicatorView.quickDepositFinished = onComplete
    }

    fun restoreIndicatorState() {
        stuvIndicatorView.switchToQuickDepositColour()
    }

    /**
     * Changes that arrive while a login is in progress are dropped. The chosen variant follows
     * newValue, whereas refreshLoginState reads the user's enabled flag.
     */
    override fun onLoginStateChanged(user: User, newValue: Boolean) {
        if (SessionManager.instance.isLoginInProgress) {
            return
        }
        layoutChildren()

        if (newValue) {
            addChild(stuvIndicatorView)
        } else {
            addChild(loggedOutView)
        }
    }

    /**
     * Outside standalone mode, the logged-out view switches to its logged-in look right away, and
     * the full rebuild and height tween run 0.3 seconds later.
     */
    override fun onReset() {
        if (!standaloneMode) {
            loggedOutView.switchToLoggedIn()
        }

        after(0.3f, {
            refreshLoginState()
        })
    }

    /**
     * The regulatory-image key is registered only when a session exists. Sizing comes before the
     * variant matching the current user state is attached.
     */
    override fun onFirstAttach() {
        val gs = GlobalState
        gs.session?.addListener(ConfigKey.IncludeRegulatoryImageInHeader, this)

        val session = SessionManager.instance
        session.addDelegate(this)
        gs.user.addDelegate(this)

        includeInLayout = false
        percentWidth = ScreenMetrics.percentWidth

        UiState.registerObserver(this) { onContainerHeightChanged(it) }

        loggedOutView.delegate = this
        loggedOutView.percentWidth = ScreenMetrics.percentWidth

        stuvIndicatorView.percentWidth = ScreenMetrics.percentWidth

        if (gs.user.isEnabled) {
            addChild(stuvIndicatorView)
        } else {
            addChild(loggedOutView)
        }
    }

    //region Override methods
    override fun onUserDataChanged(user: User, value: OddsFormat) {
        super.onUserDataChanged(user, value)
    }

    override fun onUserFlagChanged(user: User, value: Boolean) {
        super.onUserFlagChanged(user, value)
    }

    override fun onUserKeyChanged(user: User, value: String) {
        super.onUserKeyChanged(user, value)
    }

    override fun onUserLoaded(user: User) {
        super.onUserLoaded(user)
    }

    override fun onUserMessage(user: User, value: String) {
        super.onUserMessage(user, value)
    }

    override fun onUserObjectChanged(user: User, value: SwitchState) {
        super.onUserObjectChanged(user, value)
    }

    override fun onUserStringChanged(user: User, value: String) {
        super.onUserStringChanged(user, value)
    }

    override fun onUserStringUpdated(user: User, value: String) {
        super.onUserStringUpdated(user, value)
    }

    override fun onLoginTypeChanged(type: RemovalHandler) {
        super.onLoginTypeChanged(type)
    }

    override fun onLoginRequested() {
        SessionManager.instance.login(LoginMode.DEFAULT)
    }
    //endregion

    private var regulatoryImageInHeader = false
    /**
     * Acts only on a change. It mirrors the value into the companion flag and refreshes both
     * variants so they redraw with or without the image.
     */
    private fun setRegulatoryImageInHeaderEnabled(value: Boolean) {
        if (regulatoryImageInHeader == value) return
        regulatoryImageInHeader = value
        updateRegulatoryImageEnabled(value)
        loggedOutView.refreshChildren()
        stuvIndicatorView.refreshViews()
    }

    /**
     * Acts only while the indicator has a superview, and then only closes its menu.
     */
    fun showIndicatorIfAttached() {
        if (stuvIndicatorView.superview != null) {
            stuvIndicatorView.closeMenu()
        }
    }

    /**
     * Each indicator delegate receives the same message through setCount.
     */
    fun dispatchMessage(message: String) {
        stuvIndicatorView.delegates.forEach { delegate ->
            delegate.setCount(message)
        }
    }

    /**
     * Worked cases: a null or empty value disables the image, and "*" enables it. For "GB¬x:12,34"
     * with country FR and region 34, "GB" sets false, then in "x:12,34" "12" sets false and "34"
     * sets true, which breaks both loops. The part before ":" is never compared, and only items[1]
     * is read. If nothing matches, the last comparison leaves the flag false.
     */
    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        val value = GlobalState.session?.getValue(ConfigKey.IncludeRegulatoryImageInHeader)
        if (value.isNullOrEmpty()) {
            setRegulatoryImageInHeaderEnabled(false)
            return
        }
        if (value == "*") {
            setRegulatoryImageInHeaderEnabled(true)
            return
        }

        // Entries are separated by "¬"; an entry either matches the user's country code as a whole,
        // or in the form "x:a,b" lists region codes to match against the user's region code
        val ranges = value.split("¬").filter { it.isNotEmpty() }
        for (range in ranges) {
            val items = range.split(":")
            if (items.size > 1) {
                val userValues = items[1].split(",")
                for (userValue in userValues) {
                    setRegulatoryImageInHeaderEnabled(userValue == GlobalState.user.regionCode)
                    if (regulatoryImageInHeader) {
                        break
                    }
                }
            } else {
                val isEnabled = range == GlobalState.user.countryCode
                setRegulatoryImageInHeaderEnabled(isEnabled)
            }
            if (regulatoryImageInHeader) {
                break
            }
        }
    }

    /**
     * Both variants are asked to update even when detached, so the one swapped in later is already
     * current.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        loggedOutView.requestChildUpdate()
        stuvIndicatorView.requestChildUpdate()
    }

    /**
     * Exposes the logged-in indicator under its HeaderColorListener interface.
     */
    val stuvIndicatorDelegate: HeaderColorListener
        get() = stuvIndicatorView
}
