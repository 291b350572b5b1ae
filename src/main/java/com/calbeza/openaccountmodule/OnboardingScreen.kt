package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.activitylimitmodule.customerId
import com.calbeza.atozmenumodule.drawBackground
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemLabel2
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.verticalLayout
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.startupmodule.StartupPreferences
import com.google.gson.reflect.TypeToken
import links.LinkManager
import links.LinkType
import logging.LogLevel

/**
 * Shows onboarding content read from the stem. A spinner covers the screen until both image
 * handlers have run.
 */
class OnboardingScreen(context: Context): ComponentView(context) {

    //region Variables
    private var stem: TopicStem? = null
    private var spinner: SpinHostView? = null

    private var bottomMargin = 0f

    private var firstImage: BitmapImageView? = null
    private var secondImage: BitmapImageView? = null

    private var contentContainer: LayoutView? = null
    //endregion

    //region Private Functions
    private fun onContinueTapped() {
        // Preferences are updated before either the popup or the open-account link is used, so
        // both paths see the flags already set.
        savePreferences()

        bringToAttention()

        // A popup is used only when the config is supported and an OpenAccountView2 instance
        // exists. Every other case falls back to opening the link.
        if (GlobalState.config().isSupported()) {
            OpenAccountView2.instance?.let {
                PopupManager.addPopupWithDarkwash(it, transition = PopupManager.defaultTransition)
            } ?: run { confirmAccountOpen() }
        } else {
            confirmAccountOpen()
        }
    }

    private fun confirmAccountOpen() {
        // The link is looked up when the 0.3 second delay ends, not at tap time.
        after(0.3f) {
            val url = LinkManager.instance.getLink(LinkType.OPENACCOUNT)
            // With no link there is no navigation, only an error log.
            if (url.isEmpty()) {
                GlobalState.logger().log("Open Account link in OnboardingScreen failed to get URL", LogLevel.ERROR)
            } else {
                // The parameter is joined with "&", so the link is expected to already carry a
                // query string.
                AppNavigationManager.instance.navigate(url + "&pd=%23%2FOA%2F")
            }
        }
    }

    private fun onCancelTapped() {
        savePreferences()
        bringToAttention()
    }

    /**
     * Each preference object is resolved from the cache, then stored JSON, then defaults, and the
     * result is cached. Only these in-memory objects are changed here; nothing is written back to
     * storage.
     */
    private fun savePreferences() {
        // Each preference object comes from the memory cache, else from the stored JSON, else a new default instance
        val openAccountKey = OpenAccountPreferences::class.simpleName
        // With no class name there is no cache key, so the default instance is used once and not
        // cached.
        val openAccountPreferences = if (openAccountKey == null) {
            // call() passes no arguments, so the first constructor must take none or this throws.
            OpenAccountPreferences::class.constructors.first().call()
        } else {
            UserPreferences.additionalPrefs[openAccountKey] as OpenAccountPreferences? ?: run {
                val jsonString = UserPreferences.userPreferences?.getString(openAccountKey, null)

                val value = if (jsonString != null) {
                    try {
                        val type = object : TypeToken<OpenAccountPreferences>() {}.type
                        JsonUtil.instance.fromStringWithType<OpenAccountPreferences>(jsonString, type)
                    } catch (e: Exception) {
                        OpenAccountPreferences::class.constructors.first().call()
                    }
                } else {
                    OpenAccountPreferences::class.constructors.first().call()
                }

                UserPreferences.additionalPrefs[openAccountKey] = value
                value
            }
        }
        openAccountPreferences.universalReminder = true

        val startupKey = StartupPreferences::class.simpleName
        val startupPrefs = if (startupKey == null) {
            StartupPreferences::class.constructors.first().call()
        } else {
            UserPreferences.additionalPrefs[startupKey] as StartupPreferences? ?: run {
                val stored = UserPreferences.userPreferences?.getString(startupKey, null)

                val obj = if (stored != null) {
                    try {
                        val type = object : TypeToken<StartupPreferences>() {}.type
                        JsonUtil.instance.fromStringWithType<StartupPreferences>(stored, type)
                    } catch (e: Exception) {
                        StartupPreferences::class.constructors.first().call()
                    }
                } else {
                    StartupPreferences::class.constructors.first().call()
                }

                UserPreferences.additionalPrefs[startupKey] = obj
                obj
            }
        }
        startupPrefs.showDisclaimer = true
    }

    /**
     * Fades alpha from 1 to 0 over 0.4 seconds, then clears the spinner. With no spinner, nothing
     * runs, including completion.
     */
    private fun dismissSpinner(completion: () -> Unit = {}) {
        spinner?.let { spinner ->
            tween({ alpha -> spinner.alpha = alpha }, 1f, 0f, 0.4f).onComplete {
                spinner.removeAllChildren()
                spinner.bringToAttention()
                // Clearing the field makes later calls do nothing.
                this.spinner = null
                completion()
            }
        }
    }
    //endregion

