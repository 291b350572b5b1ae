/*
 * Shows a two-image header. When a stem is set and layout runs, it reads the logo and banner paths
 * from the stem data, fetches both over HTTP and adds each image hidden as its bytes arrive. Each
 * load handler sets its own flag and then calls layoutImages, which proceeds only once both flags
 * are true, so the order in which the downloads finish does not matter. It then sizes the view,
 * places the logo across the banner's lower edge, and builds an AnimationGroup of tweens that fade
 * in, shrink and move the banner, retarget the view height and fade in the logo. From first attach
 * until detach, the width follows UiState metrics.
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.defaultEase
import logfields.LogFieldFactory
import logging.LogLevel

/**
 * WelcomeScreenView
 *
 * Loads the two welcome screen images named by the stem and animates them into place.
 **/
internal class WelcomeScreenView(context: Context) : ComponentView(context),
    StemObserver {

    /**
     * Moves delegate registration from the old stem to the new one. Reassigning the same stem
     * returns early, so this view is never added to a stem twice.
     */
    override var stem: TopicStem? = null
        set(value) {
            if (value == field) {
                return
            }
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    private var bannerView: BitmapImageView? = null
    private var logoView:BitmapImageView? = null

    private var logoHeight: Float = 0f
    /**
     * The gap added to the logo's Y and to the final height target.
     */
    private val topMargin: Float = 60.0f
    /**
     * The square size the banner tween shrinks to, also used to centre logoX.
     */
    private val logoSize: Float = 60.0f

    /**
     * Each flag is set by its image's load handler, and layoutImages waits for both.
     */
    private var logoLoaded: Boolean = false
    private var bannerLoaded: Boolean = false

    private var animationSequence: AnimationGroup? = null
    /**
     * Passed to the group and to each tween, sometimes doubled. With 0.5, the doubled value is 1.
     */
    private var animationRatio: Float = 0.5f
    private var easing : (Float) -> Float = Easing.easeInOutFunction

    /**
     * The request URL is GlobalState.getBaseUrl() followed by imageUrl. The callback runs only
     * when bytes arrive. A failed load is only logged, so its loaded flag stays false and
     * layoutImages never lays out.
     */
    private fun loadImage(imageUrl: String, callback: (ByteArray) -> Unit) {
        val loader = HttpLoader()
        loader.executeRequest(GlobalState.getBaseUrl() + imageUrl, HttpLoader.RequestOptions())

        loader.bytesCallback = { bytes ->
            callback(bytes)
        }

        loader.errorMessageCallback = { _ ->
            GlobalState.logger.log(
                "Error loading welcome screen image", LogLevel.ERROR,
                LogFieldFactory.pair("Image url", GlobalState.getBaseUrl() + imageUrl)
            )
        }
    }

    /**
     * Called from both load handlers, but it does work only on the second call, after both images
     * are in.
     */
    private fun layoutImages(logo: BitmapImageView, banner: BitmapImageView) {
        if (logoLoaded && bannerLoaded) {
            logoHeight = logo.height
            // With the logo at 160 and the banner at 133, the view becomes 293 tall.
            height = logo.height + banner.height

            //Position banner and logo
            val logoX = ((width / 2.0f) - (logoSize / 2.0f)) //x position of logo
            onInvalidated()
            logo.includeInLayout = false
            // With banner 133, logo 160 and topMargin 60, the Y is 133 - 80 + 30 = 83.
            logo.setY(banner.height - (logo.height / 2) + (topMargin / 2)) //Let the logo overlap the bottom edge of the banner
            // Centring runs after setY, so it changes only X.
            ComponentView.alignment.centerHorizontally(this, logo)


            //Animate fade in and reposition
            animationSequence = AnimationGroup(
                easing,
                animationRatio, null, arrayOf(
                createTween(
                    { bannerView?.alpha = it },
                    { 0f },
                    { 1f },
                    animationRatio, defaultEase,
                    animationRatio
                ),
                createTween(
                    { bannerView?.resize(it, it) },
                    { bannerView?.width ?: 133f },
                    { logoSize },
                    animationRatio, defaultEase,
                    animationRatio * 2.0f
                ).also {
                    // After the banner resize tween ends, onInvalidated is called again with the
                    // banner at its final size.
                    it.onComplete {
                        onInvalidated()
                    }
                },
                createTween(
                    { bannerView?.x = it },
                    { logo.x },
                    { logoX },
                    animationRatio, defaultEase,
                    animationRatio * 2.0f
                ),
                createTween(
                    { height = it },
                    { height },
                    { topMargin + (logoView?.height ?: 160f) },
                    animationRatio, defaultEase,
                    animationRatio * 2.0f
                ),
                createTween(
                    { logoView?.alpha = it },
                    { 0f },
                    { 1f },
                    animationRatio, defaultEase,
                    2f
                ),
            ))
       }
    }

    /**
     * The logo is added at alpha 0 so it stays hidden until its fade tween. Its height is fixed at
     * 160 and its width is its natural width.
     */
    private fun onLogoImageLoaded(logo: BitmapImageView, banner: BitmapImageView, bytes: ByteArray) {
        logo.data = bytes
        addChild(logo)
        logo.alpha = 0f
        logo.height = 160f
        logo.width = logo.naturalWidth
        ComponentView.alignment.centerHorizontally(this, logo)
        onInvalidated()
        logoLoaded = true
        layoutImages(logo, banner)

    }

    /**
     * The banner is added hidden as a 133 by 133 square. That size matches the fallback start
     * width of the resize tween.
     */
    private fun onBannerImageLoaded(banner: BitmapImageView, logo: BitmapImageView, bytes: ByteArray) {
        banner.data = bytes
        addChild(banner)
        onInvalidated()
        banner.alpha = 0f
        banner.resize(133f, 133f)

        ComponentView.alignment.centerHorizontally(this, banner)

        bannerLoaded = true
        layoutImages(logo, banner)

    }


    override fun onLayoutChildren() {
        // A missing stem or missing URL returns before any view is created, so a later layout pass
        // can try again.
        val totalStem = stem ?: return

        val logoUrl = totalStem.stemData.getString(ComponentRegistry.logo) ?: return
        val bannerUrl = totalStem.stemData.getString(ComponentRegistry.banner) ?: return

        // Once the views exist, later layout passes return here, so each image is requested only
        // once.
        if (logoView != null) {
            return
        }

        // Both views are created before either request, so each callback can pass its sibling to
        // layoutImages.
        val logo = BitmapImageView(context)
        logoView = logo

        val banner = BitmapImageView(context)
        bannerView = banner

        loadImage(logoUrl) { bytes ->
            onLogoImageLoaded(logo, banner, bytes)
        }

        loadImage(bannerUrl) { bytes ->
            onBannerImageLoaded(banner, logo, bytes)
        }
    }

    /**
     * Each metrics update sets this view's width and recentres whichever images already exist.
     */
    override fun onFirstAttach() {
        UiState.registerObserver(this) { metrics ->
            width = metrics.width
            logoView?.let { ComponentView.alignment.centerHorizontally(this, it) }
            bannerView?.let { ComponentView.alignment.centerHorizontally(this, it) }
        }
    }

    override fun onStemDetached() {
    }

    override fun onDetachedFromWindow() {
        // Ends the registration made in onFirstAttach before the view leaves the window.
        UiState.unregisterObserver(this)
        super.onDetachedFromWindow()
    }




}
