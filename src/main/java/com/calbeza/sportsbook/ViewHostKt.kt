/*
 * Embeds an existing SportsbookView in Compose so that it fills the available space. The factory
 * returns the passed instance instead of building a new view, so the caller owns that single view.
 */
package com.calbeza.sportsbook

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun ViewHost(bet365View: SportsbookView) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        AndroidView(
            factory = { context -> bet365View },
            modifier = Modifier.fillMaxSize()
        )
    }
}
