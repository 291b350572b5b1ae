/*
 * Turns a failed-login MembersResponse into on-screen text. Assigning response picks a
 * LoginErrorCode, maps it to a ViewState of localisation keys, and binds those keys to a title
 * label and up to two hyperlink texts. A session flag decides how the code is picked: when the
 * flag is on, the server's msg is looked up; when it is off, resultCode and tryUN choose among
 * three codes. Taps on the info button or on hyperlinks reach delegate, so delegate must be set
 * for taps to do anything. Children are created and styled once, in onFirstAttach.
 */
package app.dispatch

import android.content.Context
import app.member.MembersResponse
import app.theme.ThemePresets
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.util.ModuleId
import com.calbeza.loginmodule.LoginErrorCode
import config2.RemoteConfig

open class LoginErrorView(context: Context) : InjectableView(context) {

    /**
     * Content for the help popover that opens from the info button: string keys plus the place its
     * button leads to.
     */
    data class PopoverViewState(
        var titleKey: String? = null,
        var paragraphKey1: String? = null,
        var paragraphKey2: String? = null,
        var paragraphKey3: String? = null,
        var buttonTextKey: String? = null,
        var destination: Destination? = null
    )

    /**
     * The keys are localisation keys. minimumAge fills the "{0}" placeholder, and a non-null
     * popoverViewState turns on the info button.
     */
    data class ViewState(
        val titleKey: String? = null,
        val bodyKey: String? = null,
        val extraBodyKey: String? = null,
        val minimumAge: String? = null,
        val destination: Destination? = null,
        var popoverViewState: PopoverViewState? = null
    )

    /**
     * Where a hyperlink tap leads: LOST_LOGIN goes to openLink and CONTACT_US goes to
     * openLinkInApp.
     */
    enum class Destination { LOST_LOGIN, CONTACT_US }

    /**
     * Taken from this view's height after the title label has laid out, and stays 0 until that
     * happens.
     */
    var originalHeight: Float = 0f

    private val messageView = LabelWithInfoButton(context)
    private val primaryText = HyperlinkTextView(context)
    private val secondaryText = HyperlinkTextView(context)

    /**
     * Declared lateinit, so reading it before it is assigned throws.
     */
    lateinit var remoteConfig: RemoteConfig

    /**
     * While this is null, taps and the post-layout callback are silently dropped.
     */
    internal var delegate: LoginErrorListener? = null

    /**
     * A null response shows only a generic header, with no body text and no link.
     */
    private fun setErrorMessageContainerViewState(membersResponse: MembersResponse?) {
        if (membersResponse == null) {
            viewState = ViewState("failedloginheader2")
            return
        }

        // A missing session or key gives "", so messaging counts as enabled only when the value is
        // exactly "1".
        val flag = GlobalState.getSession()?.get(ConfigKey.LoginMessagingEnabled) ?: ""
        val isLoginErrorMessagingEnabled = flag == "1"

        val loginErrorCode = if (isLoginErrorMessagingEnabled) {
            // A null msg is looked up as "-1", and DETAILS_UNRECOGNISED is used whenever the
            // lookup gives null.
            LoginErrorCode.lookup(membersResponse.msg ?: "-1") ?: LoginErrorCode.DETAILS_UNRECOGNISED
        } else {
            // Here only three codes can come out, and "underage" wins over tryUN when both apply.
            when {
                membersResponse.resultCode == "underage" -> LoginErrorCode.UNDERAGE
                membersResponse.tryUN == true -> LoginErrorCode.DETAILS_UNRECOGNISED_TRY_USERNAME
                else -> LoginErrorCode.DETAILS_UNRECOGNISED
            }
        }

        viewState = when (loginErrorCode) {
            LoginErrorCode.DETAILS_UNRECOGNISED -> {
                // With messaging off, this code shows the account-lock text and no help link or
                // popover.
                if (!isLoginErrorMessagingEnabled) {
                    ViewState("failedloginheader", "failedloginaccountlock")
                } else {
                    ViewState("failedloginheader", "failedlogin_notrecognised", "gethelploggingin", destination = Destination.LOST_LOGIN,
                        popoverViewState = PopoverViewState("failedlogin_help_title",
                            "failedlogin_help_tryagain",
                            "failedlogin_help_tryusername",
                            "failedlogin_help_casesensitive",
                            "gethelploggingin",
                            destination = Destination.LOST_LOGIN
                        )
                    )
                }
            }
            LoginErrorCode.DETAILS_UNRECOGNISED_TRY_USERNAME -> {
                ViewState("failedloginheader", "failedloginemaillock")
            }
            LoginErrorCode.ACCOUNT_BLOCKED_PERM -> {
                ViewState("failedloginheader_accountblockedperm", "failedlogin_accountblockedperm")
            }
            LoginErrorCode.ACCOUNT_BLOCKED_TEMP -> {
                ViewState("failedloginheader_accountblockedtemp", "failedlogin_accountblockedtemp", destination = Destination.CONTACT_US)
            }
            LoginErrorCode.ACCOUNT_LOCKED -> {
                ViewState("failedloginheader_accountlocked", "failedlogin_accountlocked", destination = Destination.LOST_LOGIN)
            }
            LoginErrorCode.UNDERAGE -> {
                // A missing minAge shows as "0". For example, minAge "18" turns "{0}" in the body
                // template into "18".
                val minimumAge = membersResponse.minAge ?: "0"
                ViewState("failedloginheader_underage", "failedlogin_underage", minimumAge = minimumAge)
            }
        }
    }

