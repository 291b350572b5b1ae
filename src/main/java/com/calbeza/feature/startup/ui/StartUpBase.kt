/*
 * Draws a startup screen with a logo, two overlapping circles in the centre and caller-supplied
 * content in the lower half, and slides the circles as the prompt and completion flags change.
 * StartUpBase owns two Animatable offsets, picks their targets (zero or the circle size) from the
 * flags, and passes their current values down to StartUpContent. StartUpContent places everything
 * in a ConstraintLayout split by a guideline at half height. IconCircle and ButtonCircle both wrap
 * StartUpCircle, each with its own colour and content. The private functions at the end drive
 * these composables with fixed values or timed state changes to step through the prompt, loading,
 * success and failure sequences.
 */
package com.calbeza.feature.startup.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.calbeza.feature.startup.R
import device.DeviceSizeClass
import device.deviceSizeClass
import kotlinx.coroutines.delay
import theme.appColors
import theme.appDimensions

/**
 * Base startup layout: logo at the top, two sliding circles in the centre and
 * the state content in the lower half of the screen.
 */
@Composable
fun StartUpBase(
    isPromptVisible: Boolean,
    isLoading: Boolean,
    isComplete: Boolean,
    iconContent: @Composable (Boolean) -> Unit,
    stateContent: @Composable BoxScope.() -> Unit
) {
    // The circle size is also the slide distance, so each offset only moves between 0 and this
    // value.
    val size = circleSize()
    val animationSpec = tween<Float>(durationMillis = 350)
    // remember keeps both Animatables across recompositions; without it every recomposition would
    // create new ones at 0 and lose the current position.
    val iconOffset = remember { Animatable(0f) }
    val buttonOffset = remember { Animatable(0f) }

    // Slides the circles according to the prompt and completion state.
    LaunchedEffect(isPromptVisible, isComplete) {
        // The effect restarts whenever either key changes, which cancels any slide still running.
        // Within a branch the two animateTo calls run one after the other, so a full transition
        // takes 700 ms. For example, when the prompt is shown but not complete, the button circle
        // returns to 0 first and then the icon circle slides out by size. isLoading is not a key,
        // so a change in loading alone never moves the circles.
        if (isPromptVisible && isComplete) {
            iconOffset.animateTo(0f, animationSpec)
            buttonOffset.animateTo(size, animationSpec)
        } else if (isPromptVisible) {
            buttonOffset.animateTo(0f, animationSpec)
            iconOffset.animateTo(size, animationSpec)
        } else {
            iconOffset.animateTo(0f, animationSpec)
            buttonOffset.animateTo(0f, animationSpec)
        }
    }

    // Reading .value during composition makes this recompose on every animation frame, so the
    // offsets reach the circles as plain Floats.
    StartUpContent(iconOffset.value, buttonOffset.value, isLoading, iconContent, stateContent)
}

@Composable
private fun StartUpContent(
    iconOffset: Float,
    buttonOffset: Float,
    isLoading: Boolean,
    iconContent: @Composable (Boolean) -> Unit,
    stateContent: @Composable BoxScope.() -> Unit
) {
    // Tablets get a 200.dp logo and every other size class gets 120.dp.
    val logoWidth = when (deviceSizeClass()) {
        DeviceSizeClass.TABLET -> 200.dp
        else -> 120.dp
    }

    Box(modifier = Modifier.fillMaxSize().background(appColors().background, RectangleShape)) {
        ConstraintLayout(modifier = Modifier.fillMaxSize()) {
            // The guideline at 50% of the height divides the screen: the circles are centred on
            // the parent, and the state content starts at this line.
            val guideline = createGuidelineFromTop(0.5f)
            val (logo, icon, button, content) = createRefs()

            // The logo is pinned 50.dp below the top and centred horizontally; its height follows
            // from the width because the image is scaled to fit.
            Image(
                painter = painterResource(R.drawable.startup_logo),
                contentDescription = "Contoso logo",
                modifier = Modifier.width(logoWidth).constrainAs(logo) {
                    top.linkTo(parent.top, margin = 50.dp)
                    centerHorizontallyTo(parent)
                },
                contentScale = ContentScale.Fit
            )

            // Both circles are centred on the same point, so only their offsets keep them apart.
            // Because ButtonCircle is emitted second, it is drawn over IconCircle where the two
            // overlap.
            IconCircle(iconOffset, icon, iconContent, isLoading)
            ButtonCircle(buttonOffset, button)

            // State content fills the lower half, below the centre guideline.
            Box(
                modifier = Modifier.constrainAs(content) {
                    top.linkTo(guideline)
                    // A matchParent width with a fillToConstraints height stretches the Box from
                    // the guideline to the bottom, so content using matchParentSize fills exactly
                    // the lower half.
                    width = Dimension.matchParent
                    height = Dimension.fillToConstraints
                    bottom.linkTo(parent.bottom)
                }
            ) {
                stateContent()
            }
        }
    }
}

