/*
 * Plays haptic feedback on a ComponentView for warning, error, success, selection and long-press
 * cues. Each method launches a coroutine on the main dispatcher, so it can be called from any
 * thread and returns before the feedback plays. Inside the coroutine it turns feedback on for the
 * view, then performs a constant chosen by API level.
 */
package com.calbeza.gen6.util

import android.annotation.SuppressLint
import android.os.Build
import android.view.HapticFeedbackConstants
import com.calbeza.gen6.ui.ComponentView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Lint's newer-API warning is silenced because each API 30 constant is used only behind the
 * supportsExtendedHaptics check.
 */
@SuppressLint("InlinedApi")
class Haptics {

    companion object {
        // CONFIRM, REJECT and GESTURE_START are only available from API 30
        private val supportsExtendedHaptics: Boolean by lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.R }

        fun playWarning(context: ComponentView) {
            // Feedback is switched on first because performHapticFeedback does nothing on a view
            // that has it disabled.
            CoroutineScope(Dispatchers.Main).launch {
                context.isHapticFeedbackEnabled = true
                context.performHapticFeedback(
                    if (supportsExtendedHaptics) HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.VIRTUAL_KEY
                )
            }
        }

        fun playError(context: ComponentView) {
            CoroutineScope(Dispatchers.Main).launch {
                context.isHapticFeedbackEnabled = true
                context.performHapticFeedback(
                    if (supportsExtendedHaptics) HapticFeedbackConstants.REJECT else HapticFeedbackConstants.LONG_PRESS
                )
            }
        }

        /**
         * Produces the same feedback as playWarning on every API level.
         */
        fun playSuccess(context: ComponentView) {
            CoroutineScope(Dispatchers.Main).launch {
                context.isHapticFeedbackEnabled = true
                context.performHapticFeedback(
                    if (supportsExtendedHaptics) HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.VIRTUAL_KEY
                )
            }
        }

        fun playSelection(context: ComponentView) {
            CoroutineScope(Dispatchers.Main).launch {
                context.isHapticFeedbackEnabled = true
                context.performHapticFeedback(
                    if (supportsExtendedHaptics) HapticFeedbackConstants.GESTURE_START else HapticFeedbackConstants.VIRTUAL_KEY
                )
            }
        }

        fun playLongPress(context: ComponentView) {
            CoroutineScope(Dispatchers.Main).launch {
                context.isHapticFeedbackEnabled = true
                // LONG_PRESS exists on every API level, so no version check is needed here.
                context.performHapticFeedback(
                    HapticFeedbackConstants.LONG_PRESS
                )
            }
        }

    }
}
