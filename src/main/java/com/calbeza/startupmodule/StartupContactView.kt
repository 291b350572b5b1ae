/*
 * Builds a full-screen contact page that shows a logo, a drawn icon, a message, an email row and a
 * call row, where tapping a row opens the mail or phone app. onFirstAttach sets the app locale
 * from the user's language and registers a screen observer that sizes the view and places the logo
 * below the top inset. It then creates the children, picking smaller or larger text styles from
 * the current width. onChildrenUpdate sets widths and positions on each layout pass, and
 * onDetachedFromWindow removes the observer that onFirstAttach added.
 */
package com.calbeza.startupmodule

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.theme.ThemePresets
import com.calbeza.feature.startup.R
import com.calbeza.feature.startup.ResourceIds
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.ui.verticalStack
import java.util.Locale

class StartupContactView(context: Context) : ComponentView(context) {

    companion object {
        /**
         * Each style is built only when its getter is first read, and the companion shares it
         * across all instances.
         */
        private val titleStyle = lazy { createTitleStyle() }
        private val captionStyle = lazy { createCaptionStyle() }
        private val headingStyle = lazy { createHeadingStyle() }
        private val smallStyle = lazy { createSmallStyle() }
        private val subheadingStyle = lazy { createSubheadingStyle() }
        private val bodyStyle = lazy { createBodyStyle() }
        private val largeLinkStyle = lazy { createLargeLinkStyle() }
        private val linkStyle = lazy { createLinkStyle() }

        val heading: TextStyle get() = headingStyle.value
        val small: TextStyle get() = smallStyle.value
        val subheading: TextStyle get() = subheadingStyle.value
        val body: TextStyle get() = bodyStyle.value
        val title: TextStyle get() = titleStyle.value
        val caption: TextStyle get() = captionStyle.value
        val largeLink: TextStyle get() = largeLinkStyle.value
        val link: TextStyle get() = linkStyle.value

        private fun createHeadingStyle(): TextStyle =
            TextStyle(FontCache.getSized(18f), ThemePresets.PresetWhite, Gravity.center, LineBreakMode.byWordWrapping)

        private fun createBodyStyle(): TextStyle =
            TextStyle(FontCache.getSized(13f), ThemePresets.PresetGrass1, Gravity.center, LineBreakMode.byWordWrapping)

        private fun createSubheadingStyle(): TextStyle =
            TextStyle(FontCache.getSized(18f), ThemePresets.PresetGrass1, Gravity.center, LineBreakMode.byWordWrapping)

        private fun createCaptionStyle(): TextStyle =
            TextStyle(FontCache.getSized(13f), ThemePresets.PresetWhite, Gravity.center, LineBreakMode.byWordWrapping, 5f)

        private fun createTitleStyle(): TextStyle =
            TextStyle(FontCache.getSized(20f), ThemePresets.PresetWhite, Gravity.center, LineBreakMode.byWordWrapping, 10f)

        /**
         * The two link styles pass no line-break mode, unlike the wrapping text styles above.
         */
        private fun createLinkStyle(): TextStyle =
            TextStyle(FontCache.getSized(13f), ThemePresets.PresetRed1, Gravity.center)

        private fun createLargeLinkStyle(): TextStyle =
            TextStyle(FontCache.getSized(18f), ThemePresets.PresetRed1, Gravity.center)

        private fun createSmallStyle(): TextStyle =
            TextStyle(FontCache.getSized(13f), ThemePresets.PresetWhite, Gravity.center, LineBreakMode.byWordWrapping)
    }

    /**
     * The children are created on first use, which happens in onFirstAttach before
     * onChildrenUpdate positions them.
     */
    private val logo by lazy { BitmapImageView(context) }
    private val icon by lazy { IconView(context) }
    private val message by lazy { SingleLineTextView(context) }
    private val emailServicesButton by lazy { ComponentView(context) }
    private val emailServicesText by lazy { SingleLineTextView(context) }
    private val callServicesButton by lazy { LayoutView(context) }
    private val callServices: SingleLineTextView by lazy { SingleLineTextView(context) }
    private val localText = LocalText(context)

    class IconView(context: Context) : ComponentView(context) {
        val circle = CircleView(context)
        // These are the end points of the stroke drawn across the icon, in the icon's own
        // coordinates for its fixed 110 by 110 size.
        val points = arrayOf(Point2(42f, 69f), Point2(67.5f, 43.5f))

        override fun onFirstAttach() {
            markTransparent()
            width = 110f
            height = 110f
            addChild(circle)
        }

        override fun onChildrenUpdate() {
            // This centres the 40 by 40 circle. With a width of 110, x is 55 - 20 = 35.
            circle.x = width / 2f - 20f
            circle.y = height / 2f - 20f
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawOval(rect, ThemePresets.PresetDarkNavy0)
            graphics.drawStrokeLine(ThemePresets.PresetPurple0, 4.5f, points[0], points[1])
        }

        class CircleView(context: Context) : ComponentView(context) {
            override fun onFirstAttach() {
                width = 40f
                height = 40f
            }

