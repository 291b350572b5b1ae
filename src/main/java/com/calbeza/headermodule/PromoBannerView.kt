/*
 * Shows a banner image downloaded from a URL in the observed stem's data, sizes itself from the
 * stem or the image, and navigates to a link when tapped. Setting stem moves this observer from
 * the old stem to the new one and re-runs layout. Layout sets visibility from
 * HeaderModule.isRegulatoryImageEnabled() and starts a download only for a new URL. When the bytes
 * arrive, the image is added as a child and the parent header is asked to update.
 */
package com.calbeza.headermodule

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

class PromoBannerView(context: Context) : ComponentView(context), StemObserver {

    override var stem: TopicStem? = null
        set(value) {
            // The old stem drops this delegate before the new one gains it, so only one stem holds
            // this view at a time.
            if (value != field) {
                field?.removeDelegate(this)
                value?.addDelegate(this)
                field = value
                onLayoutChildren()
            }
        }

    private var lastUrl: String? = null

    private var activeLoader: HttpLoader? = null



    override fun onLayoutChildren() {
        setVisible(HeaderModule.isRegulatoryImageEnabled())
        val loader = HttpLoader()
        val url = stem?.stemData?.getString(ComponentRegistry.lazyUrlTemplate)
        // A null URL, or the same URL as last time, leaves the current image in place, so a repeat
        // layout only refreshes visibility.
        if (url != null && url != lastUrl) {
            // The old image is removed at once, so the banner stays empty until the new bytes
            // arrive.
            removeAllViews()
            lastUrl = url
            activeLoader = loader
            val g = GlobalState
            val base = g.getBaseUrl() + url
            // The image address carries a language id placeholder
            loader.executeRequest(
                base.replace("{LID}", g.getLazyHandlerTwo().languageId),
                HttpLoader.RequestOptions()
            )
            // Bytes from an older loader are ignored once a newer request has replaced
            // activeLoader.
            loader.bytesCallback = { data -> if (loader === activeLoader) onImageData(data) }
            setTapHandler { tap -> onBannerTapped(tap) }
        }
    }

    fun updateVisibility() {
        setVisible(HeaderModule.isRegulatoryImageEnabled())
    }

    private fun onImageData(data: ByteArray) { applyImageData(data) }

    private fun onBannerTapped(tap: Tap) {
        openBannerLink(tap)
    }

    private fun applyImageData(data: ByteArray) {
        val img = BitmapImageView(context)
        img.data = data
        val targetHeight = stem?.stemData?.getString(ComponentRegistry.lazyHeightKey)
        val targetWidth = stem?.stemData?.getString(ComponentRegistry.lazyWidthKey)
        // Use the size from the stem when both values are given, else the image's natural size
        if (targetWidth != null && targetWidth.isNotEmpty() && targetHeight != null && targetHeight.isNotEmpty()) {
            // Both strings are parsed with toFloat, which throws on non-numeric text. Note that
            // resize takes height first, then width.
            img.resize(targetHeight.toFloat(), targetWidth.toFloat())
            setWidth(targetWidth.toFloat())
            setHeight(targetHeight.toFloat())
        } else {
            img.setHeight(img.naturalHeight)
            setHeight(img.height)
            img.setWidth(img.naturalWidth)
            setWidth(img.width)
        }
        addChild(img)
        // Only a HeaderView2 or LoggedInView parent is told to update, so it can lay out again
        // with the banner's new size.
        onInvalidated()
        (superview as? HeaderView2)?.requestChildUpdate()
        (superview as? LoggedInView)?.requestChildUpdate()
    }

    private fun openBannerLink(tap: Tap) {
        val rawUrl = stem?.stemData?.getString(ComponentRegistry.lazyLinkUrlKey)
        val host = stem?.stemData?.getString(ComponentRegistry.lazyHostKey)
        val path = stem?.stemData?.getString(ComponentRegistry.lazyPathKey)
        // A non-empty link URL wins. Otherwise both host and path must be non-empty, and the base
        // URL gets host in place of "www" with path appended.
        val target = if (rawUrl != null && rawUrl.isNotEmpty()) {
            rawUrl
        } else if (host != null && host.isNotEmpty() && path != null && path.isNotEmpty()) {
            GlobalState.getBaseUrl().replace("www", host) + path
        } else null
        // If no usable link is found, the tap does nothing.
        if (target != null) AppNavigationManager.navigateTo(target)
    }
}
