/*
 * Shows a menu entry as an image above a text label, both driven by the stem's data. A tap closes
 * the menu and, after a short delay, navigates to a URL built from the stem. onFirstAttach builds
 * the tree: a full-width container holding the image, then the label, in a vertical stack.
 * onLayoutChildren loads the image name and subscribes the label to the link title.
 * onChildrenUpdate then fits the label and container to them.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId
import GalmeRio.RemoteConfigFetchContinuation

open class MembersMenuImageItem(context: Context) : TappableView(context), StemObserver {

    private val container = ComponentView(context)
    val image = BitmapImageView(context)
    private val label = AttributedTextField(context)

    override var stem: TopicStem? = null
    /**
     * By default a tap runs handleTap. handleTap calls the superclass's handler before closing the
     * menu, so inherited tap behaviour still happens.
     */
    override var tapHandler: ((Tap) -> Unit)? = { handleTap(it) }

    override fun onFirstAttach() {
        layout = verticalStack(15f, bottomMargin = 25f)
        percentWidth = ScreenMetrics.fullWidth

        label.textFormat = MembersMenuFooterView.boldLeftStyle
        label.autosizeToTextHeight = true
        container.percentWidth = ScreenMetrics.fullWidth()

        addChild(container)
        container.addChild(image)
        addChild(label)
    }

    override fun onLayoutChildren() {
        // Without a stem nothing is loaded, and the image and label keep whatever they showed
        // before.
        val stem = stem ?: return
        stem.stemData.getString(ComponentRegistry.imageName)?.let {
            // For example, an image name of "logo" loads "membersmenumodule/logo.png".
            image.name = "membersmenumodule/$it.png"
            // onChildrenUpdate, which runs next in this same pass, resizes the container to the new
            // image (a request for another pass from here would run this again, for ever).
            image.onInvalidated()
        }
        stem.stemData.getString(ComponentRegistry.linkTitle)?.let {
            // The transform returns the subscribed text unchanged.
            label.subscribe(it, ModuleId.MembersMenuModule) { it }
        }
    }

    override fun onStemDetached() {
        // Nothing to release.
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        label.width = width
        // The container takes the image's height so that the image, centred horizontally inside
        // it, fits exactly.
        container.height = image.height
        ComponentView.alignment.centerHorizontally(container, image)
    }

    private fun handleTap(tap: Tap) {
        super.tapHandler?.invoke(tap)
        val registry = MembersMenuRegistry.registry
        registry?.closeMenu()

        // Navigation waits 0.3 before running, so it happens after closeMenu has been called, not
        // at the same moment.
        after(0.3f) {
            openStemLink()
        }
    }

    private fun openStemLink() {
        val stem = stem ?: return
        // A missing host prefix defaults to "www", the same text that is passed as the value to
        // replace.
        val subdomain = stem.stemData.getString(ComponentRegistry.hostPrefix)?.toString() ?: "www"
        val path = stem.stemData.getString(ComponentRegistry.queryString)
        // Without a query string the tap only closes the menu and nothing is opened.
        if (path != null) {
            AppNavigationManager.instance.navigateTo(
                RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", subdomain, false) + path
            )
        }
    }
}
