/*
 * Draws a full-width members-menu row, 46 units high, from the stem it observes: first an optional
 * image named by the stem's image key, then an attributed text field. onFirstAttach adds these
 * children. onLayoutChildren subscribes the text field to the key stored under the stem's text
 * key, and the identity lambda passes each value through unchanged.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.util.ModuleId

open class MembersMenuItemView2(context: Context) : TappableView(context), StemObserver {

    override var stem: TopicStem? = null

    val text: AttributedTextField = AttributedTextField(context)

    override fun onFirstAttach() {

        markTransparent()

        layout = horizontalFill(8f, verticalMargin = 15f)
        height = 46f
        percentWidth = ScreenMetrics.fullWidthPercent

        text.textFormat = MembersMenuView2.getHeader()

        addStemIcon()

        addChild(text)

    }

    private fun addStemIcon(){
        // No icon is added if the stem, its data or the image name is missing.
        val stemIcon = stem?.stemData?.getString(ComponentRegistry.imageName) ?: return

        val image = BitmapImageView(context).also {
            it.name = "membersmenumodule/$stemIcon.png"
            it.width = it.naturalWidth
            it.height = it.naturalHeight
        }

        // The image sits in a container as tall as the row, so it can be centred vertically inside
        // it.
        val container = ComponentView(context).also {
            it.width = image.width
            it.height = height
            it.addChild(image)
        }

        addChild(container)

        ComponentView.alignment.centerVertically(container, image)

    }

    final override fun onChildrenUpdate() {
        super.onChildrenUpdate()

        text.height = height
        text.width = width

    }

    override fun recursiveDetachStem() {}

    final override fun onLayoutChildren() {

        stem?.stemData?.getString(ComponentRegistry.textKey)?.let { text.subscribe(it, ModuleId.MembersMenuModule) { it } }

    }

}
