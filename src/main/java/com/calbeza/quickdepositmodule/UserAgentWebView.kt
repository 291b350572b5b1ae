/*
 * Extends BridgedWebView with an empty custom user agent, no-op show, hide and pause, and
 * PopupPosition.None as its visibility mode.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.PopupManager

class UserAgentWebView : BridgedWebView, AnimatedVisibility {
  override var customUserAgent: String = ""

  override fun show() {}

  override fun hide() {}

  /**
   * Does nothing; QuickDepositWebView tracks pausing with its own flag.
   */
  fun pause() {
  }

  override val visibilityMode: PopupManager.PopupPosition
    get() = PopupManager.PopupPosition.None

  constructor(context: Context) : super(context)
}
