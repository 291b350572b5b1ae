package app.dispatch

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId

/**
 * Login help popup: a title, three paragraph lines and a help hyperlink stacked vertically on a
 * filled background, with a close button pinned to the trailing edge. Its width follows the
 * screen width, capped at 360.
 */
internal class LoginHelpPopupView(context: Context) : LayoutView(context), AnimatedVisibility {

  companion object {
    // Hyperlink tap: routes the current view state's destination.
    @JvmStatic
    fun handleViewStateAction(view: LoginHelpPopupView) {
      // Does nothing when no view state is set or the state has no destination.
      view.viewState?.destination?.let { view.showDestination(it) }
    }

    // Screen resize: width = min(360, screen width - 2 x right margin).
    @JvmStatic
    fun resizeToParentWidth(view: LoginHelpPopupView, parentMetrics: ViewportMetrics) {
      // The right margin is 20, so the insets are 40. A 320-wide screen gives a width of 280, and
      // a 500-wide screen gives min(360, 460) = 360.
      val horizontalInsets = 2 * view.marginRight
      view.setWidth(minOf(360.0f, parentMetrics.width - horizontalInsets))
    }

    // Close button tap.
    @JvmStatic
    fun onDelegateRequested(view: LoginHelpPopupView, sender: Tap) {
      // With no delegate the tap is ignored.
      view.delegate?.onClose()
    }
  }

  var delegate: LoginErrorListener? = null

  // Binds the state's texts to the labels and rewires the help hyperlink.
  var viewState: LoginErrorView.PopoverViewState? = null
    set(value) {
      // The value is stored before binding so the field reads below see it. Assigning null leaves
      // the labels on their previous texts.
      field = value
      value?.titleKey?.let { titleLabel.unsubscribe(it, ModuleId.LoginModule) }
      field?.paragraphKey1?.let { line1Label.unsubscribe(it, ModuleId.LoginModule) }
      field?.paragraphKey2?.let { line2Label.unsubscribe(it, ModuleId.LoginModule) }
      field?.paragraphKey3?.let { line3Label.unsubscribe(it, ModuleId.LoginModule) }
      // The hyperlink action is reinstalled on every assignment, including null.
      helpButton.onHyperlinkTapped = { handleViewStateAction(this) }
      field?.buttonTextKey?.let { helpButton.unsubscribe(it, ModuleId.LoginModule) }
    }

  private val marginTop: Float = 20.0f
  private val marginBottom: Float = 8.0f
  private val marginLeft: Float = 10.0f
  private val marginRight: Float = 20.0f

  private val closeButton = CloseButtonView(context)

  private val titleLabel = SimpleView(context)
  private val line1Label = AttributedTextField(context)
  private val line2Label = AttributedTextField(context)
  private val line3Label = AttributedTextField(context)
  internal val helpButton = HyperlinkTextView(context)

  override fun onFirstAttach() {
    markTransparent()

    // Margins are passed as left 10, top 20, right 20, bottom 8.
    layout = verticalStack(marginLeft, marginTop, marginRight, marginBottom)

    UiState.registerObserver(this) { resizeToParentWidth(this, it) }
    // The close button is not a layout row — it is pinned to the trailing edge by onChildrenUpdate.
    closeButton.includeInLayout = false
    closeButton.tapHandler = { onDelegateRequested(this, it) }

    titleLabel.setPercentWidth(ScreenMetrics.fullWidth)
    line1Label.setPercentWidth(ScreenMetrics.fullWidth)
    line2Label.setPercentWidth(ScreenMetrics.fullWidth)
    line3Label.setPercentWidth(ScreenMetrics.fullWidth)

    // The help link is sized to its text width, while the other labels span the full width.
    helpButton.autosizeToTextWidth = true
    titleLabel.autosizeToTextHeight = true
    line1Label.autosizeToTextHeight = true
    line2Label.autosizeToTextHeight = true
    line3Label.autosizeToTextHeight = true
    helpButton.autosizeToTextHeight = true

    titleLabel.textFormat = captionBoldPlain
    line1Label.textFormat = captionLeft
    line2Label.textFormat = captionLeft
    line3Label.textFormat = captionLeft
    helpButton.textFormat = captionBoldRight

    addChild(titleLabel)
    addChild(line1Label)
    addChild(line2Label)
    addChild(line3Label)
    // The add order sets the stack order: title, three lines, then the help link. The close button
    // is added last and is excluded from the layout.
    addChild(helpButton)
    addChild(closeButton)
  }

  // Pins the close button's x to (view width − button width) after the stack lays out.
  override fun onChildrenUpdate() {
    // The stack must lay out first, so that the width and the button size read below are current.
    super.onChildrenUpdate()

    // For example, a view width of 300 and a button width of 24 put the button at x 276, flush
    // right and ignoring the right margin.
    closeButton.setX(width - closeButton.width)
  }

  // Fills the popup card with the charcoal preset colour.
  override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
    graphics.fillRect(rect, ThemePresets.PresetCharcoal0)
  }

  // Routes the chosen destination to the delegate as an info popup.
  private fun showDestination(destination: LoginErrorView.Destination) {
    // Every destination opens as an info popup. With no delegate, nothing opens.
    val popupType = PopupType.INFO_POPUP
    when (destination) {
      LoginErrorView.Destination.LOST_LOGIN -> delegate?.openLink(popupType)
      LoginErrorView.Destination.CONTACT_US -> delegate?.openLinkInApp(popupType)
    }
  }
}
