/*
 * Runs a multi-step registration inside a popup. A topic subscription delivers a stem whose styled
 * children become forms laid side by side in a scroller, and selectFormIndex slides the scroller
 * to the current form. Each submit posts that form's values to the register endpoint: a reply with
 * error children goes back to the form, and any other reply goes through handleFormResult, which
 * saves the values and then replaces the forms, moves to the next one or ends the journey. Entered
 * values are kept for a day, both in shared preferences and in a UserPreferences copy. Indices,
 * sizes and styles sit in the companion and reach the view only through the instance given to
 * setActiveInstance.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import app.theme.ThemePresets
import com.calbeza.formlib.FormStyleRegistry
import com.calbeza.formlib.FormValidatorRegistry
import com.calbeza.formlib.StyleRegistry2
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.Form
import com.calbeza.formlib.FormHandler
import com.calbeza.formlib.errorPrefix
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.MessageParser
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.KeyboardType
import com.calbeza.gen6.ui.KeyboardType2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.tween
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import android.location.Address
import android.location.Geocoder
import android.os.Build
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import java.net.HttpCookie
import logging.EntryType
import logging.LogLevel
import logfields.LogFieldFactory

/**
 * The native open-account screen: pages through the registration forms of the open-account topic,
 * one form per step, hands each form's exported data to the members server and keeps the entered
 * values in OpenAccountPreferences so a later start can resume. One instance is active at a time
 * (setActiveInstance); the fields reach it and its sizes and styles through the companion.
 */
class OpenAccountView2(context: Context) : ComponentView(context), FormHandler, AnimatedVisibility {

    /**
     * Notified through notifyScale whenever the companion's scale is set.
     */
    private val scaleDelegates = ArrayList<NotifyListener>()
    /**
     * Notified after every geolocation attempt, whether or not an address was found.
     */
    private val notifyListeners = ArrayList<NotifyListener>()
    /**
     * Receives the reverse-geocoded address; only successful lookups reach these.
     */
    private val locationDelegates = ArrayList<AddressResultListener>()
    /**
     * Notified through onActionDone each time the companion's pageIndex is set, including the
     * resets in selectFormIndex and dismissForms.
     */
    val pageDelegates = ArrayList<ActionListener>()
    /**
     * Fields whose focus hideKeyboard clears.
     */
    private val focusableFields = ArrayList<FocusClearable>()
    /**
     * Forms in scroller order; a form's index here is the formIndex that shows it.
     */
    private val forms = ArrayList<Form>()
    private val subscribedTopics = ArrayList<String>()

    /** Holds the forms side by side; its x offset shows the form at formIndex. */
    val scroller = ValidatedScrollView(context)
    /**
     * Kept only for reference; setScrollField also joins it to the page delegates when it can take
     * page changes.
     */
    private var scrollField: ComponentView? = null
    /**
     * Held so stopLocating can remove the same callback that startLocating registered; null when
     * no request is running.
     */
    private var locationCallback: LocationCallback? = null

    var customerId: String? = null
    var activePicker: Any? = null
    var triggerLoginModal: (() -> Unit)? = null

    init {
        // The open-account checks (some asked of the server) join the form library's validators.
        FormValidatorRegistry.registerValidators(validationHandlers)
        // The open-account field and page classes join the form library's styles.
        StyleRegistry2.registerStyles(infoTypes)
        FormStyleRegistry.registerStyles(pageTypes)
    }

    /**
     * Size changes from UiState resize the view, the scroller and the shared pageHeight. New forms
     * are placed using the width in effect when they are created.
     */
    override fun onFirstAttach() {
        // The screen's own background, the module's navy (its rows and its spinner screen draw it too), under its forms
        backgroundColor = ThemePresets.PresetDarkNavy0
        addChild(scroller)
        UiState.registerObserver(this) { size ->
            width = size.width
            height = size.height
            pageHeight = size.height
            scroller.width = size.width
            scroller.height = size.height
        }
    }

