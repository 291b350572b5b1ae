package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.HttpLoader.ContentType
import com.calbeza.gen6.net.HttpLoader.HttpMethod
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ModuleId

/**
 * The timezone selector preference component, built on [PreferenceSelectorView].
 *
 * Loads the available timezones from the stem's children, shows the current timezone, and
 * switches timezones by POSTing the selected zone id and then updating the timezone cookie.
 */
internal class TimezoneSelector(context: Context) : PreferenceSelectorView(context), UserPropertyListener {
    /** Whether the list loaded yet. */
    private var stemLoaded = false

    /** map of (timezone id, label) */
    private var timezonesAssociate: MutableMap<String, String> = mutableMapOf()

    override var tapHandler: ((Tap) -> Unit)? = {
        showPopupWithValue(GlobalState.user.timezoneId)
    }

    /** Stores the timezone in the `tzi` cookie, updates the shown preference and closes the popup shortly after. */
    private fun setCookieForTimezone(timezoneId: String) {
        CookieStoreManager.getInstance().setCookie(
            "aps03",
            "tzi",
            timezoneId,
        )

        // Shows the label for the new id; an id that is not in the map falls back to "uk".
        currentPreference.unsubscribe(timezonesAssociate[timezoneId] ?: "uk", ModuleId.MembersMenuModule)
        // Closes the popup after a delay of 2 rather than at once.
        after(2f) {
            popup?.let { PopupManager.removePopup(it) }
        }
    }

    /** Posts the selected timezone id and stores it once the request answers. */
    private fun setTimezone(timezoneId: String) {

        val options = HttpLoader.RequestOptions().apply {
            method = HttpMethod.POST
            data = """{"timezoneId":"$timezoneId"}"""
            contentType = ContentType.TEXT_JSON
        }

        val req = HttpLoader()
        req.executeRequest("${GlobalState.getBaseUrl()}/moswrapperapi/settimezone", options)
        // The cookie and the user's timezone change only inside this callback, once the request
        // answers.
        req.bytesCallback = {
            setCookieForTimezone(timezoneId)
            GlobalState.user.timezoneId = timezoneId
        }
    }

    /** Fills the timezone map from the stem's children once and starts listening to the user. */
    override fun onLayoutChildren() {
        val stem = this.stem ?: return

        // Runs once, so repeated layout passes neither rebuild the map nor add the user delegate
        // twice.
        if (!stemLoaded) {
            stem.getChildren().forEach {
                val id = it.stemData.getString(ComponentRegistry.getTimezoneIdKey())
                val displayValue = it.stemData.getString(ComponentRegistry.getLabelKey())

                // Children that lack an id or a label are left out of the map.
                if (id != null && displayValue != null) {
                    timezonesAssociate[id] = displayValue
                }
            }

            currentPreference.unsubscribe(
                timezonesAssociate[GlobalState.user.timezoneId] ?: "uk",
                ModuleId.MembersMenuModule
            )
            // Matched by removeDelegate in onStemDetached.
            GlobalState.user.addDelegate(this)
            stemLoaded = true
        }
    }

    /** Stops listening to the user. */
    override fun onStemDetached() {
        GlobalState.user.removeDelegate(this)
        stemLoaded = false
    }

    /**
     * Sends a timezone change when a different timezone is picked and changes are allowed;
     * otherwise falls back to the default selection.
     */
    override fun onStemSelected(selectedStem: TopicStem) {
        // A change is sent only for a different id when the user may change timezone. The early
        // return skips the default selection, and the shown value follows the request instead.
        selectedStem.stemData.getString(ComponentRegistry.getTimezoneIdKey())?.let { newValue ->
            if (GlobalState.user.timezoneId != newValue && GlobalState.user.isTimezoneChangeAllowed) {
                setTimezone(newValue)
                return
            }
        }

        // Same id, no change allowed or no id: the base selection handling applies.
        super.onStemSelected(selectedStem)
    }

    /**
     * Reads the zone from GlobalState, not newValue, and falls back to "uk" for an unknown id.
     */
    override fun onTimezoneChanged(user: User, newValue: String) {
        currentPreference.unsubscribe(
            timezonesAssociate[GlobalState.user.timezoneId] ?: "uk",
            ModuleId.MembersMenuModule
        )
    }
}