@Composable
private fun ConstraintLayoutScope.ButtonCircle(offset: Float, ref: ConstrainedLayoutReference) {
    // The icon is 30% of the circle size, so a circle size of 100 gives a 30.dp icon.
    val size = circleSize()
    // isLoading is fixed to false here, and the content lambda ignores the Boolean it receives.
    StartUpCircle(
        modifier = Modifier.constrainAs(ref) { centerTo(parent) },
        color = appColors().buttonCircle,
        offset = offset,
        isLoading = false,
        content = { _ ->
            Icon(
                painter = painterResource(R.drawable.startup_button_icon),
                contentDescription = null,
                modifier = Modifier.size((size * 0.3).dp),
                tint = Color.White
            )
        }
    )
}

@Composable
private fun ConstraintLayoutScope.IconCircle(
    offset: Float,
    ref: ConstrainedLayoutReference,
    iconContent: @Composable (Boolean) -> Unit,
    isLoading: Boolean
) {
    // Unlike ButtonCircle, this passes the loading flag and the caller's iconContent through
    // unchanged.
    StartUpCircle(
        modifier = Modifier.constrainAs(ref) { centerTo(parent) },
        color = appColors().iconCircle,
        offset = offset,
        isLoading = isLoading,
        content = iconContent
    )
}

@Composable
private fun StartUpContentPreview() {
    // The icon offset is set to size and the button offset to 0, which is where the prompt-only
    // branch of StartUpBase settles. Here the layout is shown at that position without any
    // animation.
    val size = circleSize()
    StartUpContent(
        iconOffset = size,
        buttonOffset = 0f,
        isLoading = true,
        iconContent = { _ ->
            Image(
                painter = painterResource(R.drawable.no_network_icon),
                contentDescription = "no network connection icon",
                modifier = Modifier.size((size * 0.45).dp)
            )
        },
        stateContent = {
            Text(text = stringResource(R.string.startup_title), color = Color.White)
        }
    )
}

@Composable
private fun StartUpContentPreviewHost() {
    StartUpContentPreview()
}

@Composable
private fun StartUpBaseComposablePreview_UserPrompt() {
    val size = circleSize()
    // The prompt starts visible, so the icon circle slides out by size as soon as the screen
    // appears.
    var isPromptVisible by remember { mutableStateOf(true) }

    // After 2 s the prompt is hidden, which restarts the effect in StartUpBase and brings both
    // circles back to 0, one after the other.
    LaunchedEffect(Unit) {
        delay(2000L)
        isPromptVisible = false
    }

    StartUpBase(
        isPromptVisible = isPromptVisible,
        isLoading = false,
        isComplete = false,
        iconContent = { _ ->
            Image(
                painter = painterResource(R.drawable.no_network_prompt_icon),
                contentDescription = "no network connection icon",
                modifier = Modifier.size((size * 0.45).dp)
            )
        },
        stateContent = {
            Text(text = stringResource(R.string.startup_title), color = Color.White)
        }
    )
}

