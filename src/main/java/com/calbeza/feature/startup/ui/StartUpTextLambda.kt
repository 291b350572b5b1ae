package com.calbeza.feature.startup.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.calbeza.feature.startup.R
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
        // 24 on tablets, 18 otherwise.
        Text(
            text = stringResource(R.string.startup_text),
            modifier = Modifier.matchParentSize().padding(horizontal = appDimensions().contentPadding),
            color = Color.White,
            fontSize = startUpFontSize(),
            textAlign = TextAlign.Center
        )
    }
}
