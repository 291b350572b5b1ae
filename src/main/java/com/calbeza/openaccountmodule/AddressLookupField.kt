/*
 * An address field for a form. Each change to the typed text sends a free-text search, and the
 * server's reply is parsed into tappable option views inside a scrolling results container.
 * Tapping an option either searches inside that group, which adds more options, or sends a select
 * request. A geolocation button starts device locating, and the resulting address is sent to a
 * locate endpoint. Select and locate replies both register their first child stem in the global
 * store and then notify dependant fields. Keyboard show and hide events run tweens that resize the
 * scroll area, and onFirstAttach must run before any of this, since it builds the views and
 * registers the listeners that onStemDetached removes.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.location.Address
import com.calbeza.formlib.FormFieldView
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.KeyboardDelegate
import com.calbeza.gen6.ui.KeyboardHeightNotifier
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.SineEasing
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.sportsbook.App
import logging.LogLevel

/**
 * The four listener roles are registered in onFirstAttach and removed in onStemDetached, so
 * callbacks only reach this field while it is attached.
 */
class AddressLookupField(context: Context) : FormFieldView(context), OpenAccountOptionDelegate, KeyboardDelegate, NotifyListener, AddressResultListener {

    /**
     * Holds resultsContainer. Its height follows scrollMaxHeight rather than being set directly.
     */
    var scroll: ValidatedScrollView? = null

