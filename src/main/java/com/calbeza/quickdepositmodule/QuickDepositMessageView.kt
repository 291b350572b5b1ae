/*
 * Shows a two-row vertical stack, a headline above an autosizing subtext, that listens for balance
 * changes. Setup runs once on first attach: it styles both views, registers with the global
 * balance model, adds the children and, if a balance is already known, calls onBalanceChanged once
 * so the text starts filled. Subclasses supply mlKey, subtext and the onBalanceChanged body.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.BalanceListener
import com.calbeza.gen6.util.BalanceModel
import com.calbeza.gen6.util.ModuleId

open class QuickDepositMessageView(context: Context) : LayoutView(context), BalanceListener {
  private var headline = SimpleView(context)
  open val subtext = AutosizeTextView(context)
  open val mlKey: String = ""

  /**
   * Being final, this setup always runs as written; subclasses change behaviour only through the
   * open members.
   */
  final override fun onFirstAttach() {
    layout = verticalStack(2f)
    subtext.textFormat = QuickDepositPanel.smallBold
    headline.textFormat = QuickDepositPanel.default
    percentWidth = 1f
    subtext.autosizeToTextWidth = true
    subtext.autosizeToTextHeight = true
    headline.autosizeToTextWidth = true
    headline.autosizeToTextHeight = true
    headline.unsubscribe(mlKey, ModuleId.QuickDepositModule)
    GlobalState.user.balanceModel.addListener(this)
    addChild(headline)
    addChild(subtext)
    val balance = GlobalState.user.balanceModel
    // With a null balance nothing is drawn until the model's first callback arrives.
    if (balance.balance != null) {
      onBalanceChanged(balance) // initialize the text
    }

  }

  /**
   * Empty here, so a view that is not subclassed keeps blank text.
   */
  override fun onBalanceChanged(model: BalanceModel) {
  }
}
