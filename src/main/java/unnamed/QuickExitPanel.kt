package unnamed

import android.content.Context
import app.callback.CallbackReceiverInt
import app.cardstack.ValueSupplier
import app.dispatch.DispatchingFunction1
import app.dispatch.DispatchingTapHandler
import app.dispatch.WeakViewSupplier
import app.lazyinit.Lazy2
import app.lazyinit.LazyFactory
import app.theme.ThemePresets
import app.ui.animation.CallbackDispatcher
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.util.ModuleId

class QuickExitPanel(context: Context) : LayoutView(context), AnimatedVisibility {

    companion object {
        /**
         * Both formats are read and cast to TextStyle when the text fields are built, so a
         * non-TextStyle value fails there.
         */
        @JvmField
        val quickExitFormat: Lazy2<Any> = LazyFactory.create(ValueSupplier(1))
        @JvmField
        val suspendFormat: Lazy2<Any> = LazyFactory.create(ModuleDefaultsSupplier(0))
    }

    var stem: TopicStem? = null

    @JvmField
    val layoutListener = DispatchingFunction1(this, 1)
    @JvmField
    val statusListener = CallbackDispatcher(this, 2)

    override fun show2() {}

    override fun onFirstAttach() {
        // The panel is 310 wide, and every child takes full percent width so that all four share
        // that width.
        layout = verticalStack(10f, 23f, 10f, 20f).withAfterOnce(WeakViewSupplier(this, 2))
        setWidth(310f)
        val quickExitTitle = AttributedTextField(context)
        // The field's height follows the translated text, so a longer translation makes the field
        // taller.
        quickExitTitle.isAutosizeToTextHeight = true
        quickExitTitle.percentWidth = ScreenMetrics.fullPercentWidth()
        quickExitTitle.subscribe("quickexit", ModuleId.MembersMenuModule)
        quickExitTitle.textFormat = quickExitFormat.value as TextStyle
        addChild(quickExitTitle)

        val suspendText = AttributedTextField(context)
        suspendText.isAutosizeToTextHeight = true
        suspendText.percentWidth = ScreenMetrics.fullPercentWidth()
        suspendText.subscribe("quickaccountsuspend", ModuleId.MembersMenuModule)
        suspendText.textFormat = suspendFormat.value as TextStyle
        addChild(suspendText)

        // Children stack in the order they are added: title, suspend text, confirm, then cancel.
        val confirmButton = ConfirmButton(context)
        confirmButton.percentWidth = ScreenMetrics.fullPercentWidth()
        // Confirm and cancel send their taps back to this panel through different handler types.
        confirmButton.setTapHandler(DispatchingTapHandler(this, 3))
        addChild(confirmButton)

        val cancelButton = CancelButton(context)
        cancelButton.percentWidth = ScreenMetrics.fullPercentWidth()
        cancelButton.setTapHandler(CallbackReceiverInt(this, 1))
        addChild(cancelButton)
    }

    override fun hide2() {}

    override fun getVisibilityMode(): PopupManager.PopupPosition {
        return PopupManager.PopupPosition.None
    }

    /**
     * Fill and border use the same preset, so the border does not show against the fill.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedBorderedRect(rect, ThemePresets.PresetWhite25, ThemePresets.PresetWhite25, 1f, 2f)
    }

    override fun getShowAnimator(): Tween = super.getShowAnimator()

    override fun onReset3() {}

    override fun getHideAnimator(): Tween = super.getHideAnimator()
}
