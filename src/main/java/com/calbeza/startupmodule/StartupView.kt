/*
 * Root startup screen. It fills the viewport, shows a green screen, and waits for connectivity
 * behind an offline splash if needed before it runs setup checks. If the geofence check passes,
 * startup finishes at once. Otherwise location and, on Android 13+, notification prompts are
 * queued and shown one at a time, each reporting back through the StartupListener callbacks. When
 * the queue runs dry, a StartupView2 prompt appears if geolocation has a page; otherwise startup
 * finishes. ConfigStore's setup-pending flag stays set while prompts run, and release detaches the
 * observers and disposes the green screen.
 */
package com.calbeza.startupmodule

import android.content.Context
import android.content.Intent
import android.os.Build
import app.launcher.LoginModuleHook
import app.theme.ThemePresets
import com.calbeza.feature.startup.ui.SettingsActivity
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.gen6.net.monitoring.ConnectivityState
import com.calbeza.gen6.net.monitoring.NetworkMonitor
import com.calbeza.gen6.net.monitoring.ConnectivityListener2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.createTween
import config.ConfigStore
import config.ResponseType
import java.lang.ref.WeakReference

/**
 * Scale callbacks handed to createTween in onStartupError: fixed values 1 and 0, with the change
 * callback doing nothing.
 */
private fun unitScale() = 1f
private fun zeroScale() = 0f
private fun ignoreScaleChange(percent: Float) {}

private fun applyRectSize(view: StartupView, rect: ViewportMetrics) {
    view.setWidth(rect.width)
    view.setHeight(rect.height)
}

/**
 * Used as the settings screen's domain-change callback: it reports the dismissal and then reruns
 * the setup checks.
 */
private fun handleCompletion(view: StartupView) {
    view.delegate?.onSetupDismissed()
    view.runSetupChecks()
}

/**
 * The green screen is held weakly, so get() may return null, and every use in this class goes
 * through a null-safe call.
 */
private fun makeGreenScreenRef(context: Context): WeakReference<GreenScreen> {
    return WeakReference(GreenScreen(context))
}

private fun createSetupItemList(): ArrayList<PromptView> {
    return ArrayList()
}

open class StartupView(context: Context) : ComponentView(context), StartupListener, StartupCallbacks, ConnectivityListener2 {
    /**
     * Set only by onStartupError and started in release.
     */
    private var dialog: Tween? = null
    private var secondaryDialog: Tween? = null
    /**
     * Consumed from the front by showNextSetupItem, one prompt per call.
     */
    private val setupItems: ArrayList<PromptView> by lazy {
        createSetupItemList()
    }
    private var currentSetupItem: PromptView? = null
    private var permissionPrompt: StartupView2? = null
    private var offlineView: StartupSplashView? = null

    private val greenScreen: WeakReference<GreenScreen> by lazy {
        makeGreenScreenRef(context)
    }

    var delegate: StartupDelegate? = null

    override fun onFirstAttach() {
        UiState.registerObserver(this) {
            applyRectSize(this@StartupView, it)
        }

        greenScreen.get()?.let { addChild(it) }

        val conn = NetworkMonitor
        // When already connected, setup starts at once. Otherwise the splash stays up and
        // onConnectivityStateChanged resumes on connect.
        if (conn.isConnected()) {
            proceedWithoutNetworkCheck()
        } else {
            val offline = StartupSplashView(context)
            offlineView = offline
            addChild(offline)
            conn.addDelegate(this)
        }
    }

    fun runSetupChecks() {
        ConfigStore.getInstance().removeRequirement(ResponseType.NETWORK_CONNECTION)
        val geo = GeolocationService.instance

        // A passing geofence check skips all prompts.
        if (geo.checkGeofence(context)) {
            completeStartup()
            return
        }

        ConfigStore.getInstance().setSetupPending(true)
        // Queue order sets the display order: location first, then notifications on API 33 and
        // above.
        setupItems.add(LocationSetupView(context))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setupItems.add(NotificationsSetupView(context))
        }
        greenScreen.get()?.fadeOut()
        showNextSetupItem()
    }


    override fun onStartupProgress() = showNextSetupItem()
    override fun onStartupComplete() { delegate?.onSetupRequired() }
    override fun onStartupError() {
        // The tween is created only when no prompts remain queued.
        if (setupItems.isEmpty()) {
            dialog = createTween(::ignoreScaleChange, ::unitScale, ::zeroScale, 0.4f)
        }
    }
    override fun onDismissed() = completeStartup()
    override fun onRefresh() { LoginModuleHook.getInstance().showLoginOverlay() }


    private fun showNextSetupItem() {
        // The outgoing prompt gets a layout pass before the queue is checked.
        currentSetupItem?.onLayoutPass()
        if (setupItems.isEmpty()) {
            val geo = GeolocationService.instance
            // A non-empty page leads to the permission prompt, which holds this view weakly as its
            // delegate. An empty page finishes startup.
            if (geo.getPage() != "") {
                delegate?.onSetupRequired()
                val prompt = StartupView2(context)
                prompt.delegate = WeakReference(this)
                permissionPrompt = prompt
                addChild(prompt)
            } else {
                completeStartup()
            }
            return
        }

        // Each prompt fills this view and reports back here, so its progress calls land in
        // onStartupProgress and show the next one.
        val item = setupItems.removeAt(0)
            .apply { setWidth(this@StartupView.width); setHeight(this@StartupView.height); delegate = this@StartupView }
        currentSetupItem = item
        addChild(item)
    }



    /**
     * The pending flag is cleared before the delegate is told startup is finished.
     */
    private fun completeStartup() { ConfigStore.getInstance().setSetupPending(false); delegate?.onStartupFinished() }


    private fun openSettings() {
        // The callback is installed before the activity starts so that it is already in place when
        // the activity calls it.
        SettingsActivity.onDomainChanged = {
            handleCompletion(this@StartupView)
        }
        context.startActivity(Intent(context, SettingsActivity::class.java))
    }

    private fun proceedWithoutNetworkCheck() {
        // Clears the flag and reports dismissal, while runSetupChecks may set the flag again if
        // prompts are needed.
        ConfigStore.getInstance().setSetupPending(false)
        delegate?.onSetupDismissed()
        runSetupChecks()
    }

    fun release() {
        // A non-null offline splash means this view subscribed to NetworkMonitor in onFirstAttach.
        if (offlineView != null) {
            NetworkMonitor.removeDelegate(this)
        }
        dialog?.start()
        secondaryDialog?.start()
        greenScreen.get()?.dispose()
        UiState.unregisterObserver(this)
    }

    override fun onDrawGraphics(bounds: ScaledRect, canvas: ShapeCanvas) =
        canvas.fillRect(bounds, ThemePresets.PresetOrchid0)

    override fun onConnectivityStateChanged(connectivityState: ConnectivityState) {
        when (connectivityState) {
            ConnectivityState.connected -> {
                // Unsubscribes first so later state changes cannot start setup a second time.
                // States other than connected are ignored.
                NetworkMonitor.removeDelegate(this)
                offlineView?.let {
                    removeSubview(it)
                    offlineView = null
                }
                proceedWithoutNetworkCheck()
            }
            else -> {}
        }
    }
}
