/*
 * Full-width label bound to the LAST_LOGIN_IPS stem attribute that grows to fit its text. Tapping
 * it closes the enclosing LastLoginModal and then navigates to a login-links page built from the
 * stem's data.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.ModuleId
import GalmeRio.RemoteConfigFetchContinuation
import java.util.Locale

class StemTextView(context: Context) : StemLabel(context) {
    override fun onFirstAttach() {
        moduleName = ModuleId.LoginModule
        super.onFirstAttach()

        percentWidth = ScreenMetrics.fullWidth
        markTransparent()
        textFormat = TextStyles.exposeLabelStyle()
        autosizeToTextHeight = true
        stemAttributeName = ComponentRegistry.LAST_LOGIN_IPS
    }

    override var tapHandler: ((Tap) -> Unit)? = handler@{
        // Expects the modal two levels up the view tree; if the cast fails, nothing is hidden but
        // navigation still goes ahead.
        val dialog = superview?.superview as? LastLoginModal
        dialog?.unregisterAndHide()

        stem?.stemData?.let {
            val loginLinkPartial = it.getString(ComponentRegistry.LOGIN_LINKS_URL)
            // A LOGIN_LINKS_URL value takes precedence: it is passed through replaceInUrl with
            // "www" and gets the device language appended, for example ".../de" on a German
            // locale, and the early return skips the path fallback.
            if (loginLinkPartial != null) {
                val language = Locale.getDefault().language ?: "en"
                val loginLinkUrl = RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", loginLinkPartial, false) + "/" + language

                AppNavigationManager.navigateTo(loginLinkUrl)
                return@handler
            }
        }

        stem?.stemData?.let {
            // Fallback used only when LOGIN_LINKS_URL is absent: the raw LOGIN_LINKS_URL_PATH
            // value is navigated to unchanged.
            if (it.getString(ComponentRegistry.LOGIN_LINKS_URL_PATH) != null) {
                AppNavigationManager.navigateTo(stem?.stemData?.getString(ComponentRegistry.LOGIN_LINKS_URL_PATH).toString())
            }
        }
    }
}
