/*
 * Keeps the current team kit config in companion state and builds views from it. A registered
 * bridged web view delivers config messages that replace this state, and no content is built until
 * one arrives. Kit views show either an SVG named by the caller or a fallback template that is
 * downloaded, cached in memory by file name and filled with the caller's colours. Logo views
 * choose a logo map by classification id. Each builder returns its container at once, and loaded
 * content is attached to it later.
 */
package com.calbeza.teamkitslib

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.SvgView

class TeamKitsManager {
    companion object {

        private var config: TeamKitsConfig? = null

        /** Downloaded kit templates by file name, kept for the app's lifetime. */
        private val templates = HashMap<String, String>()

        fun registerWebBridge(webview: BridgedWebView) {
            webview.registerMessageHandler(TeamKitsConfigReceiver(), JsMessageType.TeamKitsConfig)
        }

        fun isConfigLoaded() = config != null

        fun currentConfig(): TeamKitsConfig? = config

        fun updateConfig(newConfig: TeamKitsConfig?) {
            config = newConfig
        }

        fun isClassificationEnabled(classificationId: String): Boolean {
            // Without a config every classification counts as disabled; with a config but no
            // disabled map, all count as enabled.
            val cfg = config ?: return false
            cfg.disabledClassifications?.let {
                // Only an explicit true disables, so ids missing from the map stay enabled.
                return it[classificationId] != true
            }
            return true
        }

        fun isLogoAllowed(classificationId: String): Boolean {
            config?.allowedLogoClassifications?.let {
                return it[classificationId] == true
            }
            return false
        }

        fun createKitView(
            context: Context,
            classificationId: String?,
            kitImage: String?,
            fallbackKitId: String?,
            fallbackKitColours: List<String>?
        ): ComponentView {
            val container = KitContainerView(context)
            // Without a config an empty container is still returned, so callers always get a view
            // to lay out.
            val cfg = config ?: return container
            val kit = kitImage?.trim()
            val soccerKitsDomain = cfg.soccerKitsDomain

            // A trimmed kit name ending in .svg is appended directly to soccerKitsDomain, which
            // bypasses the template path.
            if (kit?.endsWith(".svg") == true && soccerKitsDomain != null) {
                container.wrappedView = SvgView.fromUrl(context, soccerKitsDomain + kit)
            } else if (classificationId != null && fallbackKitId != null && fallbackKitColours != null) {
                val kitGroupLookup = cfg.kitGroupLookup ?: return container
                val domain      = cfg.fallbackDomain ?: return container
                val kitGroupId  = kitGroupLookup[classificationId] ?: return container
                // For kit group 7 and fallback id 3 this gives K7-3.svg, used both as the cache
                // key and as the file name under the fallback domain.
                val animationId = "K${kitGroupId}-${fallbackKitId}.svg"
                val cache       = { rawString: String ->
                    fillTemplate(fallbackKitColours, context, animationId, container, rawString)
                }
                val cached      = templates[animationId]
                // A cached template is filled synchronously; otherwise it is filled when the
                // download completes, and the text is stored for later calls.
                if (cached != null) {
                    cache(cached)
                } else {
                    val loader = HttpLoader()
                    loader.bytesCallback = { bytes -> saveAndInvoke(animationId, cache, bytes) }
                    loader.executeRequest(
                        GlobalState.getBaseUrl() + domain + animationId,
                        HttpLoader.RequestOptions()
                    )
                }
            }
            return container
        }

        fun createTeamLogoView(
            context: Context,
            classificationId: String,
            teamId: String
        ): ComponentView? {
            val cfg = config ?: return null
            val gate = cfg.allowedLogoClassifications ?: return null
            // A missing or false entry in the allow map yields no view.
            if (gate[classificationId] != true) return null

            // Classification ids other than the five listed here, or a map absent from the config,
            // yield null.
            val logoMap = when (classificationId) {
                "1"  -> cfg.soccerLogos
                "17" -> cfg.iceHockeyLogos
                "18" -> cfg.basketballLogos
                "12" -> cfg.americanFootballLogos
                "16" -> cfg.baseballLogos
                else -> null
            } ?: return null

            val logoPath = logoMap[teamId] ?: return null
            val container = KitContainerView(context)
            val url = "${GlobalState.getBaseUrl()}$logoPath"

            // SVG paths go to SvgView; any other path is loaded as a bitmap and attached from the
            // callback.
            if (logoPath.endsWith(".svg")) {
                container.wrappedView = SvgView.fromUrl(context, url)
            } else {
                BitmapImageView.fromUrl(context, url) { bmp -> applyLoadedImage(container, bmp) }
            }
            return container
        }

        // Replaces the {1}, {2}, ... placeholders of the kit template with the kit colours.
        private fun fillTemplate(
            tokens: List<String>,
            context: Context,
            instanceId: String,
            container: KitContainerView,
            rawString: String
        ) {
            // The colour at index i replaces placeholder {i+1}, so [red, blue] fills {1} and {2},
            // and higher placeholders stay untouched.
            var filled = rawString
            tokens.forEachIndexed { i, color ->
                filled = filled.replace(("{" + (i + 1)) + "}", color)
            }
            // The id joins the template name with the colours, so different colourings of one
            // template get distinct ids.
            val view = SvgView.fromString(context, filled, "$instanceId~\$${tokens.joinToString("~")}")
            // Size is copied at fill time; later size changes come from
            // KitContainerView.onChildrenUpdate.
            view.width  = container.width
            view.height = container.height
            container.wrappedView = view
        }

        private fun saveAndInvoke(id: String, invoke: (String) -> Unit, bytes: ByteArray) {
            // Kotlin's String(ByteArray) decodes as UTF-8.
            val text = String(bytes)
            templates[id] = text
            invoke(text)
        }

        private fun applyLoadedImage(container: KitContainerView, bitmapImageView: BitmapImageView?) {
            bitmapImageView?.resize(container.height, container.width)
            container.wrappedView = bitmapImageView
        }
    }
}
