/*
 * Builds a map from language ids to language codes out of the stem's children and keeps
 * currentPreference in step with the user's language id. When a different language is picked, it
 * is either posted to the server (logged in) or written straight to a cookie. Both paths end in
 * setCookieForLanguage, which updates the global language id and closes the popup after a delay.
 * onLayoutChildren does its setup once, and onStemDetached undoes it so the next layout can
 * rebuild it.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.ModuleId

class LanguageSelector(context: Context): PreferenceSelectorView(context), UserPropertyListener {
    /**
     * Keys are language ids and values are language codes; a later child with the same id
     * overwrites an earlier one.
     */
    private var languageIdMap:MutableMap<String,String> = mutableMapOf()
    private var languageLoaded:Boolean = false

    private fun closePopup(){
        popup?.let {
            PopupManager.removePopup(it)
        }
    }

    override fun onLayoutChildren() {
        // The map is built and the listener added only once until a reset, and only after a stem is present.
        if (this.languageLoaded){
            return
        }
        this.stem?.let { stem ->
            stem.getChildren().forEach { child ->
                var languageIdPattern = "1"
                val languageCode = child.stemData.getString(ComponentRegistry.languageCode())
                languageCode?.let {
                    val languageId = child.stemData.getString(ComponentRegistry.languageId())
                    languageId?.let{languageIdPattern = it  }
                    languageIdMap[languageIdPattern] = languageCode
                }
            }
            // An id missing from the map falls back to the code "1" before it is passed on.
            val  languageId = languageIdMap[GlobalState.lazyHandlerTwo.languageId] ?: "1"
            currentPreference.unsubscribe(languageId,ModuleId.MembersMenuModule)
            GlobalState.lazyHandlerTwo.addUserListener(this)
            this.languageLoaded = true
        }
    }

    override fun onNameChanged(
        user: User,
        newValue: String
    ) {
        lateinit var languageId:String

        // Same lookup and "1" fallback as in onLayoutChildren, run whenever the listener reports a
        // change.
        languageIdMap[GlobalState.lazyHandlerTwo.languageId]?.let {
            languageId = it
        } ?: run {languageId = "1"}
        currentPreference.unsubscribe(languageId,ModuleId.MembersMenuModule)

    }

    override fun onStemSelected(selectedStem: TopicStem) {
        val tempCurrentLanguage = GlobalState.lazyHandlerTwo.languageId
        // Selected language is already the current one: use the default handling
        if (tempCurrentLanguage == selectedStem.stemData.getString(ComponentRegistry.languageId())) {
            super.onStemSelected(selectedStem)
            return
        }

        // A selected stem without a language id triggers nothing, not even the log entry.
        selectedStem.stemData.getString(ComponentRegistry.languageId())?.let {
            AppEventLogger.instance.logPreferenceUpdate("Language",GlobalState.lazyHandlerTwo.languageId,it,"Members Menu")

            if (GlobalState.lazyHandlerTwo.isLoggedIn) {
                this.saveLanguageRemote(it)
            } else {
                this.setCookieForLanguage(it)
            }
        }
    }

    override fun onStemDetached(){
        super.onStemDetached()
        GlobalState.lazyHandlerTwo.removeUserListener(this)
        // Clearing the flag together with the map lets the next onLayoutChildren register the
        // listener and rebuild the map.
        languageIdMap.clear()
        this.languageLoaded = false
    }

    private fun setCookieForLanguage(languageId: String) {
        CookieStoreManager.getInstance()
            .setCookie("aps03", "lng", languageId)
        // Looks up the code for the new id; an unknown id gives "1".
        val id = languageIdMap[languageId] ?: "1"
        currentPreference.unsubscribe(id,ModuleId.MembersMenuModule)
        GlobalState.lazyHandlerTwo.updateLanguageId(languageId)
        after(2f) {
            closePopup()
        }
    }

    private fun saveLanguageRemote(language: String) {

        HttpLoader()
            .apply {
                executeRequest(
                    url = "${GlobalState.getBaseUrl()}/moswrapperapi/setlanguage",
                    options = HttpLoader.RequestOptions().apply {
                        method = HttpLoader.HttpMethod.POST
                        data = "{\"languageId\":\"$language\"}"
                        contentType = HttpLoader.ContentType.TEXT_JSON
                    }
                )
                // The response bytes are ignored; any call of this callback writes the cookie and
                // updates the language id.
                bytesCallback = {
                    setCookieForLanguage(language)
                }
            }
    }

    /**
     * A tap opens the popup with the current global language id.
     */
    override var tapHandler: ((Tap) -> Unit)? = {
        showPopupWithValue(GlobalState.lazyHandlerTwo.languageId)
    }

}
