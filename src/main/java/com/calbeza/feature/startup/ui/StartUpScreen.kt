package com.calbeza.feature.startup.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.appColors
import theme.appDimensions

@Composable
fun StartUpScreen(
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    arcColors: List<Color> = listOf(appColors().loaderPrimary, appColors().loaderSecondary),
    arcSize: Float,
    showLogo: Boolean,
    content: @Composable ((Boolean) -> Unit),
) {
    // Both the upward shift and the size check below use this Dp value.
    val offset = startUpOffset()
    Box(
        modifier = modifier
            .size(arcSize.dp)
            .offset(y = -offset),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(arcSize.dp)
                .clip(CircleShape)
                .background(backgroundColor),
            contentAlignment = Alignment.Center
        ) {
            // Tells the content whether the circle matches the offset size.
            content(arcSize.dp == offset)
        }
        // Strictly greater: at exactly minLoaderSize the arc is hidden.
        if (showLogo && arcSize.dp > appDimensions().minLoaderSize) {
            RotatingLoadingArc(
                size = arcSize,
                arcColors = arcColors,
            )
        }
    }
}

/**
 * Diameter of the startup circles in dp: a third of the screen's shorter side.
 */
@Composable
fun circleSize(): Float {
    val configuration = LocalConfiguration.current
    return minOf(configuration.screenWidthDp, configuration.screenHeightDp) / 3f
}

/**
 * How far the loader is shifted up: one circle diameter.
 */
@Composable
fun startUpOffset(): Dp = circleSize().dp

/**
 * One of the two startup circles, [offset] dp above its place; a loading circle shows the rotating
 * arc.
 */
@Composable
fun StartUpCircle(
    modifier: Modifier = Modifier,
    color: Color,
    offset: Float,
    isLoading: Boolean,
    content: @Composable (Boolean) -> Unit,
) {
    StartUpScreen(
        modifier = modifier.offset(y = -offset.dp),
        backgroundColor = color,
        arcSize = circleSize(),
        showLogo = isLoading,
        content = content
    )
}
