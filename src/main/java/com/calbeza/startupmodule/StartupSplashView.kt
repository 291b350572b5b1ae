package com.calbeza.startupmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.feature.startup.R
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.PathCommands
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import java.util.Locale

/**
 * Startup splash screen with logo and loading icon.
 *
 * Displays the logo at the top, an animated Wi-Fi icon above the centre and a label below it.
 */
class StartupSplashView(context: Context) : ComponentView(context) {

    private val logo = BitmapImageView(context)
    private val icon = SplashIconView(context)
    private val label = AutosizeTextView(context)
    private val localizer = LocalText(context)

    override fun onLayoutChildren() {
        // Once: every pass reset the logo's size and alpha, which re-queued this layout without end
        if (logo.name.isNotEmpty()) return
        logo.name = "startupmodule/logo_white.png"
        logo.setAlpha(0f)

        label.setAlpha(1f)

        label.autosizeToTextHeight = true

        label.text = localizer.getStringResource(R.string.loading_text)
    }

    override fun onFirstAttach() {

        // Apply the locale of the selected language, falling back to English
        val configuration = context.resources.configuration
        val localeMap = localizer.languageMap
        val userSelectedLanguage = GlobalState.user.languageId
        // A missing or unmapped language id falls back to "en".
        val localeString = localeMap[userSelectedLanguage] ?: "en"
        configuration.setLocale(Locale(localeString))
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)

        // Follow the screen size and use a smaller text style on narrow screens
        UiState.registerObserver(this) {
            setWidth(it.width)
            setHeight(it.height)
            logo.setY(it.insetTop + 50f)
            // Screens narrower than 360 get 13pt text with 5 spacing; all others get 20pt with 10.
            val textStyle = if (it.width < 360f) {
                TextStyle(FontCache.Default(13f), ThemePresets.PresetWhite, Gravity.center, lineSpacing = 5f)
            } else {
                TextStyle(FontCache.Default(20f), ThemePresets.PresetWhite, Gravity.center, lineSpacing = 10f)
            }
            label.textFormat = textStyle
        }

        addChild(logo)
        addChild(icon)
        addChild(label)