    /**
     * Every assignment recomputes viewState at once, so assigning the same response again rebinds
     * the views.
     */
    open var response: MembersResponse? = null
        set(value) {
            field = value
            setErrorMessageContainerViewState(value)
        }

    /**
     * Assigning null changes nothing on screen, so the previous bindings stay visible.
     */
    private var viewState: ViewState? = null
        set(value) {
            field = value
            value?.let { viewState ->
                bindViewState(viewState)
            }
        }

    private fun bindViewState(viewState: ViewState) {
        // With no title key, binding stops here and leaves body texts and their visibility as they
        // were.
        messageView.setLabelText(viewState.titleKey ?: return, ModuleId.LoginModule)
        messageView.shouldShowInfoButton = viewState.popoverViewState != null
        // The handler keeps this viewState, so a tap shows the popover of whichever state was
        // bound last.
        messageView.tapHandler = { _ ->
            viewState.popoverViewState?.let { popoverViewState ->
                delegate?.showInfoPopover(didTapInfoButton = messageView.infoButton, popoverViewState)
            }
        }

        viewState.bodyKey?.let { text ->
            primaryText.onHyperlinkTapped = { handleDestination(viewState.destination) }
            primaryText.subscribe(
                text,
                ModuleId.LoginModule,
                { formatMessageTemplate(viewState, it) }
            )
        }
        // A hidden text is also taken out of layout, so the stack leaves no gap for it.
        primaryText.includeInLayout = viewState.bodyKey != null
        primaryText.visible = viewState.bodyKey != null

        viewState.extraBodyKey?.let { extraBodyKey ->
            secondaryText.onHyperlinkTapped = { handleDestination(viewState.destination) }
            secondaryText.unsubscribe(extraBodyKey, ModuleId.LoginModule)
        }
        secondaryText.includeInLayout = viewState.extraBodyKey != null
        secondaryText.visible = viewState.extraBodyKey != null
        // Runs a child update so the layout picks up the new text and visibility.
        requestChildUpdate()
    }

    // Fills the "{0}" placeholder with the minimum age, when one is known.
    private fun formatMessageTemplate(viewState: ViewState, messageTemplate: String): String {
        // When minimumAge is absent, the template is returned unchanged.
        val ageText = viewState.minimumAge ?: return messageTemplate
        return messageTemplate.replace("{0}", ageText)
    }

    private fun handleDestination(destination: Destination?) {
        // A null destination does nothing.
        when (destination) {
            Destination.LOST_LOGIN -> delegate?.openLink(PopupType.HYPERLINK)
            Destination.CONTACT_US -> delegate?.openLinkInApp(PopupType.HYPERLINK)
            else -> Unit
        }
    }

    final override fun onFirstAttach() {
        // The block passed along with the stack centres the two body texts horizontally within
        // this view.
        layout = withAfterOnce(verticalStack(10f, 10f, 20f, 8f)) {
            ComponentView.alignment.centerHorizontally(this@LoginErrorView, primaryText)
            ComponentView.alignment.centerHorizontally(this@LoginErrorView, secondaryText)
        }
        // Makes this view span the full width of its parent.
        percentWidth = 1f

        primaryText.textFormat = smallCentered
        secondaryText.textFormat = smallCentered
        messageView.percentWidth = 1f

        // The texts size themselves to their content in both directions, so they have to be
        // centred explicitly.
        primaryText.autosizeToTextWidth = true
        secondaryText.autosizeToTextWidth = true

        primaryText.autosizeToTextHeight = true
        secondaryText.autosizeToTextHeight = true

        addChild(messageView)
        addChild(primaryText)
        addChild(secondaryText)

        // Remember the laid-out height, then let the delegate know once the update has run.
        messageView.postLayout = {
            originalHeight = this@LoginErrorView.height
            GlobalState.validator.postCallback { delegate?.onDialogDismissed() }
        }
    }

    /**
     * Centres again after each child update, because autosized texts change width whenever their
     * text changes.
     */
    final override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        ComponentView.alignment.centerHorizontally(this, primaryText)
        ComponentView.alignment.centerHorizontally(this, secondaryText)
    }

    final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Background fill covering the whole drawn rect.
        graphics.fillRect(rect, ThemePresets.PresetWhite25)
    }
}
