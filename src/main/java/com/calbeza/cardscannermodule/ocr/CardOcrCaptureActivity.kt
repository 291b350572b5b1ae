/*
 * Runs a camera screen that reads text off a card and returns the recognised lines to the caller
 * as a string list extra with RESULT_OK, which is also returned with an empty list when
 * permission, setup or camera binding fails. onCreate shows a loading view until the setup task
 * succeeds and then composes the scanner screen, which is handed startCamera. Frames are analysed
 * one by one on a single background thread and parsed by CardTextParser. Any detected lines are
 * posted to the main thread and collected there. The collected lines are delivered by whichever
 * comes first: a batch timer, a timeout, or the screen's own callback.
 */
package com.calbeza.cardscannermodule.ocr

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.ZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat

import cardtext.CardTextParser

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

import java.util.LinkedHashSet
import java.util.concurrent.Executors

@Suppress("TooManyFunctions")
class CardOcrCaptureActivity : ComponentActivity() {

    companion object {
        const val recognisedTextKey = "recognisedText"
        /**
         * Timeout counted from the moment the camera is ready; it delivers whatever has been
         * collected by then, or an empty list.
         */
        private const val resultDelayMillis       = 5_000L
        /**
         * Counted from the first non-empty batch: with lines first seen at 2.0 s the result goes
         * out at 2.9 s, while a first batch at 4.5 s is cut off by the 5 s timeout.
         */
        private const val batchDelayMillis        = 900L
        private const val targetWidth             = 1280
        private const val targetHeight            = 720
        // Zoom ratio applied when the camera is zoomed in further than this
        private const val zoomRatio               = 0.92f
    }

