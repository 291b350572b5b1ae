/*
 * Loads an image whose address comes from the bound stem and sizes this view to it, then opens a
 * link from the stem when tapped. The stem setter keeps delegate registration on the current stem
 * only. On first attach, the base URL, the stem's imageUrl and the user's language id form the
 * request. The loader's byte callback builds a BitmapImageView child and sets awaitingSize, so the
 * next onLayoutChildren sizes the view once. A tap registers a UiState observer whose
 * ViewportMetrics decide between immediate and delayed navigation.
 */
package com.calbeza.headermodule.regulatoryheader

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.after
import com.calbeza.sportsbook.MainActivity

class RegulatoryImageView2(context: Context) : ComponentView(context), StemObserver {

    var image: BitmapImageView? = null
    private var stemRef: TopicStem? = null
    /**
     * Set when image bytes arrive and cleared by the next layout pass, so sizing runs once per
     * loaded image rather than on every layout.
     */
    private var awaitingSize = false

    override var stem: TopicStem?
        get() = stemRef
        set(value) {
            // Moving to a different stem unregisters from the old one first, so this view is never
            // a delegate of both; assigning the same stem again does nothing.
            if (stemRef != value) {
                stemRef?.removeDelegate(this)
                stemRef = value
                stemRef?.addDelegate(this)
            }
        }

    override fun onFirstAttach() {
        val httpLoader = HttpLoader()
        val host = GlobalState.getBaseUrl()
        // Without a stem or an imageUrl attribute the path is empty, and the request goes to the
        // base URL alone.
        val path = stemRef?.stemData?.getString(ComponentRegistry.imageUrl) ?: ""
        // Substitute the current language id into the image path
        val resolved = path.replace("{LiD}", GlobalState.user.languageId, false)
        httpLoader.executeRequest(
            host + resolved,
            HttpLoader.RequestOptions()
        )
        httpLoader.bytesCallback = { data -> applyImageData(this, data) }
        tapHandler = { tap -> handleTapAction(this, tap) }
    }

    override fun onStemDetached() {
    }

    override fun onLayoutChildren() {
        if (awaitingSize) {
            awaitingSize = false

            // Sizes from the stem win; otherwise the image's natural size is used
            var imageHeight = stemRef?.stemData?.getString(ComponentRegistry.imageHeight)?.toFloat() ?: 0f
            // The negated comparison sends zero, negative and NaN values to the natural size: a
            // stem height of "0" gives the bitmap's naturalHeight. A non-numeric string makes
            // toFloat throw instead.
            if (!(imageHeight > 0f)) {
                imageHeight = image?.naturalHeight ?: 0f
            }
            height = imageHeight

            var imageWidth = stemRef?.stemData?.getString(ComponentRegistry.imageWidth)?.toFloat() ?: 0f
            if (!(imageWidth > 0f)) {
                imageWidth = image?.naturalWidth ?: 0f
            }
            width = imageWidth

            // Height is passed first, then width.
            image?.resize(imageHeight, imageWidth)
        }
    }

    companion object {

        /**
         * Called from the loader's byte callback; each call adds a new BitmapImageView child and
         * replaces the image reference.
         */
        private fun applyImageData(view: RegulatoryImageView2, data: ByteArray) {
            val img = BitmapImageView(view.getContext())
            img.data = data
            view.image = img
            view.awaitingSize = true
            view.addChild(img)
            view.requestChildUpdate()
            view.onInvalidated()
        }

        private fun handleTapAction(view: RegulatoryImageView2, tap: Tap) {
            // The link is opened from the observer callback, using the ViewportMetrics it
            // receives.
            UiState.registerObserver { size -> openRegulatoryLink(view, size) }
        }

        private fun openRegulatoryLink(view: RegulatoryImageView2, size: ViewportMetrics) {
            // In landscape, navigation is deferred by a second
            val isLandscape = size.width > size.height
            // Landscape means strictly wider than tall, so a square viewport counts as portrait.
            if (isLandscape) {
                MainActivity.lockPortrait()
            }
            val stemData = view.stem?.stemData ?: return
            // A full linkUrl wins; otherwise both linkDomain and linkPath must be present, or the
            // tap does nothing.
            val navUrl = stemData.getString(ComponentRegistry.linkUrl)
            if (navUrl != null) {
                if (isLandscape) {
                    after(1f) { openUrlDirect(navUrl) }
                } else {
                    AppNavigationManager.navigateTo(navUrl)
                }
            } else {
                val domainTarget = stemData.getString(ComponentRegistry.linkDomain) ?: return
                val scheme = stemData.getString(ComponentRegistry.linkPath) ?: return
                if (isLandscape) {
                    after(1f) { openWwwUrl(domainTarget, scheme) }
                } else {
                    // Every "www" in the base URL is replaced by the domain, and the path is
                    // appended with no separator added.
                    val constructed = GlobalState.getBaseUrl().replace("www", domainTarget) + scheme
                    AppNavigationManager.navigateTo(constructed)
                }
            }
        }

        private fun openWwwUrl(domain: String, path: String) {
            AppNavigationManager.navigateTo(
                GlobalState.getBaseUrl().replace("www", domain) + path
            )
        }

        private fun openUrlDirect(url: String) {
            AppNavigationManager.navigateTo(url)
        }
    }
}
