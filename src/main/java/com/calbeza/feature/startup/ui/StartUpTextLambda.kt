package com.calbeza.feature.startup.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.calbeza.feature.startup.R
import device.DeviceSizeClass
import device.deviceSizeClass
import theme.appDimensions

/*
 * StartUpTextLambda - Text-only content for StartUpBase
 */
internal object StartUpTextLambda {

    /**
     * A single text line with no column, so unlike the content lambda there is no column to open
     * or close.
     */
    @Composable
    fun BoxScope.Render() {
        val deviceConfig = deviceSizeClass()
        val smartSpacing =
            deviceConfig == DeviceSizeClass.TABLET
        // 24 on tablets, 18 otherwise.
        val fontSize = if (smartSpacing) 24.sp else 18.sp
        val modifier = Modifier.matchParentSize().padding(horizontal = appDimensions().contentPadding)
        Text(
            text = stringResource(R.string.startup_text),
            modifier = modifier,
            color = Color.White,
            fontSize = fontSize,
            textAlign = TextAlign.Center
        )
    }
}
