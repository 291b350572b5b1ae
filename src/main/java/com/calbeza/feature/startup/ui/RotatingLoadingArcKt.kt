package com.calbeza.feature.startup.ui

import J.C1_2
import J.V_2
import J.x1_2

import L5.k_2

import app.ui.layer.E_2
import app.ui.layer.t0_2

import u.C_2
import u.F_2
import u.K_2

import y.h_2

/*
 * RotatingLoadingArcKt - Rotating loading indicator drawn with a sweep gradient stroke
 */
fun com.calbeza.feature.startup.ui.RotatingLoadingArc(
  size: Float,
  arcColors: List<E_2>,
  composer: J.m_2,
  changed: Int
) {
  // Every path, skipped or not, reaches T() at the end.
  val restartComposer = composer.n(-446575832)
  // Flag pairs are bits 1-2 for the receiver, 0x10/0x20 for size and 0x80/0x100 for arcColors. A
  // pair the caller left zero is filled from E, g or k.
  var dirty = if ((changed and 0b110) == 0) {
    (if (restartComposer.E(this)) 0b100 else 0b10) or changed
  } else {
    changed
  }
  if ((changed and 0x30) == 0) {
    dirty = dirty or if (restartComposer.g(size)) 0x20 else 0x10
  }
  if ((changed and 0x180) == 0) {
    dirty = dirty or if (restartComposer.k(arcColors)) 0x100 else 0x80
  }
  // 0x92 needs each pair to carry the value set when its comparison returned false, plus bit 0
  // clear. Only then is p() consulted.
  if ((dirty and 0x93) == 0x92 && restartComposer.p()) {
    restartComposer.u()
  } else {
    val empty = J.m_2.a_2.a

    // Slots are read in sequence. Reordering these blocks would hand each read another block's
    // stored value.
    var transitionSlot = restartComposer.f()
    if (transitionSlot == empty) {
      transitionSlot = C_2("State to allow looping transition")
      restartComposer.z(transitionSlot)
    }
    val infiniteTransition = transitionSlot as C_2
    infiniteTransition.a(restartComposer, 0)

    // Linear 0..360 degree rotation over 1000 ms, restarting each cycle
    val animationSpec = u.B_2(k_2.b(1000, 2, u.v_2.b), K_2.Restart, 0)
    val initialValue = 0f
    val targetValue = 360f

    var angleSlot = restartComposer.f()
    if (angleSlot == empty) {
      angleSlot = infiniteTransition.a_2(initialValue, targetValue, animationSpec)
      restartComposer.z(angleSlot)
    }
    @Suppress("UNCHECKED_CAST")
    val angleState = angleSlot as C_2.a_2<Float, *>

    val specChanged = restartComposer.k(animationSpec)
    var updateSlot = restartComposer.f()
    // animationSpec is a new object on every run of this body, so k() alone decides whether
    // updateSlot is rebuilt.
    if (specChanged || updateSlot == empty) {
      updateSlot = u.D_2(initialValue, angleState, targetValue, animationSpec)
      restartComposer.z(updateSlot)
    }
    restartComposer.I(updateSlot as u.D_2)

    val transitionChanged = restartComposer.k(infiniteTransition)
    var disposeSlot = restartComposer.f()
    if (transitionChanged || disposeSlot == empty) {
      disposeSlot = F_2(infiniteTransition, angleState)
      restartComposer.z(disposeSlot)
    }
    V_2.a(angleState, disposeSlot as F_2, restartComposer)

    val modifier = this.b(androidx.compose.foundation.layout.e_2.c(U.g_2.a_2.a, size))
    restartComposer.G(-1859545248)
    // The draw lambda captures both arcColors and angleState, so a change in either replaces it.
    val drawChanged = restartComposer.k(arcColors) or restartComposer.E(angleState)
    var drawSlot = restartComposer.f()
    if (drawChanged || drawSlot == empty) {
      drawSlot = { drawScope: d0.e_2 -> drawLoadingStroke(arcColors, angleState, drawScope) }
      restartComposer.z(drawSlot)
    }
    @Suppress("UNCHECKED_CAST")
    val onDraw = drawSlot as (d0.e_2) -> Unit
    restartComposer.R(false)
    v.g_2.a(modifier, onDraw, restartComposer, 0)
  }

  // Recompose with the same arguments when invalidated
  val scope = restartComposer.T()
  if (scope != null) {
    // changed or 1 sets bit 0 before C1_2.b. The other bits are the caller's original flags, not
    // dirty.
    scope.d = { nextComposer: J.m_2, _: Int ->
      RotatingLoadingArc(size, arcColors, nextComposer, C1_2.b(changed or 1))
    }
  }
}

/**
 * Builds the brush from arcColors at the draw centre, rotates the canvas by the current angle,
 * strokes, then restores.
 */
private fun drawLoadingStroke(arcColors: List<E_2>, angleState: x1_2<Float>, drawScope: d0.e_2) {
  val brush = t0_2(arcColors, drawScope.L0())
  val angle = angleState.value
  val center = drawScope.L0()
  val drawContext = drawScope.w0()
  val previousSize = drawContext.e()
  // The finally block pairs with this call and restores previousSize, so a throw while drawing
  // still leaves the canvas as it was.
  drawContext.a().i()
  try {
    // Rotate the entire canvas around its center
    val transform = drawContext.a.a.a()
    val centerX = a0.d_2.c(center)
    val centerY = a0.d_2.d(center)
    // Shifting by (centerX, centerY) before the angle and by the negative after makes the centre
    // the pivot. A 48-unit square turns about (24, 24).
    transform.p(centerX, centerY)
    transform.b(angle)
    transform.p(-centerX, -centerY)
    val stroke = d0.h_2(drawScope.u0(1.5f), 0, 0.0f, 0, 30)
    drawScope.N0(brush, 0L, d0.e_2.k0(drawScope.x0(), 0L), 1.0f, stroke, null, 3)
  } finally {
    drawContext.a().q()
    drawContext.j(previousSize)
  }
}