            override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                graphics.drawBorderedCircle(rect, ThemePresets.PresetBrown1, ThemePresets.PresetPurple0, 4.5f)
            }
        }
    }

    private fun setWidthMax500(view: ComponentView) {
        // This caps the width at 500 and otherwise leaves 20 on each side of the parent. A parent
        // width of 360 gives 320, and 800 gives 500. With no superview the result is -40.
        view.width = minOf(500f, (view.superview?.width ?: 0f) - 40f)
    }

    override fun onFirstAttach() {
        val config = context.resources.configuration
        // If the user's languageId has no entry in the map, the locale falls back to "en".
        val locale = localText.languageMap[GlobalState.user.languageId] ?: "en"
        config.setLocale(Locale(locale))
        // This updates the resources of this context to the new locale before the string resources
        // below are read.
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)

        // The callback keeps the view at the reported screen size and the logo 50 below the top
        // inset. The observer must be removed in onDetachedFromWindow.
        UiState.registerObserver(this) {
            width = it.width
            height = it.height
            logo.y = it.insetTop + 50f
        }

        logo.name = "startupmodule/logo_white.png"
        logo.resize(25f, 118f)
        addChild(logo)
        addChild(icon)

        // Narrow screens get the smaller text formats
        val breakpoint = width < 375f

        message.apply {
            textFormat = if (breakpoint) caption else title
            autosizeToTextHeight = true
            text = localText.getStringResource(R.string.contact_message)
        }
        addChild(message)

        emailServicesText.apply {
            textFormat = if (breakpoint) small else heading
            autosizeToTextHeight = true
            text = localText.getStringResource(R.string.email_services)
        }

        emailServicesButton.apply {
            // The button height is fixed at 50 so that onChildrenUpdate can centre the text inside
            // it vertically.
            height = 50f
            addChild(emailServicesText)
        }
        addChild(emailServicesButton)
        emailServicesButton.tapHandler = { onEmailTapped(it) }

        callServices.apply {
            autosizeToTextHeight = true
            percentWidth = ScreenMetrics.fullWidth()
            textFormat = if (breakpoint) body else subheading
            text = localText.getStringResource(R.string.call_services)
        }

        // The number view is held only as a local, so onChildrenUpdate never positions it. It is
        // placed by the vertical stack of callServicesButton, under callServices.
        val callNumber = AutosizeTextView(context).apply {
            paddingTop = 4f
            text = GeolocationService.instance.phoneNumberWithDefault
            percentWidth = ScreenMetrics.fullWidth()
            textFormat = if (breakpoint) link else largeLink
            autosizeToTextHeight = true
        }

        callServicesButton.apply {
            // After the stack lays out, the closure copies a width onto emailServicesButton so
            // that the two rows can line up.
            layout = verticalStack().withAfterOnce {
                emailServicesButton.width = width
            }

            addChild(callServices)
            addChild(callNumber)
            tapHandler = { onCallTapped(it) }
        }
        addChild(callServicesButton)
    }

    private fun onEmailTapped(tap: Tap) {
        // The support address from GeolocationService becomes a mailto URI. The mail app, if any,
        // handles it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:${GeolocationService.instance.supportEmail}"))
        context.startActivity(intent)
    }

    private fun onCallTapped(tap: Tap) {
        // Spaces are removed before building the tel URI, so "12 34 56" becomes "123456". The
        // number shown on screen keeps its spaces.
        val phoneNumber = GeolocationService.instance.phoneNumberWithDefault.replace(" ", "")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("tel://$phoneNumber"))
        context.startActivity(intent)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetOrchid0)
    }

    override fun onDetachedFromWindow() {
        // This removes the observer registered in onFirstAttach, so the callback stops touching
        // this view after it leaves the window.
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    override fun onChildrenUpdate() {
        // Widths are set before any centring below, because centerHorizontally depends on each
        // child's width. emailServicesText takes its width from its parent button, not from this
        // view.
        setWidthMax500(message)
        setWidthMax500(emailServicesText)
        setWidthMax500(emailServicesButton)
        setWidthMax500(callServicesButton)

        alignment.centerHorizontally(this, logo)

        // The icon's bottom edge sits 50 above the vertical centre. With a height of 800 and the
        // icon's 110, y = 400 - 50 - 110 = 240.
        icon.y = height / 2f - 50f - icon.height
        alignment.centerHorizontally(this, icon)

        // The message starts just below the centre, so the icon sits above the midline and the
        // text below it.
        message.y = height / 2f + 2f
        alignment.centerHorizontally(this, message)

        // The email row follows 20 below the message's bottom, so it moves whenever the message's
        // autosized height changes.
        emailServicesButton.y = message.y + message.height + 20f

        alignment.centerHorizontally(this, emailServicesButton)

        // This centres the text vertically in the 50-high button. A text height of 22 gives (50 -
        // 22) / 2 = 14.
        emailServicesText.y = (emailServicesButton.height - emailServicesText.height) / 2f
        alignment.centerHorizontally(emailServicesButton, emailServicesText)

        // The call row is pinned 50 above the bottom edge and does not depend on the email row's
        // position.
        callServicesButton.y = height - callServicesButton.height - 50f
        alignment.centerHorizontally(this, callServicesButton)
    }
}
