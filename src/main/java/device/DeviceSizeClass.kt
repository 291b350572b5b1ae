package device

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/**
 * Size class of the screen the startup composables lay out for.
 */
enum class DeviceSizeClass {
    PHONE,
    TABLET
}

/**
 * A screen whose shorter side is at least 600 dp is a tablet.
 */
@Composable
fun deviceSizeClass(): DeviceSizeClass =
    if (LocalConfiguration.current.smallestScreenWidthDp >= 600) DeviceSizeClass.TABLET else DeviceSizeClass.PHONE
