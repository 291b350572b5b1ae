/*
 * Shared text style for breadcrumb labels: default font at size 11, white preset, left-aligned.
 */
@file:JvmName("LabelStyles")

package com.calbeza.lateralswitcher

import app.theme.ThemePresets
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.TextStyle

val labelStyle = TextStyle(FontCache.Default(11f),ThemePresets.PresetWhite55, Gravity.left)
