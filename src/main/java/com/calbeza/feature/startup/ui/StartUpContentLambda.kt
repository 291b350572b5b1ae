package com.calbeza.feature.startup.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.calbeza.feature.startup.R
import device.DeviceSizeClass
import device.deviceSizeClass
import theme.appColors
import theme.appDimensions

/*
 * StartUpContentLambda - Title and subtitle content for StartUpBaseContent
 */
internal object StartUpContentLambda {

    /**
     * Renders title, spacer and subtitle inside one column that fills the box it is given.
     */
    @Composable
    fun BoxScope.Render() {
        val fontSize = startUpFontSize()
        val modifier = Modifier.matchParentSize().padding(horizontal = appDimensions().contentPadding)

        // Column, centred horizontally
        Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
            // Title
            Text(
                text = stringResource(R.string.startup_title),
                color = Color.White,
                fontSize = fontSize,
                textAlign = TextAlign.Center
            )
            // The gap between the two lines reuses the theme's contentPadding, the same value as
            // the horizontal padding.
            Spacer(Modifier.height(appDimensions().contentPadding))

            // Subtitle in the theme's text colour
            Text(
                text = stringResource(R.string.startup_subtitle),
                color = appColors().bodyText,
                fontSize = fontSize,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Text size of the startup lines: tablets get 24 and every other size class 18.
 */
@Composable
internal fun startUpFontSize(): TextUnit {
    val deviceConfig = deviceSizeClass()
    val smartSpacing =
        deviceConfig == DeviceSizeClass.TABLET
    return if (smartSpacing) 24.sp else 18.sp
}
