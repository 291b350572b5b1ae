/*
 * Tappable rounded button that switches between an idle and an active deposit state, and draws and
 * sizes itself for each state. A tap reads a session config flag and the repository's test mode to
 * choose which delegate call to make. activate and deactivate flip `active`, notify
 * depositButtonDelegate and mark layout and graphics pending, so onLayoutChildren and
 * onDrawGraphics run again. `pending` counts as active for drawing, width and layout, and after
 * onFirstAttach sets it nothing here clears it.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.verticalStackAligned
import com.calbeza.gen6.util.ModuleId
import payment.PaymentSettings
import app.theme.ThemePresets as ColorScheme

open class QuickDepositButton(context: Context): InjectedViewBase(context) {

    /**
     * Read only on a tap that is idle and not in iframe mode, so it must be assigned before such a
     * tap or the lateinit access throws.
     */
    lateinit var repository: PaymentSettings
    var delegate: QuickDepositDelegate2? = null
    var depositButtonDelegate: DepositButtonDelegate? = null
    /**
     * Added at index 0 on idle layout passes; active passes only call its onLayoutPass.
     */
    private val loadingIndicator: DepositArrow
    private val depositLabel: SimpleView
    /**
     * Added on both sides of the label: a text width of 70 gives a width of 90.
     */
    private var horizontalPadding = 10f
    internal var active = false
    /**
     * Set when the button attaches already active; while it is set, a tap on the active button
     * calls onClose but keeps the active state.
     */
    private var pending = false

    init {
        loadingIndicator = DepositArrow(context)
        depositLabel = SimpleView(context)
    }

    final override fun onFirstAttach() {
        layoutChildren()


        layout = verticalStackAligned(5f, 10f, horizontalPadding, 5f)

        depositLabel.unsubscribe("deposit", ModuleId.QuickDepositModule)
        depositLabel.textFormat = QuickDepositPanel.heading
        depositLabel.height = 12f
        depositLabel.autosizeToTextWidth = true
        ComponentView.alignment.centerVertically(this, depositLabel)
        addChild(depositLabel)
        // Replaces whatever postLayout held; later passes through onLayoutChildren set it to
        // fitWidthAndStyle instead.
        postLayout = { fitWidthToText() }
        // set back of button colour to active
        if (active) {
            // Set before activate so the first redraw and layout already use the active sizes, and
            // the delegate is told onDepositStarted again.
            pending = true
            activate()

        }
    }

    override var tapHandler: ((Tap) -> Unit)? = { onTapped() }

    private fun onTapped() {
        val session = GlobalState.getSession()
       // A null session or any value other than "1" falls to the toggle logic; in iframe mode
       // every tap only calls onDeposit and never changes state.
       if(session?.getConfig(ConfigKey.QuickDepositIframeEnabled)== "1"){
           delegate?.onDeposit()
       }else{
        if (active) {
            delegate?.onClose()
            if(!pending){
                deactivate()
            }
        } else {
            // Outside test mode an idle tap calls onWithdraw, and the button stays idle.
            if (repository.isTestMode) {
                delegate?.onDeposit()

                activate()
            } else {
                delegate?.onWithdraw()
            }
        }
           }
    }

    fun activate() {
        // The delegate is notified before `active` changes, so it still sees the old state.
        depositButtonDelegate?.onDepositStarted()
        active = true
        markLayoutPending()
        markGraphicsInvalidated()
    }

    fun deactivate() {
        depositButtonDelegate?.onDepositStopped()
        active = false
        markLayoutPending()
        markGraphicsInvalidated()
    }

    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        if (active || pending) {
            val background = ColorScheme.PresetSlateBlue4
            val border = ColorScheme.PresetMoss2
            graphics.drawRoundedBorderedRect(rect, background, border, 1f, 5f)
        } else {
            val background = ColorScheme.PresetCharcoal2
            graphics.drawRoundedRect(rect, background, 5f)
        }
    }

    // width never drops below the minimum for the current state
    override var width: Float
        get() {
            // The minimum depends on the state: idle with super.width 80 returns 90, and active
            // with super.width 130 returns 130.
            var w = if (active || pending) { 110f } else { 90f }
            val actualWidth = super.width
            return if (actualWidth > w) {
                actualWidth
            } else {
                w
            }
        }
        set(value) {
            // Every width assignment, including those from the fit helpers, re-centres both
            // children horizontally.
            super.width = value
            ComponentView.alignment.centerHorizontally(this, loadingIndicator)
            ComponentView.alignment.centerHorizontally(this, depositLabel)
        }

    // Setup for min / max sized button after layout operations. It will flow children to to found sizes
    private fun fitWidthAndStyle() {
        // determine label size width contribution
        val textWidth = depositLabel.getTextStyle().width

        // size the button to the label plus padding on both sides
        width = textWidth + horizontalPadding * 2

        // the active state uses a taller button
        if (active || pending) {
            // Only the active path sets height; returning to idle leaves 51 in place here.
            height = 51f
            ComponentView.alignment.centerVertically(this, depositLabel)
        }
    }

    private fun fitWidthToText() {
        val textWidth = depositLabel.getTextStyle().width
        // Same width rule as fitWidthAndStyle but never touches height.
        width = textWidth + horizontalPadding * 2
    }

    final override fun onLayoutChildren() {

        // Create the width domino which will call the fitWidth post layout event after updating the stack
        if (!active && !pending) {
            // Runs on each idle layout pass, so the indicator is inserted at the front again every
            // time.
            addSubviewAt(loadingIndicator, 0)

            depositLabel.unsubscribe("deposit", ModuleId.QuickDepositModule)
            depositLabel.height = 12f
            depositLabel.textFormat = QuickDepositPanel.heading
        } else {
            depositLabel.unsubscribe("cancel", ModuleId.QuickDepositModule)
            depositLabel.textFormat = QuickDepositPanel.subheading
            depositLabel.height = 14f

            loadingIndicator.onLayoutPass()
            depositLabel.getTextStyle()
        }
        // Set on every pass, so whichever branch ran, the next post-layout step resizes to the
        // current label text.
        postLayout = { fitWidthAndStyle() }
    }
}
