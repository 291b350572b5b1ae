package app.modal

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Priority
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.sportsbook.App

class ModalDialog(
    context: Context,
    private val mlTitle: MLKey? = null,
    private val mlBody: MLKey? = null,
    private val isVerticallyCentered: Boolean = true,
) : LayoutView(context), AnimatedVisibility {
    companion object {
        private val TITLE_FORMAT = TextStyle(
            FontCache.getBold(15f),
            ThemePresets.PresetCobalt0,
            Gravity.center
        )
        private val BODY_FORMAT = TextStyle(
            FontCache.Default(13f),
            ThemePresets.PresetCobalt0,
            Gravity.center,
        )
        private const val PADDING = 20f
    }

    var delegate: ModalActionListener? = null
    private var hasTitle = false
    private var hasBody = false

    private val titleLabel = AttributedTextField(context)
    private val bodyLabel = AttributedTextField(context)

    private val contentViews = mutableListOf<ComponentView>()
    private val actionButtons = mutableListOf<ModalActionButton>()

    var dismissOnTapOutside = true

    /** Where the popup root stood before the dialog put it at the screen's top, for it to go back there when the dialog goes. */
    private var rootYBefore = 0f

    /** The dialog's y before the bottom insets moved it, so each inset pass scales from it. */
    private var yBeforeInsets: Float? = null

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.Centered

    /**
     * Children are added here in order: title, body, content, buttons. Anything added later
     * through addButton or addContent is not added as a child by this method.
     */
    override fun onFirstAttach() {
        mlTitle?.let {
            hasTitle = true
            mlTitle.applyTo(titleLabel)
        }
        mlBody?.let {
            hasBody = true
            mlBody.applyTo(bodyLabel)
        }

        // With PADDING 20 this passes 10, 20, 10, 10.
        layout = verticalStack(PADDING / 2, PADDING, PADDING / 2, PADDING / 2)
        width = 310f

        if (hasTitle) {
            titleLabel.textFormat = TITLE_FORMAT
            titleLabel.autosizeToTextHeight = true
            addChild(titleLabel)
        }

        if (hasBody) {
            bodyLabel.textFormat = BODY_FORMAT
            bodyLabel.autosizeToTextHeight = true
            addChild(bodyLabel)
        }

        contentViews.forEach {
            it.percentWidth = ScreenMetrics.fullWidth
            addChild(it)
        }

        actionButtons.forEach {
            addChild(it)
        }
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Labels are 20 narrower than the dialog, e.g. 290 at the 310 width set on attach.
        titleLabel.width = width - PADDING
        bodyLabel.width = width - PADDING

        (superview as? ComponentView)?.apply {
            // Centered mode shifts the parent up by its content offset; otherwise positioning
            // waits until after layout.
            if (isVerticallyCentered) {
                val diff = ComponentView.divideByDensity(scrollY.toFloat())
                if (diff != 0f) {
                    y = -diff
                }
                // Centred on the screen, as postCenterLayout places it: the root at the screen's top while the dialog shows
                if (PopupManager.getActiveQueueItem()?.popupComponent === this@ModalDialog && PopupManager.getRootY() != 0f) {
                    rootYBefore = PopupManager.getRootY()
                    // What else stands in the root is fading out (a dialog handing over to this, on its darkwash or not): it stays where it stands as the root goes up
                    PopupManager.getActiveQueueItem()?.root?.children?.filterIsInstance<View>()?.forEach { if (it !== this && it !== this@ModalDialog) it.y += rootYBefore }
                    PopupManager.setRootY(0f)
                }
            } else {
                postCenterLayout()
            }
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetWhite25, 2f)
    }

    fun show(transitionTime: Float = 0.2f, root: ComponentView? = null, priority: Priority = Priority.LOW) {
        PopupManager.addPopup(this, transitionTime, priority, root)
    }

    /**
     * Dismisses and hides the soft keyboard for this window only when dismissOnTapOutside is true.
     */
    override fun dismiss() {
        if (dismissOnTapOutside) {
            PopupManager.removePopup(this)
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * A plain show() reaches this hook rather than the overload above, so it presents with the
     * defaults.
     */
    override fun show() = show(0.2f)

    fun hide(transitionTime: Float = 0.2f) {
        PopupManager.removePopup(this, transitionTime)
    }

    /** A caller's hide() takes the dialog away; PopupManager's call as it does so (this no longer its active popup; again on each later removal while it fades) puts the root back at once, for the popup it shows next, with the fading dialog moved by as much as the root, so it stays where it stands. */
    override fun hide() { if (PopupManager.getActiveQueueItem()?.popupComponent === this) hide(0.2f) else if (superview != null) { y += PopupManager.getRootY() - rootYBefore; PopupManager.setRootY(rootYBefore) } }

    fun addButton(mlKey: MLKey, style: ModalActionButton.ButtonStyle = ModalActionButton.ButtonStyle.CONFIRM, autoDismiss: Boolean = true, action: (() -> Unit)? = null) {
        val btn = ModalActionButton(context, this, mlKey, style, autoDismiss, action)
        actionButtons.add(btn)
    }

    fun addContent(content: ComponentView) {
        contentViews.add(content)
    }

    override fun onReset() {}

    /**
     * Runs after layout so width and metrics are final, and resets the root y before reading
     * insets.
     */
    private fun postCenterLayout() {
        UiState.registerObserver(this) { metrics ->
            PopupManager.setRootY(0f)
            App.currentActivity?.window?.decorView?.let { decorView ->
                // Move the modal up in proportion to the screen height taken by the bottom insets
                ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
                    val buffer = decorView.height
                    val keyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                    val visibleHeight = buffer.toFloat() - insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                    // E.g. keyboardHeight 600 over visibleHeight 2000 gives 0.7; under 1 visible
                    // pixel the ratio is 1.
                    val ratio = if (visibleHeight < 1f) 1f else 1 - keyboardHeight / visibleHeight
                    // With no bottom inset, the parent lays this dialog out again instead of
                    // scaling y.
                    if (ratio == 1f) {
                        yBeforeInsets = null
                        (superview as? ComponentView)?.let {
                            it.requestChildUpdate()
                        }
                    } else {
                        // E.g. y 500 at ratio 0.7 becomes 350.
                        val baseY = yBeforeInsets ?: y
                        yBeforeInsets = baseY
                        y = baseY * ratio
                    }
                    insets
                }
            }
            // Centers horizontally, e.g. (390 - 310) / 2 = 40.
            x = (metrics.width - width) / 2
        }
    }
}