    /**
     * The setter pushes a new value to scroll only when it differs from the current one. The value
     * is written at attach, in onNotify and on every tween frame.
     */
    var scrollMaxHeight: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                scroll?.height = value
            }
    }

    /**
     * The vertical stack inside scroll that receives option views. It is null before onFirstAttach
     * and after onStemDetached, and performFreeTextSearch bails out in that case.
     */
    private var resultsContainer: LayoutView? = null
    private var freeTextField: OpenAccountTextField2? = null
    private var loadingIndicator: StemLabelView? = null
    private var geolocationButton: AutosizeTextView? = null
    /**
     * Becomes true when the last search reply's success value is exactly "0". Later requests send
     * it on as lookupfailed.
     */
    private var lookupFailed: Boolean = false

    /**
     * Flipped only when a keyboard tween completes, not when it starts. This keeps each direction
     * from starting twice. Every write asks for a child layout update.
     */
    var keyBoardUp: Boolean = false
        set(value) {
            field = value
            requestChildUpdate()
        }

    /**
     * Each tween is non-null only while running, because its onComplete handler clears it.
     */
    private var keyboardShowAnimation: Tween? = null
    private var keyboardHideAnimation: Tween? = null

    /**
     * The most recent address delivered by onAddressResult. locateAddress reads it.
     */
    private var selectedAddress: Address? = null
    /**
     * Spinner popup shown during geolocation. It is removed when the locate request succeeds or
     * fails, or when there is no address to locate.
     */
    private var resultsPopup: OpenAccountSpinnerHost? = null
    var topic: String = "#AddressResults#"
    /**
     * Id from the last search reply, empty until a search succeeds. requestAddressSearch omits it
     * while it is empty, but onOptionSelected always sends it.
     */
    private var searchId = ""

    /**
     * Brings up the keyboard on the free-text input rather than changing its text.
     */
    override fun clearInput() {
        freeTextField?.input?.showKeyboard()
    }

    /**
     * Stops locating, keeps the address and sends it to the locate endpoint.
     */
    override fun onAddressResult(result: Address) {
        result?.let {
            OpenAccountView2.instance?.stopLocating()
            this.selectedAddress = it
            locateAddress()
        }
    }

    /**
     * Runs only when no hide tween is active and the keyboard is counted as up. It returns early
     * if the views are already gone.
     */
    override fun onKeyboardHidden(duration: Float) {
        if (keyboardHideAnimation == null && keyBoardUp) {
            val n = scroll ?: return
            val r = loadingIndicator ?: return
            keyboardShowAnimation?.start() // Tween.start halts it where it is

            // Target height with no keyboard. For example, with scale 800, scroll y 120 and
            // indicator height 40, the target is 640.
            val h = OpenAccountView2.scale - n.y - r.height
            // The tween starts from the current scrollMaxHeight. That may be a midway value if the
            // show tween was just halted.
            after(0f) {
                val animation = tween(
                    { setScrollHeightOnHide(it) },
                    scrollMaxHeight,
                    h,
                    duration,
                    SineEasing.outFunction
                )
                // On completion the handle is cleared and keyBoardUp becomes false, so a later
                // show event can start.
                animation.onComplete { clearHideAnimation() }
                keyboardHideAnimation = animation
            }
        }
    }

    override fun onKeyboardShown(keyboardHeight: Float, heightChanged: Boolean, duration: Float) {
        if(keyboardShowAnimation == null && !keyBoardUp) {
            val n = scroll ?: return
            val r = loadingIndicator ?: return
            keyboardHideAnimation?.start() // Tween.start halts it where it is

            // Same sum minus the keyboard height. Using the numbers above with a keyboard of 300,
            // the target is 800 - (40 + 120 + 300) = 340.
            val h = OpenAccountView2.scale - (r.height + (n.y + keyboardHeight))
            after(0f) {
                val animation = tween(
                    { setScrollHeightOnShow(it) },
                    scrollMaxHeight,
                    h,
                    duration,
                    SineEasing.inFunction
                )
                // On completion the handle is cleared and keyBoardUp becomes true, so a later hide
                // event can start.
                animation.onComplete { clearShowAnimation() }
                keyboardShowAnimation = animation
            }
        }
    }

    override fun onOptionSelected(optionID: String, isContainer: Boolean) {
        // A group option searches inside itself with the current text, and the reply adds further
        // options through parseSearchResponse. This path always sends lookupfailed and searchid,
        // even when searchid is empty.
        if (isContainer) {
            val urlVariables = QueryString()
            urlVariables.put("prdid", "1")
            urlVariables.put("pltid", GlobalState.lazyHandlerTwo.platformId)
            urlVariables.put("cid", GlobalState.lazyHandlerTwo.countryId)
            urlVariables.put("csid", GlobalState.lazyHandlerTwo.countryStateId)
            urlVariables.put("lid", GlobalState.lazyHandlerTwo.languageId)
            // Falls back to empty text when the field or its input is missing.
            val text = freeTextField?.input?.text ?: ""

            urlVariables.put("text", text)
            urlVariables.put("manual", "false")
            urlVariables.put("lookupfailed", this.lookupFailed.toString())
            urlVariables.put("searchid", this.searchId)
            urlVariables.put("optionid", optionID)
            urlVariables.put("completeaddress", "false")
            urlVariables.put("pd", OpenAccountView2.formTopicPrefix)

            sendAddressRequest("/addresslookupapi/searchoptionoa", urlVariables)
        } else {
            // A single address hides the results and asks for the complete address. That reply is
            // handled by parseSelectResponse.
            resultsContainer?.visible = false
            requestAddressSearch(false, optionID, true,null)
        }
    }

    /**
     * Builds the children in order: text field, optional geolocation button, scroll with results
     * container, loading indicator. The listeners are registered first.
     */
    override fun onFirstAttach() {
        KeyboardHeightNotifier.getInstance().addDelegate(this)
        OpenAccountView2.instance?.addNotifyListener(this)
        OpenAccountView2.instance?.addLocationDelegate(this)
        layout = verticalStack()
        percentWidth = ScreenMetrics.fullWidth()

        val textField = OpenAccountTextField2(context)
        freeTextField = textField
        textField.stem = stem
        addChild(textField)

        // The geolocation button exists only when Play services are available. Otherwise
        // geolocationButton stays null.
        if (App.isPlayServicesAvailable(context)) {
            geolocationButton = AutosizeTextView(context).apply {
                text = this@AddressLookupField.stem?.stemData?.getString(ComponentRegistry.geolocationText)
                autosizeToTextHeight = true
                autosizeToTextWidth = true
                textFormat = OpenAccountView2.smallLabelStyle
                paddingTop = 10f
                paddingLeft = OpenAccountView2.baseFontSize
                tapHandler = { showFreeTextPopup(this@AddressLookupField, it) }
                this@AddressLookupField.addChild(this)
            }
        }

        scroll = ValidatedScrollView(context).apply {
            percentWidth = ScreenMetrics.fullWidth()
            this@AddressLookupField.addChild(this)
        }

        val container = LayoutView(context).apply {
            layout = verticalStack(
                topMargin = 10f,
                verticalMargin = OpenAccountView2.baseFontSize,
                bottomMargin = 10f
            )
            percentWidth = ScreenMetrics.fullWidth()
            this@AddressLookupField.scroll?.addChild(this)
        }
        resultsContainer = container

        // Every selection change on the text input triggers a search.
        textField.didChangeSelectionHandler = { input -> onFreeTextChanged(this, textField, input) }

        // Hidden until sendAddressRequest shows it. Tapping it hides the results and sends a
        // manual search.
        loadingIndicator = StemLabelView(context).apply {
                visible = false
                stem = this@AddressLookupField.stem
                tapHandler = { hideManualEntry(container, this@AddressLookupField, it) }
                this@AddressLookupField.addChild(this)
            }
        clipsToBounds =  true

        // Starting height of the scroll area: scale minus the scroll's y and the indicator's
        // height. Missing views count as 0.
        scrollMaxHeight = OpenAccountView2.scale - (scroll?.y ?: 0f) - (loadingIndicator?.height ?: 0f)
    }

    /**
     * Unregisters from the three notifiers before dropping view references and cancelling tweens,
     * so no callback reaches the cleared views. super runs last.
     */
    override fun onStemDetached() {
        OpenAccountView2.instance?.removeNotifyListener(this)
        OpenAccountView2.instance?.removeLocationDelegate(this)
        KeyboardHeightNotifier.getInstance().removeDelegate(this)
        resultsPopup?.onLayoutPass()
        resultsPopup = null
        scroll?.onLayoutPass()
        scroll = null
        resultsContainer?.layoutChildren()
        resultsContainer?.onLayoutPass()
        resultsContainer = null
        freeTextField?.onLayoutPass()
        freeTextField = null
        loadingIndicator?.onLayoutPass()
        loadingIndicator = null
        geolocationButton?.onLayoutPass()
        geolocationButton = null
        keyboardShowAnimation?.cancel()
        keyboardShowAnimation = null
        keyboardHideAnimation?.cancel()
        keyboardHideAnimation = null
        super.onStemDetached()
    }

    /**
     * Recomputes the maximum height only while the keyboard is down, so it does not override the
     * height a show tween set.
     */
    override fun onNotify() {
        layout = verticalStack()
        if (!keyBoardUp) {
            val n = scroll ?: return
            val r = loadingIndicator ?: return
            scrollMaxHeight = OpenAccountView2.scale - n.y - r.height
        }
    }

    /**
     * Optional values are added only when set. lookupfailed and completeaddress are sent only when
     * true. For example, requestAddressSearch(true) from hideManualEntry sends manual=true and no
     * optionid.
     */
    private fun requestAddressSearch(
        manual: Boolean,
        optionID: String? = null,
        completeAddress: Boolean = false,
        houseNumber: String? = null
    ) {
        val loader = HttpLoader()
        loader.bytesCallback = { data -> parseSelectResponse(this, data) }
        loader.failureCallback = { error, _, _ -> logSelectError(error) }

        val urlVariables = QueryString()
        urlVariables.put("prdid", "1")
        urlVariables.put("pltid", GlobalState.lazyHandlerTwo.platformId)
        urlVariables.put("cid", GlobalState.lazyHandlerTwo.countryId)
        urlVariables.put("csid", GlobalState.lazyHandlerTwo.countryStateId)
        urlVariables.put("lid", GlobalState.lazyHandlerTwo.languageId)
        urlVariables.put("manual", manual.toString())
        urlVariables.put("pd", OpenAccountView2.formTopicPrefix)

        if (lookupFailed) {
            urlVariables.put("lookupfailed", lookupFailed.toString())
        }
        if (searchId.isNotEmpty()) {
            urlVariables.put("searchid", searchId)
        }
        optionID?.let { urlVariables.put("optionid", it) }
        if (completeAddress) {
            urlVariables.put("completeaddress", completeAddress.toString())
        }
        houseNumber?.let { urlVariables.put("housenumber", it) }

        val options = HttpLoader.RequestOptions()
        options.method = HttpLoader.HttpMethod.GET
        options.urlVariables = urlVariables
        // Every occurrence of "www" in the host is replaced by "members". The same base is used by
        // the other two request builders.
        loader.executeRequest(GlobalState.config.domain.hostWithScheme().replace("www", "members") + "/addresslookupapi/searchoptionoa", options)
    }

    /**
     * With no address to locate, it only removes the spinner popup.
     */
    private fun locateAddress() {
        val selectedAddress = selectedAddress ?: run {
            resultsPopup?.let {
                PopupManager.removePopup(it)
            }
            return
        }

        val loader = HttpLoader()
        loader.bytesCallback = { data -> parseLocateResponse(this, data) }
        loader.failureCallback = { error, _, _ -> onGeolocationFailed(this, error) }

        val urlVariables = QueryString()
        urlVariables.put("prdid", "1")
        urlVariables.put("pltid", GlobalState.lazyHandlerTwo.platformId)
        urlVariables.put("cid", GlobalState.lazyHandlerTwo.countryId)
        urlVariables.put("csid", GlobalState.lazyHandlerTwo.countryStateId)
        urlVariables.put("lid", GlobalState.lazyHandlerTwo.languageId)

        val subThoroughfare = selectedAddress.subThoroughfare ?: ""

        // Joins the number and the street with a space. For example, "12" and "High St" give "12
        // High St", and with no street the line is just "12".
        val line1 = selectedAddress.thoroughfare?.let { "$subThoroughfare $it" } ?: subThoroughfare
        urlVariables.put("addr_line_1", line1)
        urlVariables.put("addr_line_2", selectedAddress.subLocality ?: "")
        // The third line is always sent empty.
        urlVariables.put("addr_line_3", "")
        urlVariables.put("addr_twn_cty", selectedAddress.locality ?: "")
        urlVariables.put("addr_state_region_text", selectedAddress.adminArea ?: "")
        urlVariables.put("addr_pst_cde", selectedAddress.postalCode ?: "")

        val options = HttpLoader.RequestOptions()
        options.method = HttpLoader.HttpMethod.GET
        options.urlVariables = urlVariables
        loader.executeRequest(GlobalState.config.domain.hostWithScheme().replace("www", "members") + "/addresslookupapi/locate", options)
    }

    /**
     * Shared by the free-text search and the group option search, and both replies go to
     * parseSearchResponse. The loading indicator is shown right after the request is issued.
     */
    private fun sendAddressRequest(endpoint: String, urlVariables: QueryString) {
        val loader = HttpLoader()
        loader.bytesCallback = { data -> parseSearchResponse(this, data) }
        loader.failureCallback = { error, _, _ -> logSearchError(endpoint, error) }

        val options = HttpLoader.RequestOptions()
        options.method = HttpLoader.HttpMethod.GET
        options.urlVariables = urlVariables
        loader.executeRequest(GlobalState.config.domain.hostWithScheme().replace("www", "members") + endpoint, options)

        loadingIndicator?.visible = true
    }

    /**
     * Frames that yield NaN are skipped, so the scroll height is never set to NaN.
     */
    private fun setScrollHeightOnHide(h: Float) {
        if (h.isNaN()) {
            return
        } else {
            scrollMaxHeight = h
        }
    }

    private fun clearHideAnimation() {
        keyboardHideAnimation = null
        keyBoardUp = false
    }

    private fun setScrollHeightOnShow(h: Float) {
        if (h.isNaN()) {
            return
        } else {
            scrollMaxHeight = h
        }
    }

    private fun clearShowAnimation() {
        keyboardShowAnimation = null
        keyBoardUp = true
    }

    companion object {
        /**
         * Forwards each text change straight to the search.
         */
        private fun onFreeTextChanged(e: AddressLookupField, d: OpenAccountTextField2, c: TextFieldView) {
            performFreeTextSearch(e, d, c)
        }

        private fun performFreeTextSearch(e: AddressLookupField, d: OpenAccountTextField2, c: TextFieldView) {
            // Does nothing when onFirstAttach has not run or onStemDetached has cleared the views.
            e.resultsContainer ?: return

            // Lays out the geolocation button and the results container before deciding whether to
            // search.
            e.geolocationButton?.onLayoutPass()
            e.resultsContainer?.layoutChildren()

            val text = d.input?.text ?: ""
            // Empty text sends no request and leaves the shown results as they are.
            if (text.isEmpty()) {
                return
            }

            val urlVariables = QueryString()
            urlVariables.put("prdid", "1")
            urlVariables.put("pltid", GlobalState.lazyHandlerTwo.platformId)
            urlVariables.put("cid", GlobalState.lazyHandlerTwo.countryId)
            urlVariables.put("csid", GlobalState.lazyHandlerTwo.countryStateId)
            urlVariables.put("lid", GlobalState.lazyHandlerTwo.languageId)
            urlVariables.put("text", text)
            urlVariables.put("pd", OpenAccountView2.formTopicPrefix)

            e.sendAddressRequest("/addresslookupapi/searchoa", urlVariables)
        }

        /**
         * Requires the form instance. The popup is stored so that locate replies or failures can
         * remove it, and startLocating is called only after the popup is added.
         */
        private fun showFreeTextPopup(e: AddressLookupField, t: Tap) {
            val h = OpenAccountView2.instance ?: return
            val popup = OpenAccountSpinnerHost(e.context)
            e.resultsPopup = popup

            PopupManager.addPopup(
                popup,
                sentRoot = h
            )
            h.startLocating()
        }

        private fun parseSearchResponse(e: AddressLookupField, c: ByteArray) {
            // The response is parsed under this field's topic name. If it holds no stem, nothing
            // changes.
            val topic = OpenAccountView2.messageParser.parseMessage(c, e.topic).firstOrNull()?.header ?: return

            e.resultsContainer?.layoutChildren()
            e.resultsContainer?.visible = true
            e.resultsContainer?.includeInLayout = true
            // searchId and lookupFailed are updated from the header before any option is built, so
            // later requests carry the new values. A missing success value leaves lookupFailed
            // false.
            e.searchId = topic.stemData.getString(ComponentRegistry.id) ?: ""
            e.lookupFailed = topic.stemData.getString(ComponentRegistry.success) == "0"

            // With no children, a single non-group option shows the server's message.
            if (topic.getChildren().isEmpty()) {
                OpenAccountOptionView(e.context).apply {
                    text = topic.stemData.getString(ComponentRegistry.message) ?: ""
                    container = false
                    delegate = e
                    e.resultsContainer?.addChild(this)
                }
                return
            }

            for (child in topic.getChildren()) {
                val addressContainerText =
                    child.stemData.getString(ComponentRegistry.count) ?: ""
                // For example, a count of "3" makes a group option whose amount text comes from
                // the template. A count of "1", or one that is not a number, gives a plain option
                // with an empty amount.
                val multiple = addressContainerText.toIntOrNull()?.let { it > 1 } ?: false

                OpenAccountOptionView(e.context).apply {
                    text = child.stemData.getString(ComponentRegistry.title) ?: ""
                    descriptionText =
                        child.stemData.getString(ComponentRegistry.description) ?: ""
                    optionID =
                        child.stemData.getString(ComponentRegistry.id) ?: ""
                    container = multiple
                    delegate = e
                    // The field's template marks where the number of addresses goes with \u00ac
                    addressesAmount = if (multiple) {
                        e.stem?.stemData?.getString(ComponentRegistry.amountTemplate)
                            ?.replace("\u00ac", addressContainerText)
                    } else {
                        ""
                    } ?: ""

                    e.resultsContainer?.addChild(this)
                }
            }
        }

        /**
         * Endpoints containing "select" in lower case are labelled as select results. Every other
         * endpoint is labelled as a free-text lookup.
         */
        private fun logSearchError(s: String, error: String) {
            val performedSearch = if (s.contains("select", false)) {
                "Select Free Text Result"
            } else {
                "Free Text Lookup"
            }

            GlobalState.logger.log(
                "Error during address search",
                LogLevel.ERROR,
                mapOf("Error" to error,"Performed search" to performedSearch,"Endpoint" to s))
        }

        /**
         * The spinner popup is removed before the failure is logged.
         */
        private fun onGeolocationFailed(e: AddressLookupField, s: String)  {
            e.resultsPopup?.let {
                PopupManager.removePopup(it)
            }
            logGeolocationError(e, s)
        }

        private fun logGeolocationError(e: AddressLookupField, s: String) {
            GlobalState.logger.log("FieldAddressFreeText: Error using geolocation to autocomplete address", LogLevel.ERROR)
        }

        /**
         * The popup is removed before parsing, so it goes away even when the reply holds no stem.
         */
        private fun parseLocateResponse(e: AddressLookupField, c: ByteArray) {
            e.resultsPopup?.let {
                PopupManager.removePopup(it)
            }

            val topic = OpenAccountView2.messageParser.parseMessage(c, e.topic).firstOrNull()?.header ?: return

            // Only the first child is registered. Dependant fields are notified only when a header
            // was parsed.
            topic.getChildren().firstOrNull()?.let { GlobalState.stemStore.register(it) }
            e.notifyDependantFields?.invoke()
        }

        /**
         * Same handling as a locate reply, without the popup removal.
         */
        private fun parseSelectResponse(e: AddressLookupField, c: ByteArray) {
            val topic = OpenAccountView2.messageParser.parseMessage(c, e.topic).firstOrNull()?.header ?: return

            topic.getChildren().firstOrNull()?.let { GlobalState.stemStore.register(it) }
            e.notifyDependantFields?.invoke()
        }

        private fun logSelectError(s: String) {
            GlobalState.logger.log("FieldAddressFreeText: Error Performing Select Free Text Result", LogLevel.ERROR)
        }

        /**
         * Hides the given results container and then requests a manual search with no option.
         */
        private fun hideManualEntry(z: LayoutView, e: AddressLookupField, t: Tap) {
            z.visible = false
            e.requestAddressSearch(true)
        }
    }
}
