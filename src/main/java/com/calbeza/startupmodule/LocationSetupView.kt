/*
 * A startup screen that asks for location access and confirms the user's location before startup
 * continues. A single `viewState` drives the screen. Its setter flags a change and asks for a
 * child update, and `onLayoutChildren` then applies that state's texts, button visibility and
 * animations once. Geolocation callbacks, button taps, countdown timer ticks and `onResume` each
 * move `viewState`. Reaching LOCATION_CONFIRMED from CONFIRMING_LOCATION needs both the grant
 * callback and the one-second confirm delay, in either order.
 */
package com.calbeza.startupmodule

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.calbeza.feature.startup.R
import com.calbeza.feature.startup.StartupConfig
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.util.CountdownTickListener
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.Haptics
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.ReportBuilder
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.sportsbook.IntentListener
import com.calbeza.sportsbook.MainActivity
import geolocation.GeolocationDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.EntryType
import logging.LogLevel
import app.theme.ThemePresets

class LocationSetupView(context: Context) : PromptView(context), GeolocationDelegate, CountdownTickListener,
    IntentListener {

    /**
     * The setter acts only on a real change: it sets `viewStateChanged` and schedules
     * `requestChildUpdate` on the main dispatcher. Assigning the current value does nothing, so no
     * layout pass and no timer restart follow.
     */
    private var viewState = LocationStatus.INITIAL_DESCRIPTION
    set(value) {
        if (field != value) {
            field = value
            viewStateChanged = true
            CoroutineScope(Dispatchers.Main).launch { requestChildUpdate() }
        }
    }
    /**
     * Starts true so that the first layout pass applies the INITIAL_DESCRIPTION setup.
     */
    private var viewStateChanged = true
    /**
     * Set by `onLocationConfirmed` one second after CONFIRMING_LOCATION is laid out. It is read by
     * `onLocationGranted`.
     */
    private var confirmAnimationDone = false
    /**
     * Set only in `onLocationGranted`. Together with `confirmAnimationDone`, whichever of the two
     * happens second moves the state to LOCATION_CONFIRMED.
     */
    private var resumed = false
    /**
     * Gates the secondary button. It is only ever set to true, in the three states that offer a
     * settings link.
     */
    private var settingsLinkEnabled = false
    private val locationPanel = StartupLogoView2(context)
    private val statusPanel = CheckmarkView(context)
    private val logoImage = BitmapImageView(context)
    /**
     * Restarted on each entry into CONFIRMING_LOCATION. `onTimerTick` uses its ticks to give up on
     * a location that never arrives.
     */
    private var timer = CountdownTimer(12f, false)
    /**
     * An optional string resource ID, shown on a second line under the description in
     * INITIAL_DESCRIPTION.
     */
    private val locationErrorCode: Int? = StartupConfig.getFallbackCode()
    override val message = SingleLineTextView(context)
    override val primaryButtonText = SingleLineTextView(context)
    override val primaryButton = ComponentView(context)
    override val secondaryButtonText = SingleLineTextView(context)
    override val secondaryButton = ComponentView(context)


    /**
     * When already confirming, the setter below would not fire, so the timer is restarted here by
     * hand. Otherwise the state change makes the layout pass restart it.
     */
    override fun onLocationRetry() {
        if (viewState == LocationStatus.CONFIRMING_LOCATION) {
            timer.stop()
            timer.start()
        }
        viewState = LocationStatus.CONFIRMING_LOCATION
        GeolocationService.instance.start(context)
    }

    // Called when the app comes back, e.g. from the location settings screen
    override fun onResume() {
        // Only the states that sent the user to system settings restart the service. The listener
        // is removed after every resume, and the primary button tap adds it again before opening
        // settings.
        val state = viewState
        if (state == LocationStatus.ENABLE_LOCATION_SETTINGS || state == LocationStatus.ENABLE_PRECISE_LOCATION
            || state == LocationStatus.LOCATION_UNCONFIRMED) {
            GeolocationService.instance.start(context)
            viewState = LocationStatus.CONFIRMING_LOCATION
        }
        MainActivity.removeIntentListener(this)
    }

    override fun onPermissionRequired() {
        GeolocationService.instance.start(context)
    }

    override fun onPermissionDenied() {
    }

    override fun onLocationChanged() {
    }

    override fun onLocationFailed() {
    }

    /**
     * The logo is added before `super.onFirstAttach()` and the delegates are registered around it.
     * The observer keeps the logo 50 units below the top inset whenever `UiState` changes.
     */
    override fun onFirstAttach() {
        logoImage.name = "startupmodule/logo_white.png"
        logoImage.alpha = 0f
        logoImage.resize(25f, 118f)
        UiState.registerObserver(this) { logoImage.y = (it.insetTop + 50).toFloat() }
        addChild(logoImage)
        timer.addDelegate(this)
        super.onFirstAttach()
        GeolocationService.instance.addDelegate(this)
        // From INITIAL_DESCRIPTION a tap starts the service and begins confirming. From the
        // settings states it registers for `onResume`, then opens this app's details screen
        // (precise location) or the location source settings (all other cases). Any other state
        // ignores the tap.
        primaryButton.tapHandler = {
            when (viewState) {
                LocationStatus.INITIAL_DESCRIPTION -> {
                    GeolocationService.instance.start(context)
                    viewState = LocationStatus.CONFIRMING_LOCATION
                }
                LocationStatus.ENABLE_LOCATION_SETTINGS,
                LocationStatus.LOCATION_UNCONFIRMED,
                LocationStatus.ENABLE_PRECISE_LOCATION -> {
                    MainActivity.addIntentListener(this@LocationSetupView)
                    context.startActivity(
                        if (viewState == LocationStatus.ENABLE_PRECISE_LOCATION)
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        else Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    )
                }
                else -> {}
            }
        }
        // Opens the last stored domain in a browser, or the built-in address when none is stored.
        // This only happens after a settings state has enabled the link.
        secondaryButton.tapHandler = {
            if (settingsLinkEnabled) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(
                    UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN) ?: "https://www.sportsbook.example"
                )
                context.startActivity(intent)
            }
        }
    }

    /**
     * Moves straight to confirmed only if the one-second delay has already run or the user never
     * left the first screen. Otherwise `resumed` lets `onLocationConfirmed` finish the move later.
     * Delegate removal is posted to a later main-thread message instead of done inside this
     * callback.
     */
    override fun onLocationGranted() {
        if (confirmAnimationDone || viewState == LocationStatus.INITIAL_DESCRIPTION)
        {
            viewState = LocationStatus.LOCATION_CONFIRMED
        }
        resumed = true
        Handler(Looper.getMainLooper()).post { GeolocationService.instance.removeDelegate(this) }
    }

    /**
     * Adds a contact view on top of the restricted state. Like a grant, it stops further
     * geolocation callbacks.
     */
    override fun onRestricted() {
        viewState = LocationStatus.RESTRICTED_LOCATION
        addChild(StartupContactView(context))
        Handler(Looper.getMainLooper()).post { GeolocationService.instance.removeDelegate(this) }
    }

    /**
     * Runs on the main looper because it changes animations and state. Panel animations are
     * cancelled first so the intro or entry motion does not keep playing under the settings
     * prompt.
     */
    override fun onLocationServicesDisabled() {
        Handler(Looper.getMainLooper()).post {
            locationPanel.cancelAnimations()
            viewState = LocationStatus.ENABLE_LOCATION_SETTINGS
        }
    }

    override fun onPreciseLocationDisabled() {
        Handler(Looper.getMainLooper()).post {
            locationPanel.cancelAnimations()
            viewState = LocationStatus.ENABLE_PRECISE_LOCATION
        }
    }

    fun onHide() {
    }

    /**
     * Both panels start fully transparent. Their own play and fade methods reveal them.
     */
    override fun populateText() {

        statusPanel.alpha = 0f
        addChild(statusPanel)

        locationPanel.alpha = 0f

        addChild(locationPanel)
    }

    /**
     * The logo is centred before `super` lays out the shared prompt views.
     */
    override fun onChildrenUpdate() {
        ComponentView.alignment.centerHorizontally(this, logoImage)
        super.onChildrenUpdate()

        // Puts the panel's bottom edge 50 units above the vertical centre. For example, height 800
        // and panel height 200 give y = 400 - 50 - 200 = 150.
        locationPanel.y = (height / 2 - 50 - locationPanel.height).toFloat()
        ComponentView.alignment.centerHorizontally(this, locationPanel)
        // The status panel sits exactly over the location panel, so the checkmark replaces it in
        // place.
        statusPanel.y = locationPanel.y
        statusPanel.x = locationPanel.x
        primaryButton.y = message.y + message.height + 20

    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetDarkNavy0)
    }

    /**
     * Undoes what `onFirstAttach` registered, so no timer or geolocation callback reaches a
     * detached view.
     */
    override fun onDetachedFromWindow() {
        UiState.unregisterObserver(this)
        timer.stop()
        GeolocationService.instance.removeDelegate(this)
        super.onDetachedFromWindow()
    }

    override fun onLayoutChildren() {
        super.onLayoutChildren()
        // The flag is cleared before the state is applied, so each state change is handled once
        // however many layout passes follow.
        if (viewStateChanged)
        {
            viewStateChanged = false
            when (viewState) {
                // The message, button and logo fade from 0 to 1 over 0.4 seconds after a
                // 0.1-second delay. The panel intro starts at 0.3 seconds.
                LocationStatus.INITIAL_DESCRIPTION -> {
                    secondaryButton.alpha = 1f
                    createTween({
                        message.alpha = it
                        primaryButton.alpha = it
                        logoImage.alpha = it
                    }, { 0f }, { 1f }, 0.4f, delay = 0.1f)
                    after(0.3f) { locationPanel.playIntro() }
                    message.text =
                        if (locationErrorCode != null) "${localText.getStringResource(R.string.location_setup_description)}\n${localText.getStringResource(locationErrorCode)}" else localText.getStringResource(R.string.location_setup_description)
                    primaryButton.visible = true
                    primaryButtonText.text = localText.getStringResource(R.string.location_setup_allow)
                    secondaryButton.visible = false
                }
                // Each settings state swaps texts and requests another child update so the changed
                // text is laid out again. The flag is already cleared, so that pass does not
                // re-run this branch.
                LocationStatus.ENABLE_LOCATION_SETTINGS -> {
                    message.text = localText.getStringResource(R.string.location_services_disabled)
                    primaryButtonText.text = localText.getStringResource(R.string.open_settings)
                    secondaryButtonText.text = localText.getStringResource(R.string.visit_website)
                    settingsLinkEnabled = true
                    this.requestChildUpdate()
                    primaryButton.visible = true
                    secondaryButton.visible = true
                    locationPanel.resetAll()
                }

                // Besides prompting for settings, this state logs and sends a report each time it
                // is entered.
                LocationStatus.LOCATION_UNCONFIRMED -> {
                    message.text = "We have been unable to determine your location"
                    primaryButtonText.text = localText.getStringResource(R.string.open_settings)
                    secondaryButtonText.text = localText.getStringResource(R.string.visit_website)
                    settingsLinkEnabled = true
                    this.requestChildUpdate()
                    primaryButton.visible = true
                    secondaryButton.visible = true
                    locationPanel.resetAll()
                    GlobalState.logger.log("Generating OTS report from location setup view", LogLevel.INFO,
                        entryType = EntryType.GENERAL_ENTRY)
                    ReportBuilder.sendReport()
                }

                LocationStatus.ENABLE_PRECISE_LOCATION -> {
                    message.text = localText.getStringResource(R.string.precise_location_required)
                    primaryButtonText.text = localText.getStringResource(R.string.open_settings)
                    secondaryButtonText.text = localText.getStringResource(R.string.visit_website)
                    settingsLinkEnabled = true
                    this.requestChildUpdate()
                    primaryButton.visible = true
                    secondaryButton.visible = true
                    locationPanel.resetAll()
                }

                // Schedules `onLocationConfirmed` after one second and restarts the countdown for
                // this attempt.
                LocationStatus.CONFIRMING_LOCATION -> {
                    primaryButton.visible = false
                    message.text = localText.getStringResource(R.string.confirming_location)
                    locationPanel.startExitAnimation()
                    locationPanel.startEntryAnimation()
                    after(1f) { onLocationConfirmed() }
                    timer.stop()
                    timer.start()
                }

                // The success timeline runs as follows: haptic at 0.6 seconds. At 2.5 seconds the
                // status panel fades out, and the message fades over 0.2 seconds, then the logo
                // over 0.4 seconds. At 3.0 seconds the delegate is told startup can progress.
                LocationStatus.LOCATION_CONFIRMED -> {
                    message.text = localText.getStringResource(R.string.location_confirmed)
                    primaryButton.visible = false
                    secondaryButton.visible = false
                    locationPanel.playOutro()
                    statusPanel.playFadeIn()
                    after(0.6f) { Haptics.playSuccess(this@LocationSetupView) }
                    after(2.5f) {
                        statusPanel.playFadeOut()
                        // Fade out the message, then the logo
                        createTween({ message.alpha = it }, { 1f }, { 0f }, 0.2f, Easing.easeInFunction)
                            .then { createTween({ logoImage.alpha = it }, { 1f }, { 0f }, 0.4f) }
                        after(0.5f) { delegate?.onStartupProgress() }
                    }
                }

                LocationStatus.RESTRICTED_LOCATION ->  {
                    locationPanel.playOutro()
                    // The message changes 0.4 seconds later, after the panel outro has started.
                    after(0.4f) {
                        message.text = "Location is restricted. Restricted location view still to do"
                    }
                }
            }
        }
    }


    /**
     * Every tick returns early while the service has a location. Otherwise, on the main thread, a
     * screen still confirming falls back to LOCATION_UNCONFIRMED, which shows the settings prompt
     * and sends a report.
     */
    override fun onTimerTick(timer: CountdownTimer) {

        if ((GeolocationService.instance.getLocation() != null)) return

        Handler(Looper.getMainLooper()).post {
            if (viewState == LocationStatus.CONFIRMING_LOCATION) {
                GlobalState.logger.log("Failed to gain location after 10 seconds", LogLevel.WARN,
                    entryType = EntryType.GEOLOCATION_ENTRY)
                viewState = LocationStatus.LOCATION_UNCONFIRMED
            }
        }
    }

    /**
     * This is the delayed half of the grant handshake: it completes the move only if
     * `onLocationGranted` has already run.
     */
    private fun onLocationConfirmed() {
        confirmAnimationDone = true
        if (resumed) {
            viewState = LocationStatus.LOCATION_CONFIRMED
        }
    }

}