    //region Public Functions
    fun loadContent() {
        stem?.run {
            contentContainer = LayoutView(context).also { container ->
                container.layout = verticalLayout()
                container.setPercentWidth(ScreenMetrics.fullWidth)
                // Keeps the content pinned to the bottom, above the bottom inset
                container.postLayout = {
                    container.y = this@OnboardingScreen.worldHeight - container.worldHeight - bottomMargin
                }
                addChildAtIndex(container, 0)
            }

            val body1 = StemLabel2(context)
            body1.setStem(this)
            body1.setTextFormat(TextStyles.heavyLargeStyle)
            body1.setAutosizeToTextHeight(true)
            body1.setPercentWidth(ScreenMetrics.fullWidth)
            body1.setStemAttributeName(ComponentRegistry.Fields.HEADER)
            contentContainer?.addChild(body1)


            val body2 = StemLabel2(context)
            body2.setStem(this)
            body2.setTextFormat(TextStyles.boldSmallStyle)
            body2.setAutosizeToTextHeight(true)
            body2.setPercentWidth(ScreenMetrics.fullWidth)
            body2.setStemAttributeName(ComponentRegistry.Fields.IS_GDPR)
            contentContainer?.addChild(body2)

            val continueButton = StemBorderView(context)
            continueButton.setStem(this)
            continueButton.setPercentWidth(ScreenMetrics.fullWidth)
            continueButton.setTextFormat(TextStyles.heavyLargeAltStyle)
            continueButton.setColor(ThemePresets.PresetMoss2)
            continueButton.setStemAttributeName(ComponentRegistry.Fields.MIN_PASSWORD_LENGTH)
            continueButton.setTapHandler {
                onContinueTapped()
            }
            contentContainer?.addChild(continueButton)

            val cancelButton = StemBorderView(context)
            cancelButton.setStem(this)
            cancelButton.setPercentWidth(ScreenMetrics.fullWidth)
            cancelButton.setTextFormat(TextStyles.boldSmallAltStyle)
            cancelButton.setTapHandler {
                onCancelTapped()
            }
            cancelButton.setStemAttributeName(ComponentRegistry.Fields.LOCALE)
            contentContainer?.addChild(cancelButton)

            // Each flag is set even when its image is null. The dismiss check runs only in a
            // handler that received an image, once both flags are true.
            var image1Loaded = false
            var image2Loaded = false

            // The customer id is the prefix, and the scale placeholder becomes "3", so
            // "a_<contentscalefactor>x.png" becomes "a_3x.png". A missing field leaves only the
            // prefix.
            BitmapImageView.fromUrl(context, "${GlobalState.customerId()}${data.get(ComponentRegistry.Fields.MENU_IMAGE)?.replace("<contentscalefactor>", "3") ?: ""}", handler = { image ->
                if (!image1Loaded) image1Loaded = true
                image?.let {
                    firstImage = it

                    firstImage?.apply {
                        // Kept out of the vertical layout; size and position come from the measure
                        // registry instead.
                        includeInLayout = false
                        worldHeight = getNaturalHeight()
                        worldWidth = getNaturalWidth()
                        // Arguments are height then width. The first image is resized to the whole
                        // screen.
                        resize(this@OnboardingScreen.worldHeight, this@OnboardingScreen.worldWidth)
                        this@OnboardingScreen.addChildAtIndex(this, 0)
                        measureRegistry.addHorizontal(this@OnboardingScreen, this)
                        measureRegistry.addVertical(this@OnboardingScreen, this)
                    }

                    if(image1Loaded && image2Loaded) {
                        dismissSpinner()
                    }
                }

            })

            BitmapImageView.fromUrl(context, "${hostWithScheme(GlobalState.config().host)}${data.get(ComponentRegistry.Fields.SECOND_IMAGE)?.replace("<contentscalefactor>", "3") ?: ""}", handler = { image ->

                if (!image2Loaded) image2Loaded = true
                image?.let {
                secondImage = it

                secondImage?.let {
                    it.includeInLayout = false
                    // The natural size is divided by scale2, so 900 with scale2 3 gives 300.
                    it.worldHeight = it.getNaturalHeight() / scale2
                    it.worldWidth  = it.getNaturalWidth() / scale2
                    it.resize(it.worldHeight, it.worldWidth)
                    addChildAtIndex(it, 1)
                    measureRegistry.addHorizontal(this@OnboardingScreen, it)
                    measureRegistry.addVertical(this@OnboardingScreen, it)
                }

                if(image1Loaded && image2Loaded) {
                    dismissSpinner()
                }
            }
            })

            requestChildUpdate()

        } ?: run {
            bringToAttention()
        }
    }

    override fun onFirstAttach() {
        spinner = SpinHostView(context).also { spin ->
            addChild(spin)
        }

        val logoHeader = LogoHeader(context)
        addChild(logoHeader)

        // Keeps the screen size and bottom inset current; bottomMargin feeds the container's
        // postLayout.
        UiState.observe(this) { size ->
            worldHeight = size.height
            worldWidth = size.width
            logoHeader.worldWidth = worldWidth
            bottomMargin = size.insetBottom
        }
    }

    /**
     * Re-applies the width and bottom pinning after child updates. Images are registered again
     * only once both exist.
     */
    override fun onChildrenUpdate() {
        contentContainer?.let { container->
            container.run {
                worldWidth = this@OnboardingScreen.worldWidth
                postLayout?.invoke()
            }
        }

        firstImage?.let { first ->
            secondImage?.let { second ->
                measureRegistry.addHorizontal(this, first)
                measureRegistry.addVertical(this, first)
                measureRegistry.addHorizontal(this, second)
                measureRegistry.addVertical(this, second)
            }
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
    }

    /**
     * With a spinner, dismissal waits for its next spin handler, then the fade, before
     * bringToAttention. Without one, it happens at once.
     */
    fun dismiss() {
        spinner?.let { spinner ->
            spinner.postNextSpinHandler = {
                dismissSpinner {
                    bringToAttention()
                }
            }
        }?: bringToAttention()
    }

    fun getStem() = stem
    fun setStem(stem: TopicStem?) {
        this.stem = stem
    }
    //endregion
}
