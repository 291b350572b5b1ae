/*
 * Shows a full-screen dark onboarding page. On first attach it adds a spinner and a logo header,
 * and it follows screen size and bottom inset through UiState. loadContent then builds a
 * bottom-pinned stack of two labels and two buttons from the stem, and loads two centered images
 * by URL; the spinner fades out once both images have arrived. A stem must be set with setStem
 * before loadContent, otherwise the screen removes itself. Both buttons enable the cached
 * open-account and startup preference objects and then remove the screen. Continue goes on to show
 * the OpenAccountView2 popup or to navigate to the open-account link.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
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
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.startupmodule.StartupPreferences
import com.google.gson.reflect.TypeToken
import app.cardconfig.WebLinkId
import app.cardconfig.CardConfigLoader
import logging.LogLevel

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
        // The screen is removed before the popup or the delayed navigation, so neither appears
        // over the onboarding page.
        savePreferences()

        removeFromParent()

        // If preferences are supported but OpenAccountView2 has no instance, the elvis run falls
        // back to the same navigation used when they are unsupported.
        if (UserPreferences.isSupported) {
            OpenAccountView2.instance?.let {
                PopupManager.addPopupWithDarkwash(it)
            } ?: run { confirmAccountOpen() }
        } else {
            confirmAccountOpen()
        }
    }

    private fun confirmAccountOpen() {
        // Navigation runs 0.3 seconds later; an empty configured URL only logs an error, and the
        // user stays on the now-uncovered screen.
        after(0.3f) {
            val url = CardConfigLoader.getInstance().getUrlById(WebLinkId.OPENACCOUNT)
            if (url.isEmpty()) {
                GlobalState.logger.log("Open Account link in OnboardingScreen failed to get URL", LogLevel.ERROR)
            } else {
                // The percent-encoded pd parameter is joined with '&', so the configured URL is
                // expected to carry a query string already.
                AppNavigationManager.navigateTo(url + "&pd=%23%2FOA%2F")
            }
        }
    }

    /**
     * Cancel enables both preference objects just as continue does; it only skips the popup and
     * the navigation.
     */
    private fun onCancelTapped() {
        savePreferences()
        removeFromParent()
    }

    private fun savePreferences() {
        // Each preference object comes from the memory cache, else from the stored JSON, else a new default instance
        val openAccountKey = OpenAccountPreferences::class.simpleName
        // simpleName is null only for anonymous or local classes. In that case a default built
        // from the first constructor, called with no arguments, is enabled but not cached.
        val openAccountPreferences = if (openAccountKey == null) {
            OpenAccountPreferences::class.constructors.first().call()
        } else {
            UserPreferences.additionalPrefs[openAccountKey] as OpenAccountPreferences? ?: run {
                val jsonString = UserPreferences.userPreferences?.getString(openAccountKey, null)

                val value = if (jsonString != null) {
                    // JSON that fails to parse gives a fresh default instead of an exception, and
                    // that default becomes the cached entry.
                    try {
                        val type = object : TypeToken<OpenAccountPreferences>() {}.type
                        JsonUtil.fromStringWithType<OpenAccountPreferences>(jsonString, type)
                    } catch (e: Exception) {
                        OpenAccountPreferences::class.constructors.first().call()
                    }
                } else {
                    OpenAccountPreferences::class.constructors.first().call()
                }

                // The object is cached under its class name, so later lookups return this same
                // instance that is about to be enabled.
                UserPreferences.additionalPrefs[openAccountKey] = value
                value
            }
        }
        openAccountPreferences.enabled = true

        // This repeats the lookup above for StartupPreferences, under its own class-name key.
        val startupKey = StartupPreferences::class.simpleName
        val startupPrefs = if (startupKey == null) {
            StartupPreferences::class.constructors.first().call()
        } else {
            UserPreferences.additionalPrefs[startupKey] as StartupPreferences? ?: run {
                val stored = UserPreferences.userPreferences?.getString(startupKey, null)

                val obj = if (stored != null) {
                    try {
                        val type = object : TypeToken<StartupPreferences>() {}.type
                        JsonUtil.fromStringWithType<StartupPreferences>(stored, type)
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
        startupPrefs.enabled = true
    }

    /**
     * Fades the spinner's alpha from 1 to 0 over 0.4 seconds, then empties it, detaches it and
     * clears the field. With no spinner nothing runs, and completion is not called either.
     */
    private fun dismissSpinner(completion: () -> Unit = {}) {
        spinner?.let { spinner ->
            tween({ alpha -> spinner.alpha = alpha }, 1f, 0f, 0.4f).onComplete {
                spinner.removeAllViews()
                spinner.removeFromParent()
                this.spinner = null
                completion()
            }
        }
    }
    //endregion

    //region Public Functions
    fun loadContent() {
        // Without a stem, the elvis branch removes the screen instead of leaving a blank page.
        stem?.run {
            contentContainer = LayoutView(context).also { container ->
                container.layout = verticalStack()
                container.setPercentWidth(ScreenMetrics.fullWidth)
                // Keeps the content pinned to the bottom, above the bottom inset
                container.postLayout = {
                    container.y = this@OnboardingScreen.height - container.height - bottomMargin
                }
                insertChild(container, 0)
            }

            // Each label and button shows the stem field named by its stemAttributeName.
            val body1 = StemLabel2(context)
            body1.stem = this
            body1.textFormat = TextStyles.getHeavyLargeStyle()
            body1.autosizeToTextHeight = true
            body1.setPercentWidth(ScreenMetrics.fullWidth)
            body1.stemAttributeName = ComponentRegistry.Fields.HEADER
            contentContainer?.addChild(body1)


            val body2 = StemLabel2(context)
            body2.stem = this
            body2.textFormat = TextStyles.getBoldSmallStyle()
            body2.autosizeToTextHeight = true
            body2.setPercentWidth(ScreenMetrics.fullWidth)
            body2.stemAttributeName = ComponentRegistry.Fields.IS_GDPR
            contentContainer?.addChild(body2)

            val continueButton = StemBorderView(context)
            continueButton.stem = this
            continueButton.setPercentWidth(ScreenMetrics.fullWidth)
            continueButton.textFormat = TextStyles.getHeavyLargeAltStyle()
            continueButton.color = ThemePresets.PresetMoss2
            continueButton.stemAttributeName = ComponentRegistry.Fields.MIN_PASSWORD_LENGTH
            continueButton.setTapHandler {
                onContinueTapped()
            }
            contentContainer?.addChild(continueButton)

            val cancelButton = StemBorderView(context)
            cancelButton.stem = this
            cancelButton.setPercentWidth(ScreenMetrics.fullWidth)
            cancelButton.textFormat = TextStyles.getBoldSmallAltStyle()
            cancelButton.setTapHandler {
                onCancelTapped()
            }
            cancelButton.stemAttributeName = ComponentRegistry.Fields.LOCALE
            contentContainer?.addChild(cancelButton)

            // Both image callbacks share these flags. A callback with a non-null image that finds
            // both flags set starts the spinner fade, so the fade waits for whichever image
            // arrives second.
            var image1Loaded = false
            var image2Loaded = false

            // The URL is the host with scheme, followed by the stem's image path with
            // "<contentscalefactor>" replaced by "3". For example,
            // "/img/<contentscalefactor>/a.png" becomes host + "/img/3/a.png", and a missing path
            // leaves just the host.
            BitmapImageView.fromUrl(context, "${GlobalState.config.domain.hostWithScheme()}${stemData.getString(ComponentRegistry.Fields.MENU_IMAGE)?.replace("<contentscalefactor>", "3") ?: ""}", closure = { image ->
                if (!image1Loaded) image1Loaded = true
                image?.let {
                    firstImage = it

                    firstImage?.apply {
                        includeInLayout = false
                        height = naturalHeight
                        width = naturalWidth
                        // The first image is kept out of the stack layout, inserted at index 0 and
                        // centered on the screen.
                        resize(this@OnboardingScreen.height, this@OnboardingScreen.width)
                        this@OnboardingScreen.insertChild(this, 0)
                        alignment.centerHorizontally(this@OnboardingScreen, this)
                        alignment.centerVertically(this@OnboardingScreen, this)
                    }

                    if(image1Loaded && image2Loaded) {
                        dismissSpinner()
                    }
                }

            })

            BitmapImageView.fromUrl(context, "${GlobalState.config.domain.hostWithScheme()}${stemData.getString(ComponentRegistry.Fields.SECOND_IMAGE)?.replace("<contentscalefactor>", "3") ?: ""}", closure = { image ->

                if (!image2Loaded) image2Loaded = true
                image?.let {
                secondImage = it

                secondImage?.let {
                    it.includeInLayout = false
                    // The second image is sized to its natural size divided by scale2, is also
                    // kept out of layout, and is inserted at index 1.
                    it.height = it.naturalHeight / scale2
                    it.width  = it.naturalWidth / scale2
                    it.resize(it.height, it.width)
                    insertChild(it, 1)
                    alignment.centerHorizontally(this@OnboardingScreen, it)
                    alignment.centerVertically(this@OnboardingScreen, it)
                }

                if(image1Loaded && image2Loaded) {
                    dismissSpinner()
                }
            }
            })

            // Requesting a child update makes onChildrenUpdate size the new container and run its
            // postLayout.
            requestChildUpdate()

        } ?: run {
            removeFromParent()
        }
    }

    override fun onFirstAttach() {
        spinner = SpinHostView(context).also { spin ->
            addChild(spin)
        }

        val logoHeader = LogoHeader(context)
        addChild(logoHeader)

        // The observer keeps the screen at the current size and records the bottom inset that the
        // container's postLayout reads.
        UiState.registerObserver(this) { size ->
            height = size.height
            width = size.width
            logoHeader.width = width
            bottomMargin = size.insetBottom
        }
    }

    override fun onChildrenUpdate() {
        contentContainer?.let { container->
            container.run {
                // Width is set before postLayout, so the container's height is current when its y
                // is computed. For example, height 800, container 300 and inset 34 give y = 466.
                width = this@OnboardingScreen.width
                postLayout?.invoke()
            }
        }

        // Images are re-centered only once both exist, since each callback already centers its own
        // image on arrival.
        firstImage?.let { first ->
            secondImage?.let { second ->
                alignment.centerHorizontally(this, first)
                alignment.centerVertically(this, first)
                alignment.centerHorizontally(this, second)
                alignment.centerVertically(this, second)
            }
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
    }

    fun dismiss() {
        // With a spinner present, the fade and the removal wait for its next spin cycle; without
        // one, the screen is removed at once, because dismissSpinner would not call its
        // completion.
        spinner?.let { spinner ->
            spinner.postNextSpinHandler = {
                dismissSpinner {
                    removeFromParent()
                }
            }
        }?: removeFromParent()
    }

    fun getStem() = stem
    fun setStem(stem: TopicStem?) {
        this.stem = stem
    }
    //endregion
}