@Composable
private fun StartUpBaseComposablePreview_UserPromptAndSuccess() {
    val size = circleSize()
    var isPromptVisible by remember { mutableStateOf(true) }
    var isLoading by remember { mutableStateOf(false) }
    var isComplete by remember { mutableStateOf(false) }

    // The timeline runs as follows: at 2 s loading starts and the circles stay put; at 4 s
    // completion slides the icon circle back and then the button circle out; at 6 s hiding the
    // prompt returns both to 0.
    LaunchedEffect(Unit) {
        delay(2000L)
        isLoading = true
        delay(2000L)
        isComplete = true
        delay(2000L)
        isPromptVisible = false
    }

    StartUpBase(
        isPromptVisible = isPromptVisible,
        isLoading = isLoading,
        isComplete = isComplete,
        iconContent = { _ ->
            Image(
                painter = painterResource(R.drawable.no_network_icon),
                contentDescription = "no network connection icon",
                modifier = Modifier.size((size * 0.45).dp)
            )
        },
        stateContent = {
            val fontSize = when (deviceSizeClass()) {
                DeviceSizeClass.TABLET -> 24.sp
                else -> 18.sp
            }
            Column(
                modifier = Modifier.matchParentSize().padding(horizontal = appDimensions().spacing),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Completion takes priority over loading, and the title shows only when neither
                // flag is set.
                val text = if (isComplete) {
                    stringResource(R.string.startup_success_message)
                } else if (isLoading) {
                    stringResource(R.string.startup_loading_message)
                } else {
                    stringResource(R.string.startup_title)
                }
                Text(text = text, color = Color.White, fontSize = fontSize, textAlign = TextAlign.Center)
                // The subtitle and its spacer appear only in the idle state, before loading or
                // completion.
                if (!isLoading && !isComplete) {
                    Spacer(modifier = Modifier.height(appDimensions().spacing))
                    Text(
                        text = stringResource(R.string.startup_subtitle),
                        color = appColors().secondaryText,
                        fontSize = fontSize,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    )
}

@Composable
private fun StartUpBaseComposablePreview_UserPromptWithFailure() {
    val size = circleSize()
    var isLoading by remember { mutableStateOf(false) }
    var isFailed by remember { mutableStateOf(false) }

    // The prompt stays visible and completion stays false, so the circles keep the prompt-only
    // position throughout; only the icon and the text change on failure.
    LaunchedEffect(Unit) {
        delay(2000L)
        isLoading = true
        delay(2000L)
        // Both flags are written with no suspension between them, so the next recomposition sees
        // failure and the end of loading together.
        isFailed = true
        isLoading = false
    }

    StartUpBase(
        isPromptVisible = true,
        isLoading = isLoading,
        isComplete = false,
        iconContent = { _ ->
            if (!isFailed) {
                Image(
                    painter = painterResource(R.drawable.no_network_icon),
                    contentDescription = "no network connection icon",
                    modifier = Modifier.size((size * 0.45).dp)
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.gambling_restricted_icon),
                    contentDescription = "gambling restricted icon",
                    modifier = Modifier.size((size * 0.45).dp)
                )
            }
        },
        stateContent = {
            val fontSize = when (deviceSizeClass()) {
                DeviceSizeClass.TABLET -> 24.sp
                else -> 18.sp
            }
            Column(
                modifier = Modifier.matchParentSize().padding(horizontal = appDimensions().spacing),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Failure takes priority over loading, which mirrors the success preview above.
                val text = if (isFailed) {
                    stringResource(R.string.startup_failure_message)
                } else if (isLoading) {
                    stringResource(R.string.startup_loading_message)
                } else {
                    stringResource(R.string.startup_title)
                }
                Text(text = text, color = Color.White, fontSize = fontSize, textAlign = TextAlign.Center)
                // As in the success flow, the subtitle shows only before loading starts and before
                // any failure.
                if (!isLoading && !isFailed) {
                    Spacer(modifier = Modifier.height(appDimensions().spacing))
                    Text(
                        text = stringResource(R.string.startup_subtitle),
                        color = appColors().secondaryText,
                        fontSize = fontSize,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    )
}
