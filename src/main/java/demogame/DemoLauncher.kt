package demogame

/**
 * The demo game offered with the login overlay: the casino site says whether it is offered
 * (Gaming_Login's show_demo), and the casino tab says what starting it does.
 */
object DemoLauncher {
    var demoEnabled: Boolean = false

    private var onDemoLaunch: (() -> Unit)? = null

    fun setOnDemoLaunch(action: () -> Unit) {
        onDemoLaunch = action
    }

    /** Starts the demo game through the casino tab's action. */
    fun launch() {
        onDemoLaunch?.invoke()
    }
}
