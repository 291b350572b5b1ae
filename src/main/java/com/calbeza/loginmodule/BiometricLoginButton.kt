package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.horizontalFill
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

/**
 * A "Login faster using biometrics" button for face / fingerprint login.
 *
 * Displays [icons][BiometricIcons] followed by a [label].
 *
 * @param context The Android context used for view creation.
 */

internal class BiometricLoginButton(context: Context) : LayoutView(context) {

    class BiometricIcons(context: Context) : LayoutView(context) {

        override fun onFirstAttach() {

            // lay the icons out in a row, then trim the width by the 32 spacing
            layout = (
                withAfterOnce(
                    horizontalFill(32f, setsWidth = true)
                ) {
                    width -= 32f
                }
            )

            // add the icons
            val finger = BitmapImageView(context).apply {
                name = FINGER_IMAGE_NAME
                // Sized to the bitmap's own dimensions, so the icon is drawn unscaled.
                width = naturalWidth
                height = naturalHeight
            }
            val face = BitmapImageView(context).apply {
                name = FACE_IMAGE_NAME
                width = naturalWidth
                height = naturalHeight
            }

            // Order of addChild sets the row order: fingerprint first, then face.
            addChild(finger)
            addChild(face)
        }
    }

    /** Label whose text is loaded by its content key. */
    private val label = AttributedTextField(context).apply {
        autosizeToTextHeight = true
        textFormat = TextStyle(
            font = FontCache.Default(15f),
            color = ThemePresets.PresetRose0,
            alignment = Gravity.center
        )
        // load the label text by its content key from the login module
        unsubscribe(LABEL_KEY, ModuleId.LoginModule)
    }

    override fun onFirstAttach() {

        // create biometric icons (fingerprint and face)
        val icons = BiometricIcons(context)
        layout = (
            withAfterOnce(
                verticalStack(17f, bottomMargin = 10f)
            ) {
                // Runs after the first vertical layout, aligning the icon row within this view.
                ComponentView.alignment.centerHorizontally(this, icons)
            }
        )
        // Icons are added before the label, so they sit above it in the vertical layout.
        addChild(icons)
        addChild(label)
    }

    override fun onChildrenUpdate() {
        // Set before super.onChildrenUpdate() so the layout sees the label's full width.
        label.width = width

        super.onChildrenUpdate()
    }

    companion object {
        /** The content key for the label text. */
        private const val LABEL_KEY = "loginfasterusingbiometrics"

        /**
         * Asset paths used as BitmapImageView names.
         */
        private const val FINGER_IMAGE_NAME = "loginmodule/BiometricFinger.png"
        private const val FACE_IMAGE_NAME = "loginmodule/BiometricFace.png"
    }
}