    private val textRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    /**
     * One thread, so frame analysis and the recognizer's final close run in order and never
     * overlap.
     */
    private val executor       = Executors.newSingleThreadExecutor()
    private val mainHandler    = Handler(Looper.getMainLooper())
    /**
     * Compose state: switching it to true replaces the loading view with the scanner screen.
     */
    private val cameraReady    = mutableStateOf(false)
    /**
     * Set on the first non-empty batch and never reset, so the batch timer is scheduled at most
     * once.
     */
    private var resultPosted   = false
    /**
     * Touched only on the main thread; the set drops lines repeated across frames and keeps
     * first-seen order, e.g. batches [A, B] then [B, C] give A, B, C.
     */
    private val recognisedLines = LinkedHashSet<String>()
    /**
     * The two runnables are separate objects so that each timer can be cancelled on its own.
     */
    private val timeoutRunnable = Runnable { val s = recognisedLines.toList(); deliverResults(s) }
    private val deliverRunnable = Runnable { val s = recognisedLines.toList(); deliverResults(s) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Camera permission must already be granted
        if (ContextCompat.checkSelfPermission(
                this,
                "android.permission.CAMERA"
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            deliverResults(emptyList())
            return
        }

        val gmsTask = ScannerSetup.prepare(this)
        if (gmsTask == null) {
            deliverResults(emptyList())
            return
        }
        // Content is composed before the setup task finishes, so the loading view covers the wait.
        setContent {
            MaterialTheme {
                if (cameraReady.value) {
                    CardScannerScreen(::startCamera) { deliverResults(recognisedLines.toList()) }
                } else {
                    CardScannerLoading()
                }
            }
        }

        // The camera is shown once the task succeeds; otherwise finish without results
        gmsTask.addOnCompleteListener(
            ContextCompat.getMainExecutor(this),
            OnCompleteListener { task ->
                if (!isFinishing && !isDestroyed) {
                    if (task.isSuccessful) {
                        cameraReady.value = true
                        mainHandler.postDelayed(timeoutRunnable, resultDelayMillis)
                    } else {
                        deliverResults(emptyList())
                    }
                }
            },
        )
    }

    /**
     * Pending timers are cancelled so they cannot run after destruction. The close is queued
     * before shutdown, so it still runs after any frame already in progress.
     */
    override fun onDestroy() {
        mainHandler.removeCallbacks(timeoutRunnable)
        mainHandler.removeCallbacks(deliverRunnable)
        super.onDestroy()
        executor.execute { closeRecognizer() }
        executor.shutdown()
    }

    private fun closeRecognizer() {
        textRecognizer.close()
    }

    @Suppress("TooGenericExceptionCaught")
    private fun startCamera(previewView: PreviewView) {
        if (isFinishing || isDestroyed) return
        // Shows the whole camera frame inside the view instead of cropping it.
        previewView.scaleType = PreviewView.ScaleType.FIT_CENTER

        // The shared provider: its initialisation future is created on first use and reused
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener(
            {
                // The provider may become ready after the activity has begun finishing, so the
                // state is checked again here.
                if (!isFinishing && !isDestroyed) {
                    try {
                        // Throws if provider initialisation failed; the catch below turns that
                        // into an empty result.
                        val cameraProvider = cameraProviderFuture.get()
                        val preview = Preview.Builder().build()
                        preview.setSurfaceProvider(previewView.surfaceProvider)

                        // Only the latest frame is kept while one is being analysed.
                        @Suppress("DEPRECATION")
                        val analysisUseCase = ImageAnalysis.Builder()
                            .setTargetResolution(Size(targetWidth, targetHeight))
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build()
                        analysisUseCase.setAnalyzer(executor) { imageProxy -> processImage(imageProxy) }

                        // Tied to this activity's lifecycle, so the camera stops with it.
                        val camera = cameraProvider.bindToLifecycle(
                            this,
                            CameraSelector.DEFAULT_BACK_CAMERA,
                            preview,
                            analysisUseCase,
                        )
                        camera.cameraInfo.zoomState
                            .observe(this) { zoomState: ZoomState ->
                                val ratio = zoomRatio.coerceIn(zoomState.minZoomRatio, zoomState.maxZoomRatio)
                                if (ratio < zoomState.zoomRatio) {
                                    camera.cameraControl.setZoomRatio(ratio)
                                }
                            }
                    } catch (e: Exception) {
                        deliverResults(emptyList())
                    }
                }
            },
            ContextCompat.getMainExecutor(this),
        )
    }

    /**
     * Runs on the main thread via mainHandler.post from processImage.
     */
    private fun appendLines(batch: List<String>) {
        if (isFinishing || isDestroyed) return
        recognisedLines.addAll(batch)
        if (!resultPosted) {
            resultPosted = true
            mainHandler.postDelayed(deliverRunnable, batchDelayMillis)
        }
    }

    private fun deliverResults(lines: List<String>) {
        // finish() makes later calls return here, so only the first delivery sets the result.
        if (isFinishing || isDestroyed) return
        mainHandler.removeCallbacks(timeoutRunnable)
        mainHandler.removeCallbacks(deliverRunnable)
        setResult(RESULT_OK, Intent().putStringArrayListExtra(recognisedTextKey, ArrayList(lines)))
        finish()
    }

    @Suppress("TooGenericExceptionCaught", "InstanceOfCheck")
    private fun processImage(imageProxy: ImageProxy) {
        try {
            val image = imageProxy.image ?: return
            val inputImage = InputImage.fromMediaImage(
                image,
                imageProxy.imageInfo.rotationDegrees,
            )
            val text = Tasks.await(textRecognizer.process(inputImage))
            // One inner list per text block, holding that block's lines in order.
            val lineGroups = text.textBlocks.map { block ->
                block.lines.map { it.text }
            }
            val detected = CardTextParser.parse(lineGroups)
            if (detected.isNotEmpty()) {
                mainHandler.post { appendLines(detected) }
            }
        } catch (e: Exception) {
            // Any failure skips just this frame; the interrupt flag is restored so the thread
            // still sees it.
            if (e is InterruptedException) Thread.currentThread().interrupt()
        } finally {
            // Runs on the early null return too; CameraX delivers no further frames until this
            // proxy is closed.
            imageProxy.close()
        }
    }
}