    /**
     * Each add method ignores a listener that is already present, so a listener is notified once
     * per event even if it registers twice.
     */
    fun addScaleDelegate(delegate: NotifyListener) { if (delegate !in scaleDelegates) scaleDelegates.add(delegate) }
    fun removeScaleDelegate(delegate: NotifyListener) { scaleDelegates.remove(delegate) }
    fun addNotifyListener(listener: NotifyListener) { if (listener !in notifyListeners) notifyListeners.add(listener) }
    fun removeNotifyListener(listener: NotifyListener) { notifyListeners.remove(listener) }
    fun addLocationDelegate(delegate: AddressResultListener) { if (delegate !in locationDelegates) locationDelegates.add(delegate) }
    fun removeLocationDelegate(delegate: AddressResultListener) { locationDelegates.remove(delegate) }
    fun addPageDelegate(delegate: ActionListener) { if (delegate !in pageDelegates) pageDelegates.add(delegate) }
    fun addFocusableField(field: FocusClearable) { if (field !in focusableFields) focusableFields.add(field) }

    /** The scroll field of pages follows the page index as the header does (the back arrow slides it back). */
    fun setScrollField(field: ComponentView) { scrollField = field; (field as? ActionListener)?.let { addPageDelegate(it) } }

    /** Drops the focus of every field, which closes the keyboard. */
    fun hideKeyboard() {
        focusableFields.forEach { it.clearFocus() }
    }

    /**
     * Returns a copy, so callers cannot change the subscription list.
     */
    fun getSubscribedTopics(): List<String> = subscribedTopics.toList()

    /** Loads the open-account topic and shows the first form over the current screen. */
    fun startOpenAccount() {
        // Each load of the topic goes to handleFormResult with no form data and no form. A reply
        // without form children therefore resumes at the form named by currentFormId.
        val topic = formTopicPrefix
        if (topic !in subscribedTopics) subscribedTopics.add(topic)
        GlobalState.messageHandler.subscribe(topic) { loaded ->
            GlobalState.store.findStem(loaded)?.let { handleFormResult(it, null, null) }
        }
        // The popup is added only when the view has no parent yet, so repeated starts do not stack
        // it.
        if (parent == null) PopupManager.addPopupWithDarkwash(this)
    }

    /**
     * A stem with forms replaces the shown forms (the stored progress fills them); an empty result
     * after the last form ends the journey.
     */
    override fun handleFormResult(stem: TopicStem?, formData: List<FieldDataReadOnly>?, form: Form?) {
        // Values are saved before the reply is examined, so they persist even when the journey
        // ends below.
        formData?.let { saveProgress(it) }
        // Only children carrying a style count as forms; a null stem counts as no forms.
        val formStems = stem?.getChildren()?.filter { it.stemData.getString(ComponentRegistry.style) != null } ?: emptyList()
        if (formStems.isEmpty()) {
            // A finished web step (no form of its own) continues at the form of the route it named (currentFormId)
            if (form == null) forms.indexOfFirst { it.stem?.stemData?.getString(ComponentRegistry.id) == currentFormId }.takeIf { it >= 0 }?.let { selectFormIndex(it) }
            else if (formIndex < forms.size - 1) selectFormIndex(formIndex + 1) else closeOpenAccount(false, true)
            return
        }
        // Old forms are removed first, so the new set starts at index 0 and at offset 0.
        dismissForms()
        formStems.forEach { formStem ->
            val next = OpenAccountForm(context)
            next.formHandler = this
            // Each new form gets the saved values that have not yet expired.
            next.savedValues = loadProgress()
            next.stem = formStem
            // Each form sits one view-width to the right of the previous one, for example at 0,
            // 400 and 800 for a width of 400. This lines it up with the scroller offset that
            // selectFormIndex targets.
            next.x = forms.size * width
            forms.add(next)
            scroller.addChild(next)
        }
        // The first new form becomes the route that a later form-less reply falls back to.
        currentFormId = formStems.first().stemData.getString(ComponentRegistry.id) ?: ""
        selectFormIndex(0)
    }

