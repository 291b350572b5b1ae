package com.calbeza.feature.startup.ui.greenscreen

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.calbeza.feature.startup.R
import com.calbeza.feature.startup.ui.RotatingLoadingArc
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import startupflow.StartUpStatus

/** How long the logo must be held before the startup report is sent. */
private const val REPORT_HOLD_MILLIS = 5000L

private val dotColor = Color(0xB328FFBB)

/**
 * The green startup screen: [content] (logo and banner) from [topPadding][content] down, a spinner
 * around the logo until the site configuration has arrived, ten progress dots (one per 10 points of
 * startup progress) and, when the servers block startup, a message with a retry. Holding the
 * content for five seconds sends the startup report.
 */
@Composable
fun GreenScreen(
    modifier: Modifier = Modifier,
    viewModel: GreenScreenViewModel = hiltViewModel(),
    content: @Composable ColumnScope.(topPadding: Dp) -> Unit
) {
    val progress by viewModel.progress.collectAsState()
    val ready by viewModel.ready.collectAsState()
    val blockType by viewModel.blockType.collectAsState()
    val haptic = LocalHapticFeedback.current
    val onReport = rememberUpdatedState<() -> Unit> { viewModel.logStartupReport() }

    // The logo's top edge sits 140 dp above the middle of the screen, the 150 dp spinner 40 dp
    // higher, so both are centred on the same point.
    val topPadding = (LocalConfiguration.current.screenHeightDp / 2 - 140).coerceAtLeast(40).dp
    val spinnerAlpha by animateFloatAsState(if (ready) 0f else 1f, tween(300), label = "spinner")

    Box(modifier = modifier.fillMaxSize().greenScreenBackground()) {
        RotatingLoadingArc(
            size = 150f,
            arcColors = listOf(Color(0x00D4D4D4), Color(0xFFD4D4D4), Color(0xFF7A8A94)),
            modifier = Modifier.align(Alignment.TopCenter).padding(top = topPadding - 40.dp).alpha(spinnerAlpha)
        )
        Column(
            modifier = Modifier.fillMaxWidth().pointerInput(Unit) {
                detectTapGestures(onPress = { holdForReport(haptic, onReport) })
            },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            content(topPadding)
        }
        ProgressDots(progress, Modifier.align(Alignment.Center).offset(y = 86.dp))
        if (blockType != StartUpStatus.NONE) {
            Column(
                modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(stringResource(R.string.startup_blocked_message), color = Color.White, textAlign = TextAlign.Center)
                TextButton(onClick = { viewModel.restart() }) {
                    Text(stringResource(R.string.retry), color = Color.White)
                }
            }
        }
    }
}

/**
 * Background of the green screen: green at the top fading to near black at the bottom.
 */
@Composable
fun Modifier.greenScreenBackground(): Modifier =
    background(Brush.verticalGradient(listOf(Color(0xFF126E51), Color(0xFF112720))))

/**
 * Ten 3 dp dots; progress / 10 of them are lit, the rest stay invisible.
 */
@Composable
private fun ProgressDots(progress: Int, modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        for (index in 0 until 10) {
            Box(
                Modifier.size(3.dp)
                    .alpha(if (index < progress / 10) 1f else 0f)
                    .background(dotColor)
            )
        }
    }
}

/**
 * The startup logo at width x height dp; holding it for five seconds runs [action].
 */
@Composable
fun drawStartupLogoPreview(action: () -> Unit, width: Int, height: Int) {
    val haptic = LocalHapticFeedback.current
    val onHeld = rememberUpdatedState(action)
    Image(
        painter = painterResource(R.drawable.startup_logo),
        contentDescription = stringResource(R.string.startup_logo_description),
        modifier = Modifier.size(width.dp, height.dp).pointerInput(Unit) {
            detectTapGestures(onPress = { holdForReport(haptic, onHeld) })
        }
    )
}

/**
 * Waits while the press lasts; if it lasts five seconds, [onLogoHeld] runs once. Releasing earlier
 * cancels it.
 */
private suspend fun PressGestureScope.holdForReport(haptic: HapticFeedback, onReport: State<() -> Unit>) =
    coroutineScope {
        val pending = launch {
            delay(REPORT_HOLD_MILLIS)
            onLogoHeld(haptic, onReport)
        }
        tryAwaitRelease()
        pending.cancel()
    }

/**
 * The logo was held: a long-press haptic, then the report.
 */
fun onLogoHeld(haptic: HapticFeedback, onReport: State<() -> Unit>) {
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    onReport.value()
}
