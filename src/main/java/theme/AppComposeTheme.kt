/*
 * Supplies the Compose startup screens with one fixed set of colours and sizes. Two immutable
 * holders carry the defaults, one instance of each is built, and two composable getters hand them
 * out.
 */
package theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Colours of the Compose startup screens.
 */
@Immutable
class AppColors(
    val background: Color = Color(0xFF112720),
    val buttonCircle: Color = Color(0xFF126E51),
    val iconCircle: Color = Color(0xFF1D8A66),
    val secondaryText: Color = Color(0xFFB4C8C0),
    val bodyText: Color = Color(0xFFD4D4D4),
    val loaderPrimary: Color = Color(0xFF28FFBB),
    val loaderSecondary: Color = Color(0x0028FFBB)
)

/**
 * Spacings and sizes of the Compose startup screens.
 */
@Immutable
class AppDimensions(
    val spacing: Dp = 16.dp,
    val contentPadding: Dp = 24.dp,
    val spacingMedium: Dp = 16.dp,
    val spacingLarge: Dp = 32.dp,
    val minLoaderSize: Dp = 48.dp
)

/**
 * Built once, when the file loads. Each getter call returns these same instances, so every screen
 * shares one palette and one set of sizes.
 */
private val defaultColors = AppColors()
private val defaultDimensions = AppDimensions()

@Composable
fun appColors(): AppColors = defaultColors

@Composable
fun appDimensions(): AppDimensions = defaultDimensions