        // The logo starts at alpha 0 from onLayoutChildren and reaches 1 at 0.3s (0.1s delay plus
        // 0.2s).
        createTween(
            set = { v ->
                logo.setAlpha(v)
                label.getAlpha()
            },
            from = { 0f },
            to = { 1f },
            seconds = 0.2f,
            delay = 0.1f
        )
        // Starts the icon just as the logo fade ends.
        after(0.3f) {
            icon.startEntrance()
        }
    }

    override fun onChildrenUpdate() {

        // Leaves a 20 margin on each side, capped at 500: width 320 gives 280, width 600 gives
        // 500.
        label.setWidth( if ( (getWidth() - 40f) > 500f) 500f else getWidth() - 40f)
        logo.resize(25f, 118f)

        alignment.centerHorizontally(this, logo)

        // Puts the icon's bottom 50 above the vertical centre. For height 800 and icon 110: 400 -
        // 50 - 110 = 240. The label starts 2 below the centre, leaving a 52 gap.
        icon.setY(getHeight() / 2f - 50f - icon.getHeight())
        alignment.centerHorizontally(this, icon)

        label.setY((getHeight() / 2f) + 2f) // Below the icon
        alignment.centerHorizontally(this, label)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
    }

    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }

    /**
     * Circular icon holding a Wi-Fi signal that scales in and then drops the signal into place with a short bounce.
     */
    class SplashIconView(context: Context) : ComponentView(context) {

        private val signal = WifiSignalIcon(context)

        override fun onLayoutChildren() {
            // Keeps the icon hidden until startEntrance makes it visible.
            setAlpha(0f)
        }

        override fun onFirstAttach() {
            setWidth(110.0f)
            setHeight(110.0f)
            addChild(signal)
        }

        override fun onChildrenUpdate() {
            alignment.centerHorizontally(this, signal)
            alignment.centerVertically(this, signal)
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawOval(rect, ThemePresets.PresetSage1)
        }

        /**
         * Starts the entrance animation for the icon.
         *
         * The icon scales up, then the signal fades in, drops to its resting
         * position, bounces up slightly and settles back.
         */
        fun startEntrance() {
            // Start scaled to 0
            setScaleX(0f)
            // Scale is zeroed before alpha is raised, so the icon never shows at full size.
            setScaleY(0f)

            // Make the icon visible
            setAlpha(1f)

            // Calculate offsets
            val baseOffset = signal.getHeight() / 2f
            // Bounce height as a share of the icon height. With height 110: 10 / 110 * 100 ≈ 9.09.
            val rePosition = (10f / getHeight()) * 100f

            // Start the signal above the icon, hidden
            signal.setY(-baseOffset)
            // With signal height 39 the start y is -19.5, so the signal's upper half sits above
            // the icon.
            signal.setAlpha(0f)

            // Scale up
            createTween(
                set = { v ->
                    setScaleX(v)
                    setScaleY(v)
                },
                from = { 0f },
                to = { 1f },
                seconds = 0.3f,
                delay = 0.2f
            )

            //Move down and fade in
            after(0.5f) {

                //Fade in
                createTween(
                    set = { v -> signal.setAlpha(v) },
                    from = { 0f },
                    to = { 1f },
                    seconds = 0.2f,
                    ease = Easing.easeInFunction)

                //Jump down animation
                createTween(
                    set = { v -> signal.setY(v) },
                    from = { -baseOffset },
                    to = { 34f },
                    seconds = 0.1f,
                    ease = Easing.easeInFunction)

                //Bounce up
                createTween(
                    set = { v -> signal.setY(v) },
                    from = { 34f },
                    to = { 34f - rePosition },
                    seconds = 0.1f,
                    ease = Easing.easeInFunction,
                    delay = 0.1f
                )

                //Settle back into final position
                createTween(
                    set = { v -> signal.setY(v) },
                    from = { 34f - rePosition },
                    to = { 34f },
                    seconds = 0.1f,
                    ease = Easing.easeInFunction,
                    delay = 0.2f
                )

            }


        }

        /**
         * Wi-Fi signal arcs with a cross beneath them.
         */
        class WifiSignalIcon(context: Context) : ComponentView(context) {
            val path = PathCommands()
            val lowerArc = PathCommands()
            /**
             * The two point pairs draw crossing 12x12 diagonals centred at (25, 30), below the
             * arcs.
             */
            val point1 = Point2(19f, 24f)
            val point2 = Point2(31f, 36f)

            val point3 = Point2(31f, 24f)
            val point4 = Point2(19f, 36f)

            override fun onFirstAttach() {
                setWidth(49.0f)
                setHeight(39.0f)
            }


            override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
                // Each arc is a closed band. It runs out along the outer curve, steps inward, and
                // returns along the inner curve to the start.
                path.moveTo(6f,  13.5f)
                path.lineTo(2.5f,11f)

                path.cubicTo(13.5f, -1.5f,
                    34.5f, -1.5f,
                    46.5f, 11f)

                path.lineTo(43f, 14f)

                path.cubicTo(30f, 3.5f,
                    18.5f, 3.5f,
                    6f, 13.5f )


                graphics.drawStrokedPath(path, ThemePresets.PresetSilver0)

                lowerArc.moveTo(13f, 20.5f)
                lowerArc.lineTo(9.5f,17f)

                lowerArc.cubicTo(
                    19.5f, 9.5f,
                    29.5f, 9.5f, 39.5f,
                    17.5f
                )

                lowerArc.lineTo(36.5f, 20.5f)
                lowerArc.cubicTo(
                    28.5f, 14.5f,
                    20.5f, 14.5f,
                    13f, 20.5f
                )

                graphics.drawStrokedPath(lowerArc, ThemePresets.PresetSilver0)
                graphics.drawStrokeLine(ThemePresets.PresetDeepBlue0, 3.5f, point1, point2)
                graphics.drawStrokeLine(ThemePresets.PresetDeepBlue0, 3.5f, point3, point4)

            }

        }
    }
}
