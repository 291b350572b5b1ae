/*
 * Builds a collapsible balance panel with a header row (subtext overlay, withdraw link, deposit
 * button) above a content area holding the balance views, a bonus expiry view and, by
 * configuration, a playable-balance view. The view tree and layouts are built once in
 * onFirstAttach, and one-shot postLayout hooks then size children from measured widths. Preference
 * visibility changes run 0.2 s open and close animations of content height and alpha, and
 * openHeight carries the expanded height from one to the next. Balance callbacks resize the
 * win/loss view, and deposit start and stop callbacks take the withdraw link out of the header and
 * put it back.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.applicationpreferences.BalancePreferences
import com.calbeza.applicationpreferences.PreferencesVisibilityListener
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import app.theme.ThemePresets

/**
 * Registers itself with BalancePreferences, with WinLossManager when that is enabled, and as the
 * deposit button's delegate, all in onFirstAttach.
 */
class QuickDepositPanel(context: Context) : LayoutView(context), PreferencesVisibilityListener, BalanceListener, DepositButtonDelegate {

    private val headerPanel = LayoutView(context)
    private val contentPanel: LayoutView = LayoutView(context)
    private val winLossLabel: WithdrawLinkView = WithdrawLinkView(context)
    private val balanceView: BalanceView = BalanceView(context)
    private val playableBalanceView: PlayableSubtextLabel = PlayableSubtextLabel(context)
    private val depositButton: QuickDepositButton = QuickDepositButton(context)
    private val leftPanel: BonusExpiryView = BonusExpiryView(context)
    private val balancePanel: LayoutView = LayoutView(context)
    /**
     * Built on first access, so setBalance and onBalanceRefreshed also create it when it was never
     * added to the tree.
     */
    private val winLossInfo by lazy {
        WinLossBalanceView(context)
    }
    private val overlay: WithdrawableSubtextRow = WithdrawableSubtextRow(context)
    /**
     * Read only in onFirstAttach and copied into the button, so it must be set before first
     * attach; later assignments do not reach the button.
     */
    var delegate: QuickDepositDelegate2? = null
    /**
     * Like delegate, this is copied into the button only once, in onFirstAttach.
     */
    var defaultActive: Boolean = false
    /**
     * Added to the panel only when isPlayableBalanceShown returns true.
     */
    private val playableLabel: AttributedTextField = AttributedTextField(context).apply {
        autosizeToTextHeight = true
        textFormat = smallBold
        unsubscribe("playablelabel", ModuleId.QuickDepositModule)
    }
    /**
     * Target height for the open animation; it stays 0 until the first content layout records the
     * measured height, and animateClose updates it.
     */
    private var openHeight: Float = 0f

    companion object {

        /**
         * The config value is split on the ¬ character; an entry with a colon matches when any
         * comma-separated item after the first colon equals countryStateCode, and an entry without
         * one must equal countryCode. For example "X:A,B" is true for countryStateCode "B", and
         * anything before the colon is ignored. With no session or no value the result is false.
         */
        private fun isPlayableBalanceShown(): Boolean {
            return GlobalState.session?.getValue(ConfigKey.ShowPlayableBalance)?.let { str ->
                str.parseDelimitedString().any { item ->
                    item.split(":").let { parts ->
                        if (parts.size > 1) {
                            parts[1].split(",").any { it == GlobalState.user.countryStateCode }
                        } else {
                            item == GlobalState.user.countryCode
                        }
                    }
                }
            } ?: false
        }
        /**
         * Empty pieces are dropped, so doubled or trailing separators add no entries.
         */
        private fun String.parseDelimitedString(): List<String> = split("\u00ac").filter { it.isNotEmpty() }

        /**
         * Styles are shared by all instances and built on first use; within this class only
         * smallBold is read, by playableLabel.
         */
        val heading: TextStyle by lazy {
            TextStyle(
                FontCache.DefaultBold(11f),
                ThemePresets.PresetWhite25,
                Gravity.center
            )
        }

        val subheading: TextStyle by lazy {
            TextStyle(
                FontCache.DefaultBold(14f),
                ThemePresets.PresetWhite25,
                Gravity.center
            )
        }

        val large: TextStyle by lazy {
            TextStyle(
                FontCache.DefaultBold(22f),
                ThemePresets.PresetWhite25,
                Gravity.natural
            )
        }

        val default: TextStyle by lazy {
            TextStyle(
                FontCache.Default(11f),
                ThemePresets.PresetWhite25,
                Gravity.natural
            )
        }

        val label: TextStyle by lazy {
            TextStyle(
                FontCache.DefaultBold(15f),
                ThemePresets.PresetWhite25,
                Gravity.natural
            )
        }

        val smallBold: TextStyle by lazy {
            TextStyle(
                FontCache.DefaultBold(11f),
                ThemePresets.PresetWhite25,
                Gravity.center
            )
        }

        val caption: TextStyle by lazy {
            TextStyle(
                FontCache.Default(11f),
                ThemePresets.PresetSienna1,
                Gravity.natural
            )
        }
    }

