/*
 * Shows one members-menu item as a remotely loaded image. When the view is first attached it
 * requests the image bytes; the callback then sizes the view, centres the image in it and asks the
 * parent to lay out again. A tap closes the menu and navigates to the stem's target 0.3s later.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.after

class MembersMenuItemView3(context: Context) : StemView(context) {

    override var tapHandler: ((Tap) -> Unit)? = ::onTap

    override fun onFirstAttach() {
        val imgLoader = HttpLoader()
        imgLoader.bytesCallback = ::onImageLoaded
        // The source has {LiD} replaced by the user's language id and its leading slashes trimmed
        // before joining. For example, base B with source /img/{LiD}.png and language en gives
        // B/img/en.png.
        imgLoader.executeRequest(GlobalState.getBaseUrl() + "/" + stem?.stemData?.get(ComponentRegistry.imageSource()).orEmpty()
                .replace("{LiD}", GlobalState.user.languageId).trimStart('/'), HttpLoader.RequestOptions())
    }

    private fun onImageLoaded(bytes: ByteArray) {
        val img = BitmapImageView(context).apply {
            this.data = bytes
        }
        // A size that is missing or not numeric falls back to the image's natural size.
        val height = stem?.stemData?.get(ComponentRegistry.height())?.toFloatOrNull() ?: img.naturalHeight
        val width = stem?.stemData?.get(ComponentRegistry.width())?.toFloatOrNull() ?: img.naturalWidth

        this.height = height
        this.width = width

        img.resize(height.toFloat(), width.toFloat())

        ComponentView.alignment.centerHorizontally(this@MembersMenuItemView3, img)
        addChild(img)

        // Force the parent to lay out again around the loaded image
        onInvalidated()
        (superview as? LayoutView)?.requestChildUpdate()
    }

    private fun onTap(it: Tap) {
        // Without a navigation target the tap is ignored and the menu stays open.
        val navigationPath = stem?.stemData?.get(ComponentRegistry.navigationTarget()) ?: return
        membersMenuHost?.closeMenu()

        after(0.3F) {
            AppNavigationManager.navigateTo(navigationPath)
        }
    }

    override var stem: TopicStem? = null
        get() = field
        set(value) {
            // Only the current stem keeps this view as a delegate.
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

}
