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
                colors = arcColors,
            )
        }
    }
}