    /**
     * The string is not used; the win/loss view only takes the balance view's current height.
     */
    override fun setBalance(balance: String) {
        winLossInfo.setHeight(balanceView.height)
    }

    private fun relayoutContent() {
        contentPanel.onInvalidated()
    }

    override fun onVisibilityChanged(isShowing: Boolean) {
        if (isShowing) {
            animateOpen()
        } else {
            animateClose()
        }
    }

    /**
     * Collapses the win/loss view to zero height.
     */
    override fun onBalanceRefreshed() {
        winLossInfo.setHeight(0f)
    }

    /**
     * Over 0.2 s, grows the content from 0 to openHeight and fades content and overlay in; once
     * the fade ends, the content is laid out again at its final size.
     */
    private fun animateOpen() {
        AnimationGroup(
            seconds = 0.2f,
            list = arrayOf(
                createTween(
                    { height: Float ->
                        setOpenHeight(height)
                    },
                    { 0f },
                    { openHeight }
                ),
                createTween(
                    { alpha: Float ->
                        contentPanel.setAlpha(alpha)
                        overlay.setAlpha(alpha)
                    },
                    { 0f },
                    { 1f }
                ).onComplete { relayoutContent() }
            )
        )

    }

    /**
     * Invalidating this panel as well lets the outer vertical stack reposition around the changing
     * content height.
     */
    private fun setOpenHeight(height: Float) {
        contentPanel.setHeight(height)
        onInvalidated()
    }

    /**
     * Stores the height before shrinking so the next animateOpen returns to the same size.
     */
    private fun animateClose() {
        openHeight = contentPanel.height // Save the current height
        AnimationGroup(
            seconds = 0.2f,
            list = arrayOf(
                createTween(
                    { height: Float ->
                        contentPanel.setHeight(height)
                        // Invalidating the parent on each frame keeps the outer stack's layout in
                        // step with the shrinking content.
                        onInvalidated()
                    },
                    { contentPanel.height },
                    { 0f },
                ),
                createTween(
                    { alpha: Float ->
                        contentPanel.setAlpha(alpha)
                        overlay.setAlpha(alpha)
                    },
                    { 1f },
                    { 0f }
                )
            )
        )
    }

    /**
     * Builds the view tree on first attach; the visibility, balance and playable-balance state
     * read here is not read again later.
     */
    override fun onFirstAttach() {
        layout = verticalStack(
            topMargin = 22f,
            verticalMargin = 15f,
            bottomMargin = 10f
        )
        headerPanel.layout = horizontalFill()
        contentPanel.layout = verticalStack(
            verticalMargin = 10f,
            bottomMargin = 16f,
        )
        leftPanel.layout = verticalStack(
            verticalGap = 15f
        )
        balancePanel.layout = verticalStack(
            verticalGap = 30f
        )

        headerPanel.setPercentWidth(1f)
        contentPanel.setPercentWidth(1f)
        balancePanel.setPercentWidth(1f)
        leftPanel.setPercentWidth(1f)
        playableLabel.setPercentWidth(1f)
        // The delegate and active state are handed over at this point, so both fields need their
        // values before attach.
        depositButton.depositButtonDelegate = this
        depositButton.delegate = delegate
        depositButton.active = defaultActive

        addChild(headerPanel)

        // From this point, visibility changes can start the open and close animations.
        BalancePreferences.addDelegate(this)
        addChild(contentPanel)

        headerPanel.addChild(overlay)
        headerPanel.addChild(winLossLabel)
        headerPanel.addChild(depositButton)

        balancePanel.addChild(balanceView)
        // When enabled, the win/loss view starts at zero height, and refresh runs only after both
        // delegates are registered, so its result reaches them.
        if(WinLossManager.instance().isEnabled()) {
            winLossInfo.setHeight(0f)
            balancePanel.addChild(winLossInfo)
            WinLossManager.instance().addDelegate(winLossInfo)
            WinLossManager.instance().addDelegate(this)
            WinLossManager.instance().refresh()
        }
        contentPanel.addChild(balancePanel)
        contentPanel.addChild(leftPanel)
        // Evaluated once, and the same value goes to the content postLayout hook below.
        val showPlayableBalance = isPlayableBalanceShown()
        if (showPlayableBalance) {
            // The label goes on the outer panel, not the content panel, so the collapse animation
            // neither resizes nor fades it.
            addChild(playableLabel)
            contentPanel.addChild(playableBalanceView)
        }
        // This hook is never cleared, so the buttons are repositioned after every header layout;
        // the other hooks clear themselves after one run.
        headerPanel.postLayout = { positionButtons() }

        contentPanel.postLayout = { applyBalanceVisibility(showPlayableBalance) }

        // Set a postLayout function for the balance panel
        balancePanel.postLayout = { sizeToHalfWidthOf(balancePanel) }

        leftPanel.postLayout = { resizeHalfWidth(leftPanel) }
    }
    /**
     * Right-aligns the deposit button and places the withdraw link 15 units to its left; with a
     * header width of 300, a button width of 100 and a link width of 80, the button's x is 200 and
     * the link's x is 105.
     */
    private fun positionButtons() {
        depositButton.x = headerPanel.width - depositButton.width
        winLossLabel.x = depositButton.x - (winLossLabel.width + 15)
    }

