@file:JvmName("RotatingLoadingArcKt")

package com.calbeza.feature.startup.ui

import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp

/*
 * RotatingLoadingArcKt - Rotating loading indicator drawn with a sweep gradient stroke
 */
@Composable
fun RotatingLoadingArc(
  size: Float,
  arcColors: List<Color>,
  modifier: Modifier = Modifier
) {
  // The transition lives as long as the arc is in the composition and loops without end.
  val infiniteTransition: InfiniteTransition = rememberInfiniteTransition(label = "State to allow looping transition")

  // Linear 0..360 degree rotation over 1000 ms, restarting each cycle
  val animationSpec = infiniteRepeatable<Float>(tween(1000, easing = LinearEasing), RepeatMode.Restart)
  val initialValue = 0f
  val targetValue = 360f

  val angleState = infiniteTransition.animateFloat(initialValue, targetValue, animationSpec, label = "angle")

  // The draw lambda captures both arcColors and angleState, so a change in either redraws it.
  Canvas(modifier.size(size.dp)) {
    drawLoadingStroke(arcColors, angleState, this)
  }
}

/**
 * Builds the brush from arcColors at the draw centre, rotates the canvas by the current angle,
 * strokes, then restores.
 */
fun drawLoadingStroke(arcColors: List<Color>, angleState: State<Float>, drawScope: DrawScope) {
  val brush = Brush.sweepGradient(arcColors, drawScope.center)
  val angle = angleState.value
  val center = drawScope.center
  // withTransform saves the canvas and restores it afterwards, so a throw while drawing
  // still leaves the canvas as it was.
  drawScope.withTransform({
    // Rotate the entire canvas around its center: a 48-unit square turns about (24, 24).
    rotate(angle, center)
  }) {
    val stroke = Stroke(width = 1.5.dp.toPx())
    drawOval(brush, style = stroke)
  }
}
