/*
 * Hosts a web view that loads a members-domain deposit page built from the amount, origin, payment
 * method and user values, and falls back to the standard deposit URL if loading fails or takes too
 * long. First attach sizes the view from UiState, attaches the web view with this class as
 * delegate and a QuickDepositMessageHandler, loads the URL and starts a ten-second timer.
 * handshakeCompleted makes the fallback run at most once. isPaused decides whether detaching
 * destroys the web view.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.WebBridgeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logfields.LogFieldFactory
import logging.EntryType
import logging.LogLevel
import com.calbeza.sportsdatamodule.quickdeposit.data.api.QuickDepositApiGatewayImpl
import googlepay.PaymentService

/**
 * A null lambda makes the matching callback do nothing.
 */
class QuickDepositWebView(
  context: Context,
  private val amount: Double,
  private val origin: Int,
  private val paymentMethodId: Int,
  private val onDidClose: (() -> Unit)? = null,
  private val onCompleted: (() -> Unit)? = null,
) : ComponentView(context), AnimatedVisibility, QuickDepositCallbacks, WebBridgeListener {
  internal val webview: UserAgentWebView
  private var url: String? = null
  override fun show() {
  }

  override fun hide() {
  }

  override fun onCompleted() {
    onCompleted?.invoke()
  }

  override fun onDidClose() {
    onDidClose?.invoke()
  }

  /**
   * A load error goes straight to the fallback without waiting for the timer.
   */
  override fun onPageLoadError() {
    GlobalState.logger.log(
      "Quick deposit webview failed to load",
      LogLevel.ERROR, entryType = EntryType.QUICK_DEPOSIT_ENTRY,
    )
    fallbackToDepositPage()
  }


  override fun onPageLoadStarted() {}
  override fun onSuspendChanged(suspended: Boolean) {}
  override fun onFinishLoad() {}
  override fun onWebPageReady() {}
  override fun onWebViewClose() {}

  /**
   * Setting handshakeCompleted first means a load error and an expired timer together navigate
   * only once. pause also marks the view so a later detach destroys the web view. onDidClose fires
   * even when no deposit URL is configured.
   */
  private fun fallbackToDepositPage() {
    if (handshakeCompleted) return
    handshakeCompleted = true

    timeoutJob?.cancel()
    pause()
    PopupManager.removeFirstPending()
    PopupManager.removePopup(this)

    val depositURL = CardConfigLoader.getInstance().getUrlById(WebLinkId.DEPOSIT)
    if (depositURL.isEmpty()) {
      GlobalState.logger.log("Fallback deposit link in QuickDepositWebView failed to get URL",
        LogLevel.ERROR, entryType = EntryType.QUICK_DEPOSIT_ENTRY)
    } else {
      GlobalState.logger.log("Falling back to standard deposit page",
        LogLevel.INFO, LogFieldFactory.of("depositURL", depositURL), entryType = EntryType.QUICK_DEPOSIT_ENTRY)
      AppNavigationManager.navigateTo(depositURL)
    }
    onDidClose()
  }


  fun pause() {
    timeoutJob?.cancel()
    isPaused = true
  }

  override val visibilityMode: PopupManager.PopupPosition
    get() = PopupManager.PopupPosition.None

  private var isPaused = false

  /**
   * Keeps the web view the same size as this view on every child update.
   */
  override fun onChildrenUpdate() {
    webview.width = width
    webview.height = height
  }

  /**
   * Only a paused view destroys its web view and drops its UiState observer; a detach without
   * pause just stops the timer.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    timeoutJob?.cancel()

    if (isPaused) {
      isPaused = false
      webview.destroy()
      UiState.unregisterObserver(this)
    }
  }

  internal var timeoutJob: Job? = null
  internal var handshakeCompleted = false

  override fun onFirstAttach() {
    UiState.registerObserver(this) {
      height = it.height
      width = it.width
    }
    // Size comes from the UiState observer above, not from the parent's layout pass.
    includeInLayout = false

    webview.suspended = false
    addChild(webview)
    webview.addDelegate(this)
    webview.registerMessageHandler(QuickDepositMessageHandler(this), JsMessageType.Members)

    val url = buildDepositUrl()
    webview.loadUrl(url)

    startHandshakeTimeout()
  }

  private fun buildDepositUrl(): String {
    val gs = GlobalState
    val domain = gs.getBaseUrl().replace("www", "members")
    val productId = PaymentService.instance.token
    val pmid = paymentMethodId
    val lid = gs.user.languageId
    val cid = gs.user.countryId
    val csid = gs.user.countryStateId
    // Interpolated through Double.toString, so an amount of 25 appears in the query as ma=25.0.
    val ma = amount
    val doOrigin = origin
    val platformId = gs.user.platformId
    val gpc = QuickDepositApiGatewayImpl.QueryValues.PRODUCT_ID
    return "$domain/defaultapi/upuiba?pageid=105&pmid=$pmid&lid=$lid&cid=$cid&csid=$csid&ma=$ma&do=$doOrigin&spt=3&platformId=$platformId&gpc=$productId&prdid=$gpc"
  }

  private fun startHandshakeTimeout() {
    // This scope is not tied to the view's lifecycle, so pause, fallback and detach each cancel
    // the job explicitly.
    timeoutJob = CoroutineScope(Dispatchers.Main).launch {
      delay(TIMEOUT_MS)
      // If the handshake completed first, the expired timer does nothing.
      if (!handshakeCompleted) {
        GlobalState.logger.log(
          "Quick deposit iFrame failed to load within timeout",
          LogLevel.ERROR,
          LogFieldFactory.of("timeoutMs", TIMEOUT_MS.toString()),
          entryType = EntryType.QUICK_DEPOSIT_ENTRY
        )
        fallbackToDepositPage()
      }
    }
  }

  companion object {
    /**
     * Ten seconds, in milliseconds, for delay.
     */
    const val TIMEOUT_MS = 10_000L
  }

  /**
   * webview is a val assigned here, so it exists before onFirstAttach adds it as a child.
   */
  init {
    this.webview = UserAgentWebView(context)
  }
}