    /**
     * Records the content's laid-out height as openHeight before any collapse, so a later open can
     * restore it; the playable view gets a third of the content width.
     */
    private fun applyBalanceVisibility(showPlayableBalance: Boolean) {
        openHeight = contentPanel.height
        if (showPlayableBalance) {
            playableBalanceView.setWidth((contentPanel.width / 3f))
        }
        // Cached preferences first, then the stored JSON, else a fresh instance
        val key = BalancePreferences::class.qualifiedName
        // qualifiedName is null only for local or anonymous classes; in that case a fresh instance
        // is used and nothing is cached.
        val balancePreferences: BalancePreferences = if (key == null) {
            BalancePreferences::class.constructors.first().call()
        } else {
            UserPreferences.additionalPrefs[key] as BalancePreferences? ?: run {
                val string = UserPreferences.userPreferences?.getString(key, null)
                val loaded: BalancePreferences = if (string != null) {
                    // JSON that fails to parse falls back to a new instance, which is cached like
                    // a parsed one.
                    try {
                        JsonUtil.fromStringWithType<BalancePreferences>(string, object : TypeToken<BalancePreferences>() {}.type)
                    } catch (e: Exception) {
                        BalancePreferences::class.constructors.first().call()
                    }
                } else {
                    BalancePreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[key] = loaded
                loaded
            }
        }
        // Collapses at once without animation for users who have it disabled; openHeight already
        // holds the full height for a later open.
        if(!balancePreferences.isEnabledForCurrentUser()) {
            contentPanel.setHeight(0f)
            contentPanel.setAlpha(0f)
            overlay.setAlpha(0f)
        }
        // Clearing the hook makes this run only on the first content layout.
        contentPanel.postLayout = null
    }

    /**
     * Sets the view to half the content width (content 320 gives 160) and then removes its own
     * hook so this runs once.
     */
    private fun sizeToHalfWidthOf(lv: LayoutView) {
        lv.setWidth(contentPanel.width / 2f)
        lv.postLayout = null
    }

    /**
     * Same one-shot half-width sizing as sizeToHalfWidthOf, for the bonus expiry view.
     */
    private fun resizeHalfWidth(view: BonusExpiryView) {
        view.setWidth(contentPanel.width / 2f)
        view.postLayout = null
    }

    /**
     * Index 1 puts the link back between the overlay and the deposit button, and the pending
     * layout makes positionButtons run again.
     */
    override fun onDepositStopped() {
        headerPanel.insertChild(winLossLabel, 1)
        markLayoutPending()
    }

    /**
     * Only removes the link; the header is not re-laid out here.
     */
    override fun onDepositStarted() {
        headerPanel.removeSubview(winLossLabel)
    }

    /**
     * Fills the whole panel area with the background color.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetRose0)
    }

    /**
     * Forwards to the button; activateDepositButton and deactivateDepositButton take effect only
     * after onFirstAttach.
     */
    fun activateDepositButton() {
        depositButton.activate()
    }
    fun deactivateDepositButton() {
        depositButton.deactivate()
    }
}
