/*
 * Renders the startup screen on a green-screen layout and picks the AU launch artwork or the
 * default artwork from a visibility flag. StartupScreen collects the view model's visible
 * StateFlow and passes the value to the stateless StartupContent. The previews call StartupContent
 * directly with fixed flags. In both branches, the top padding supplied by GreenScreen goes only
 * on the first logo image.
 */
package com.calbeza.feature.startup

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.hilt.navigation.compose.hiltViewModel
import com.calbeza.feature.startup.ui.greenscreen.GreenScreen
import com.calbeza.feature.startup.ui.greenscreen.greenScreenBackground
import theme.appDimensions

@Composable
fun StartupScreen(
    modifier: Modifier = Modifier,
    viewModel: StartupViewModel = hiltViewModel(),
) {
    // collectAsState recomposes on each emission, but the view model shown sets the value only
    // once, when it is created.
    val visible by viewModel.visible.collectAsState()
    StartupContent(modifier = modifier, visible = visible)
}

@Composable
fun StartupContent(
    modifier: Modifier = Modifier,
    visible: Boolean = false,
) {
    // topPadding comes from GreenScreen and offsets the logo from the top edge.
    GreenScreen(modifier) { topPadding ->
        if (visible) {
            // AU launch artwork
            Image(
                painter = painterResource(R.drawable.startup_au_logo),
                contentDescription = stringResource(R.string.startup_au_logo_description),
                modifier = Modifier.padding(top = topPadding)
            )

            // The AU branch puts large spacing between logo and banner, while the default branch
            // uses medium spacing.
            Spacer(Modifier.height(appDimensions().spacingLarge))

            Image(
                painter = painterResource(R.drawable.startup_au_banner),
                contentDescription = stringResource(R.string.startup_au_banner_description)
            )
        } else {
            // Default artwork
            Image(
                painter = painterResource(R.drawable.startup_logo),
                contentDescription = stringResource(R.string.startup_logo_description),
                modifier = Modifier.padding(top = topPadding)
            )

            Spacer(Modifier.height(appDimensions().spacingMedium))

            Image(
                painter = painterResource(R.drawable.startup_banner),
                contentDescription = stringResource(R.string.startup_banner_description)
            )
        }
    }
}

@Preview
@Composable
fun PreviewStartupScreen() {
    // Passing true shows the AU branch.
    StartupContent(visible = true)
}

@Preview
@Composable
fun PreviewStartupContentAlt() {
    // With the default false, this preview shows the default artwork.
    StartupContent()
}

@Composable
fun Modifier.startupBackground(): Modifier = greenScreenBackground()