    /** Sends a form's exported values; field errors come back as a stem with error children. */
    override fun submitForm(form: Form?, exportedData: List<FieldDataReadOnly>, handleServerValidationError: (TopicStem) -> Unit) {
        val query = QueryString()
        exportedData.forEach { query.put(it.key, it.value) }
        // The topic prefix is sent as pd with every submit.
        query.put("pd", formTopicPrefix)
        val loader = AccountRequestHeaders()
        // The loading row is switched with false before the request and back with true on either
        // outcome.
        loadingOverlay?.onTransition(false) {}
        // Only the first parsed message's header is used. If none of its children has a style
        // starting with errorPrefix, the reply counts as success and handleFormResult gets the
        // exported data to save.
        loader.bytesCallback = { data ->
            loadingOverlay?.onTransition(true) {}
            val result = messageParser.parseMessage(data, formTopicPrefix).firstOrNull()?.header
            val errors = result?.getChildren()?.filter { it.stemData.getString(ComponentRegistry.style)?.startsWith(errorPrefix) == true }
            if (result != null && !errors.isNullOrEmpty()) handleServerValidationError(result)
            else handleFormResult(result, exportedData, form)
        }
        // On failure the form leaves its processing state so it can be sent again; nothing is
        // saved and the screen stays where it is.
        loader.failureCallback = { msg, _, _ ->
            loadingOverlay?.onTransition(true) {}
            form?.setFormProcessing(false)
            GlobalState.logger.log("Open account submit failed", LogLevel.ERROR, mapOf("Error" to msg), entryType = EntryType.OPENACCOUNT_ENTRY)
        }
        // Each occurrence of "www" in the base URL is replaced with "members" to reach the
        // register endpoint, and the values are posted form-encoded.
        loader.executeRequest("${GlobalState.getBaseUrl().replace("www", "members")}/openaccountapi/register",
            HttpLoader.RequestOptions(HttpLoader.HttpMethod.POST, HttpLoader.ContentType.FORM_ENCODED, urlVariables = query))
    }

    /** The saved values of the given comma-separated field ids (all saved values for an empty list). */
    fun collectFieldValues(fieldIds: String): Map<String, String> {
        // Only unexpired progress is read, so after a day this returns an empty map whatever ids
        // are asked for.
        val saved = loadProgress()
        // For example, "a, b,,c" gives the ids a, b and c. An empty string splits to one blank id,
        // which the filter removes, so all saved values are returned.
        val ids = fieldIds.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        return if (ids.isEmpty()) saved else saved.filterKeys { it in ids }
    }

    /** Continues natively at the route the web registration names. */
    fun setDataFromMembersWebview(nativeRouteId: String) {
        // Only records the route; it takes effect the next time handleFormResult gets a reply
        // without forms and no form.
        currentFormId = nativeRouteId
    }

    /**
     * Closes without marking completion, so the saved progress stays.
     */
    fun openFormPage(animated: Boolean) = close(animated)

    fun sendValidateCallback(cancel: Boolean) {
        // If there is no form at formIndex, the submit does nothing.
        if (cancel) close(animated = true) else forms.getOrNull(formIndex)?.submit()
    }

    fun close(animated: Boolean) = closeOpenAccount(animated, false)

    /** Takes the screen away; a finished journey also forgets the stored progress. */
    fun closeOpenAccount(animated: Boolean, completed: Boolean) {
        // Stops any running location request and hides the keyboard before the forms go away.
        stopLocating()
        hideKeyboard()
        if (completed) {
            // Only a completed journey clears the saved values; a plain close keeps them for the
            // next start.
            preferences().edit().remove(OpenAccountPreferences.className).apply()
            // and the copy that the fields prefill themselves from, so the next registration opens empty
            UserPreferences.additionalPrefs[OpenAccountPreferences::class.qualifiedName ?: ""] = OpenAccountPreferences()
        }
        dismissForms()
        PopupManager.removePopup(this)
    }

    /**
     * Removes every form and resets formIndex, pageIndex, subPageIndex and pageLabels. Setting
     * pageIndex here also notifies the page delegates.
     */
    fun dismissForms() {
        forms.forEach { scroller.removeSubview(it) }
        forms.clear()
        formIndex = 0
        pageIndex = 0
        subPageIndex = 0
        pageLabels = emptyList()
    }

    /**
     * Uses the same request as startLocating, so a settings check matches what will actually be
     * asked for.
     */
    fun createLocationSettings(): LocationSettingsRequest =
        LocationSettingsRequest.Builder().addLocationRequest(locationRequest()).build()

