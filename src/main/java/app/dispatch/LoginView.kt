package app.dispatch

import android.content.Context
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import app.member.LoginCallback
import app.member.LoginController
import app.member.MembersResponse
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.KeyboardType2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId
import com.calbeza.loginmodule.SessionManager
import java.lang.ref.WeakReference

/**
 * The user-name and password login form, shown as a popup by the standard login handler.
 *
 * Login sends both fields and the keep-me-logged-in tick through [LoginController.loginWithCredentials];
 * an empty field is marked as required instead. A refused login shows the server's reason in a
 * [LoginErrorView]; a successful one sets the login state up again (which closes the form) and,
 * when the biometrics row is ticked, turns biometric login on.
 */
class LoginView(context: Context) : InjectableContainer(context), AnimatedVisibility, LoginCallback, LoginErrorListener, ActionListener {

    /** Set by the view injector. */
    lateinit var loginAPI: LoginController

    private val usernameField = ValidatedTextField(context)
    private val passwordField = ValidatedTextField(context)
    private val kmlCheckbox = LoginCheckbox(context)
    private val biometricsRow = BiometricsView(context)
    private val loginButton = SpinnerView(context)
    private var errorView: LoginErrorView? = null
    private var helpPopup: LoginHelpPopupView? = null

    override fun onFirstAttach() {
        layout = verticalStack(10f, 20f, 20f, 20f)
        // As wide as the screen, its inputs resized with it (a fixed 340 ran off a 320-wide screen)
        UiState.registerObserver(this) { width = it.width }

        usernameField.percentWidth = 1f
        usernameField.height = 44f
        usernameField.inputField.unsubscribe(USERNAME_KEY, ModuleId.LoginModule)
        addChild(usernameField)

        passwordField.percentWidth = 1f
        passwordField.height = 44f
        passwordField.inputField.contentType = KeyboardType2.Password
        passwordField.inputField.unsubscribe(PASSWORD_KEY, ModuleId.LoginModule)
        addChild(passwordField)

        addChild(kmlCheckbox)

        // The biometrics row is offered only where the device can use it.
        biometricsRow.percentWidth = 1f
        biometricsRow.includeInLayout = SessionManager.instance.hasTouch
        biometricsRow.visible = biometricsRow.includeInLayout
        addChild(biometricsRow)

        loginButton.percentWidth = 1f
        loginButton.height = 44f
        loginButton.delegate = this
        addChild(loginButton)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetWhite25)
    }

    /** The login button was tapped. */
    override fun onAction() {
        val username = usernameField.inputField.textField.text.toString().trim()
        val password = passwordField.inputField.textField.text.toString()
        if (username.isEmpty()) usernameField.inputState = InputState.RequiredFieldWarning
        if (password.isEmpty()) passwordField.inputState = InputState.RequiredFieldWarning
        if (username.isEmpty() || password.isEmpty()) return

        dismissErrorView()
        loginButton.begin()
        loginAPI.delegate = WeakReference(this)
        loginAPI.loginWithCredentials(username, password, kmlCheckbox.checkboxChecked)
    }

    fun hideLogin() {
        usernameField.inputField.hideKeyboard()
        passwordField.inputField.hideKeyboard()
        PopupManager.removePopup(this)
    }

    // ---- LoginCallback ----

    /** Logged in: the login state is set up again, which closes this form through its handler. */
    override fun onDataReceived(result: ByteArray) {
        loginButton.markFinishing()
        if (biometricsRow.checkboxChecked) {
            SessionManager.instance.cancelFingerprint()
        }
        SessionManager.instance.reset()
    }

    override fun onDismiss() {
        loginButton.reset()
        hideLogin()
    }

    override fun onResult(result: MembersResponse) {
        // The redirect request that follows decides the outcome.
    }

    /** Refused: the form stays open and shows why. */
    override fun onResponse(response: MembersResponse?) {
        loginButton.reset()
        val view = errorView ?: LoginErrorView(context).also {
            it.delegate = this
            it.width = usernameField.width
            errorView = it
            insertChild(it, 0)
        }
        view.response = response
    }

    // ---- LoginErrorListener ----

    /** The lost-login help page. */
    override fun openLink(source: PopupType) {
        openWebLink(WebLinkId.LOSTLOGIN)
    }

    /** The contact page. */
    override fun openLinkInApp(source: PopupType) {
        openWebLink(WebLinkId.CONTACTUS)
    }

    private fun openWebLink(id: WebLinkId) {
        val url = CardConfigLoader.getInstance().getUrlById(id)
        if (url.isEmpty()) return
        hideLogin()
        AppNavigationManager.instance.navigateTo(url)
    }


    override fun showInfoPopover(didTapInfoButton: ComponentView, withViewState: LoginErrorView.PopoverViewState) {
        val popup = helpPopup ?: LoginHelpPopupView(context).also {
            it.delegate = this
            helpPopup = it
            PopupManager.addPopup(it)
        }
        popup.viewState = withViewState
    }

    override fun onDialogDismissed() {
        requestChildUpdate()
    }

    override fun onClose() {
        helpPopup?.let { PopupManager.removePopup(it) }
        helpPopup = null
    }

    private fun dismissErrorView() {
        errorView?.let { removeSubview(it) }
        errorView = null
    }

    companion object {
        private const val USERNAME_KEY = "username"
        private const val PASSWORD_KEY = "password"
    }
}
