/*
 * Composable screens for the card scanner: CardScannerScreen fills the screen with a camera
 * preview made through AndroidView and handed to startCamera, with a hint text at the top and a
 * done button at the bottom that calls onDone. CardScannerLoading draws a centred progress spinner
 * over the whole screen instead.
 */
package com.calbeza.cardscannermodule.ocr

import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.calbeza.sportsbook.R

/**
 * The camera preview, handed to startCamera once it exists, with a button that ends the scan.
 */
@Composable
fun CardScannerScreen(startCamera: (PreviewView) -> Unit, onDone: () -> Unit) {
    // Box draws its children in order, so the hint and the button lie over the preview.
    Box(Modifier.fillMaxSize()) {
        // The factory runs when the view is first created, not on each recomposition, so
        // startCamera gets one PreviewView.
        AndroidView(
            factory = { context -> PreviewView(context).also(startCamera) },
            modifier = Modifier.fillMaxSize(),
        )
        Text(
            stringResource(R.string.deposit_card_scan_hint),
            Modifier.align(Alignment.TopCenter).padding(24.dp),
        )
        // The click only calls onDone; nothing in this screen stops the camera.
        Button(onClick = onDone, modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp)) {
            Text(stringResource(R.string.deposit_card_scan_done))
        }
    }
}

/** Shown until the scanner's setup has finished. */
@Composable
fun CardScannerLoading() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