    /** Asks for one location fix; its reverse-geocoded address prefills the address fields. */
    @SuppressLint("MissingPermission")
    fun startLocating() {
        // A new callback replaces the stored one; stopLocating removes only the callback stored
        // last.
        val callback = ReverseGeocodeLocationCallback(this, context)
        locationCallback = callback
        try {
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest(), callback, Looper.getMainLooper())
        } catch (e: SecurityException) {
            // Without location permission the request throws a SecurityException; listeners are
            // then notified at once with no address.
            applyGeolocation(null)
        }
    }

    fun stopLocating() {
        locationCallback?.let { LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(it) }
        locationCallback = null
    }

    fun applyGeolocation(address: Address?) {
        // Stopping first makes each request one-shot even if more results arrive. The lists are
        // copied before iterating, so a listener can remove itself during the callback.
        stopLocating()
        address?.let { a -> locationDelegates.toList().forEach { it.onAddressResult(a) } }
        notifyListeners.toList().forEach { it.onNotify() }
    }

    /**
     * Balanced-power priority with a 1000 ms interval, ending after one update.
     */
    private fun locationRequest(): LocationRequest = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 1000L).setMaxUpdates(1).build()

    private fun preferences() = context.getSharedPreferences(OpenAccountPreferences.className, Context.MODE_PRIVATE)

    /** Entered values are kept for one day. */
    private fun saveProgress(data: List<FieldDataReadOnly>) {
        val prefs = OpenAccountPreferences()
        // New values overwrite saved ones under the same key; if the saved set has expired, the
        // merge starts from empty.
        prefs.stringValues = LinkedHashMap(loadProgress()).also { values -> data.forEach { values[it.key] = it.value } }
        // The save time is stored in milliseconds, as a Double, and checked by loadProgress.
        prefs.lastValue = System.currentTimeMillis().toDouble()
        prefs.enabled = true
        preferences().edit().putString(OpenAccountPreferences.className, prefs.serialize()).apply()
        // The fields prefill themselves from the user preferences' copy (PREFERENCE_KEY entries).
        UserPreferences.additionalPrefs[OpenAccountPreferences::class.qualifiedName ?: ""] = prefs
    }

    private fun loadProgress(): Map<String, String> {
        // A missing entry, JSON that does not parse, or a missing save time each give no values.
        val json = preferences().getString(OpenAccountPreferences.className, null) ?: return emptyMap()
        val prefs = runCatching { JsonUtil.fromString(json, OpenAccountPreferences::class.java) }.getOrNull() ?: return emptyMap()
        val savedAt = prefs.lastValue ?: return emptyMap()
        // For example, values saved 25 hours ago are 90,000,000 ms old, which is not under
        // 86,400,000, so nothing is returned.
        return if (System.currentTimeMillis() - savedAt < PROGRESS_LIFETIME_MS) prefs.stringValues else emptyMap()
    }

    private fun notifyScale() = scaleDelegates.toList().forEach { it.onNotify() }

    companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
         */
        const val PROGRESS_LIFETIME_MS = 24L * 60 * 60 * 1000

        var instance: OpenAccountView2? = null
            private set
        /** The step's loading row (FormInputView): its spinner runs while a step is being sent. */
        var loadingOverlay: TransitionPage? = null
        /**
         * Same value as instance.
         */
        val current: OpenAccountView2? get() = instance
        /**
         * Until this is called, scale and pageIndex changes notify nobody, and selectFormIndex
         * only updates indices without moving the scroller.
         */
        @JvmStatic fun setActiveInstance(view: OpenAccountView2) { instance = view }

        /** Open-account topic; the prefix of its stems and the pd of the members calls. */
        const val formTopicPrefix = "#OAM#"
        val messageParser = MessageParser("OpenAccount")
        var config: OpenAccountConfig? = null
        /**
         * Id of the form to resume at. It is set to the first form of each new set and by
         * setDataFromMembersWebview.
         */
        var currentFormId: String = ""

        const val baseFontSize = 15f
        const val largeFontSize = 20f
        const val sidePadding = 15f
        const val horizontalPadding = 15f
        const val margin = 15f
        const val fieldHeight = 68f
        /**
         * Kept equal to the view height by the UiState observer.
         */
        var pageHeight = 0f
        var scale = 0f
            set(value) { field = value; instance?.notifyScale() }

        var formIndex = 0
            /**
             * Changed only in this companion: selectFormIndex sets it and dismissForms resets it.
             */
            private set
        var pageIndex = 0
            set(value) { field = value; instance?.pageDelegates?.toList()?.forEach { it.onActionDone() } }
        var subPageIndex = 0
        var pageLabels: List<String> = emptyList()

        /** Shows the form at [index] by sliding the forms' scroller to it. */
        @JvmStatic fun selectFormIndex(index: Int) {
            formIndex = index
            pageIndex = 0
            val view = instance ?: return
            // Tweens the scroller from its current offset to index × width over 0.3 with ease-in.
            // For example, index 2 at width 400 ends at 800, where the third form sits.
            tween({ view.scroller.contentOffset.x = it }, view.scroller.contentOffset.x, index * view.width, 0.3f, Easing.easeInFunction)
        }

        /**
         * Input type names map to keyboards; a name not listed, such as "pin" here, gives null.
         */
        val keyboardTypes: Map<String, KeyboardType> = mapOf(
            "email" to KeyboardType.emailAddress, "number" to KeyboardType.numberPad,
            "tel" to KeyboardType.phonePad, "decimal" to KeyboardType.NumberDecimal, "text" to KeyboardType.Text
        )
        /**
         * A second mapping for "tel", "pin" and "text"; "email", "number" and "decimal" give null
         * here.
         */
        val contentTypes: Map<String, KeyboardType2> = mapOf("tel" to KeyboardType2.Phone, "pin" to KeyboardType2.Pin, "text" to KeyboardType2.Text)

        /**
         * Shared text styles for the fields. Sizes run from 11 to 15, with bold used for focused
         * labels, buttons and captions.
         */
        val bodyStyle = TextStyle(FontCache.getSized(15f), ThemePresets.PresetWhite50, Gravity.left)
        val focusedBodyStyle = TextStyle(FontCache.getSized(15f), ThemePresets.PresetWhite75, Gravity.left)
        val centeredBodyStyle = TextStyle(FontCache.getSized(15f), ThemePresets.PresetWhite50, Gravity.center)
        val smallBodyStyle = TextStyle(FontCache.getSized(12f), ThemePresets.PresetWhite, Gravity.left)
        val fieldLabelStyle = TextStyle(FontCache.getSized(15f), ThemePresets.PresetWhite, Gravity.left)
        val focusedFieldLabelStyle = TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetWhite, Gravity.left)
        val centeredLabelStyle = TextStyle(FontCache.getSized(15f), ThemePresets.PresetWhite, Gravity.center)
        val fieldHintStyle = TextStyle(FontCache.getSized(12f), ThemePresets.PresetWhite50, Gravity.left)
        val smallLabelStyle = TextStyle(FontCache.getSized(12f), ThemePresets.PresetWhite75, Gravity.left)
        val errorStyle = TextStyle(FontCache.getSized(12f), ThemePresets.PresetRust1, Gravity.left)
        val buttonStyle = TextStyle(FontCache.DefaultBold(15f), ThemePresets.PresetWhite, Gravity.center)
        val footnoteStyle = TextStyle(FontCache.getSized(11f), ThemePresets.PresetWhite50, Gravity.left)
        val smallWarningStyle = TextStyle(FontCache.getSized(11f), ThemePresets.PresetMoss2, Gravity.left)
        val linkStyle = TextStyle(FontCache.getSized(11f), ThemePresets.PresetRust1, Gravity.left)
        val captionStyle = TextStyle(FontCache.DefaultBold(13f), ThemePresets.PresetWhite, Gravity.left)
        val smallHintStyle = TextStyle(FontCache.getSized(11f), ThemePresets.PresetWhite50, Gravity.left)
    }

    /**
     * Orders pairs by their Int second only. With compareValues a null second sorts before any
     * number, so (x, null) comes before (y, 0).
     */
    class PairSecondComparator<T> : Comparator<Pair<T, Int?>> {
        override fun compare(o1: Pair<T, Int?>, o2: Pair<T, Int?>): Int {
            return compareValues(o1.second, o2.second)
        }
    }

    /**
     * Running it restores the captured cookie into the shared cookie store.
     */
    private class SetCookieCoroutine(private val cookie: HttpCookie) {
        fun run() {
            CookieStoreManager.getInstance().restoreCookie(cookie)
        }
    }

    /**
     * Does the same as SetCookieCoroutine: restores its cookie into the shared store.
     */
    private class SetCookieSuccessCoroutine(private val cookie: HttpCookie) {
        fun run() {
            CookieStoreManager.getInstance().restoreCookie(cookie)
        }
    }

    /**
     * Reverse-geocodes the first location fix to one address and passes it, or null on any
     * failure, to applyGeolocation.
     */
    class ReverseGeocodeLocationCallback(private val openAccountModule: OpenAccountView2, private val context: Context) : LocationCallback() {

        override fun onLocationResult(res: LocationResult) {
            // A result without a location is ignored and does not call applyGeolocation.
            val location = res.lastLocation ?: return
            try {
                // From API 33 the listener overload returns results asynchronously; older releases
                // use the blocking overload on a worker thread.
                if (Build.VERSION.SDK_INT >= 33) {
                    // If no geocoder is present, listeners get no address and a warning is logged.
                    if (!Geocoder.isPresent()) {
                        openAccountModule.applyGeolocation(null)
                        GlobalState.AppLogger.getLogger().log("Google Geocoder is not present", LogLevel.WARN, entryType = EntryType.OPENACCOUNT_ENTRY)
                        return
                    }

                    val geocoder = Geocoder(context)
                    // Asks for at most one address; ReverseGeocodeListener handles the result or
                    // the error.
                    geocoder.getFromLocation(location.latitude, location.longitude, 1, ReverseGeocodeListener(openAccountModule))
                } else {
                    // The blocking lookup runs on a new thread. Both success and failure are
                    // posted back to the main looper before applyGeolocation runs.
                    Thread {
                        try {
                            val locationResults = Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)
                            Handler(Looper.getMainLooper()).post {
                                if (locationResults.isNullOrEmpty()) {
                                    openAccountModule.applyGeolocation(null)
                                    GlobalState.AppLogger.getLogger().log("No address returned from geocoder", LogLevel.WARN, entryType = EntryType.OPENACCOUNT_ENTRY)
                                } else {
                                    // Only the first address is used, matching the limit of one
                                    // result.
                                    openAccountModule.applyGeolocation(locationResults[0])
                                }
                            }
                        } catch (e: Exception) {
                            Handler(Looper.getMainLooper()).post {
                                openAccountModule.applyGeolocation(null)
                                GlobalState.AppLogger.getLogger().log("Error returned from geocoder", LogLevel.ERROR, LogFieldFactory.buildField("Error", e.message ?: ""), entryType = EntryType.OPENACCOUNT_ENTRY)
                            }
                        }
                    }.start()
                }
            } catch (e: Exception) {
                // Catches exceptions thrown while the lookup is being started, on either branch.
                // Listeners are notified with no address and the error is logged.
                openAccountModule.applyGeolocation(null)
                GlobalState.AppLogger.getLogger().log("Error returned from geocoder", LogLevel.ERROR, LogFieldFactory.buildField("Error", e.message ?: ""), entryType = EntryType.OPENACCOUNT_ENTRY)
            }
        }

        internal class ReverseGeocodeListener(private val openAccountModule: OpenAccountView2) : Geocoder.GeocodeListener {
            /**
             * An empty list counts as no address: listeners are notified with null and a warning
             * is logged.
             */
            override fun onGeocode(addresses: MutableList<Address>) {
                if (addresses.isEmpty()) {
                    openAccountModule.applyGeolocation(null)
                    GlobalState.AppLogger.getLogger().log("No address returned from geocoder", LogLevel.WARN, entryType = EntryType.OPENACCOUNT_ENTRY)
                } else {
                    openAccountModule.applyGeolocation(addresses[0])
                }
            }

            /**
             * A null message is logged as an empty string.
             */
            override fun onError(errorMessage: String?) {
                openAccountModule.applyGeolocation(null)
                GlobalState.AppLogger.getLogger().log("Error returned from geocoder", LogLevel.ERROR, LogFieldFactory.buildField("Error", errorMessage ?: ""), entryType = EntryType.OPENACCOUNT_ENTRY)
            }
        }
    }
}
