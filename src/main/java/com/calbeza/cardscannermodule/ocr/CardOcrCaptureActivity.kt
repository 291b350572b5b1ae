package com.calbeza.cardscannermodule.ocr

import A.Q_2
import A.V_2
import A.j0_2

import D.g_2

import L1.a_2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size

import androidx.activity.ComponentActivity
import androidx.camera.core.l_2
import androidx.camera.core.n_2
import androidx.camera.view.PreviewView

import c0.u_2

import cardtext.CardTextParser

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

import f0.k1_2

import java.util.LinkedHashSet
import java.util.concurrent.Executors

import z.c0_2
import z.s_2

@Suppress("TooManyFunctions")
class CardOcrCaptureActivity : ComponentActivity() {

    companion object {
        const val recognisedTextKey = "recognisedText"
        private const val resultDelayMillis       = 5_000L
        private const val batchDelayMillis        = 900L
        private const val targetWidth             = 1280
        private const val targetHeight            = 720
        // Zoom ratio applied when the camera is zoomed in further than this
        private const val zoomRatio               = 0.92f
    }

    private val textRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    private val executor       = Executors.newSingleThreadExecutor()
    private val mainHandler    = Handler(Looper.getMainLooper())
    private val cameraReady    = k1_2.c(false, f0.b_2.b)
    private var resultPosted   = false
    /**
     * Drops lines repeated across frames while keeping first-seen order.
     */
    private val recognisedLines = LinkedHashSet<String>()
    private val timeoutRunnable = Runnable { val s = recognisedLines.toList(); deliverResults(s) }
    private val deliverRunnable = Runnable { val s = recognisedLines.toList(); deliverResults(s) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Camera permission must already be granted
        if (a_2.a(
                this,
                "android.permission.CAMERA"
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // Failures still finish with RESULT_OK, carrying an empty list.
            deliverResults(emptyList())
            return
        }

        val gmsTask = ScannerSetup.prepare(this)
        if (gmsTask == null) {
            deliverResults(emptyList())
            return
        }
        c.a_2.a(this) {
            u_2.a(null, null, null) {
                if (cameraReady.value) {
                    CardScannerScreen(::startCamera) { deliverResults(recognisedLines.toList()) }
                } else {
                    CardScannerLoading()
                }
            }
        }

        // The camera is shown once the task succeeds; otherwise finish without results
        gmsTask.addOnCompleteListener(
            a_2.c(this),
            OnCompleteListener { task ->
                if (!isFinishing && !isDestroyed) {
                    if (task.isSuccessful) {
                        cameraReady.value = true
                        // The 5000 ms timeout starts only once the camera is ready and delivers
                        // whatever has been collected, possibly nothing.
                        mainHandler.postDelayed(timeoutRunnable, resultDelayMillis)
                    } else {
                        deliverResults(emptyList())
                    }
                }
            },
        )
    }

    override fun onDestroy() {
        mainHandler.removeCallbacks(timeoutRunnable)
        mainHandler.removeCallbacks(deliverRunnable)
        super.onDestroy()
        // Queued behind any frame still being analysed, so the recognizer closes after its last
        // use; shutdown still runs queued tasks.
        executor.execute { closeRecognizer() }
        executor.shutdown()
    }

    private fun closeRecognizer() {
        textRecognizer.close()
    }

    @Suppress("TooGenericExceptionCaught")
    private fun startCamera(previewView: PreviewView) {
        if (isFinishing || isDestroyed) return
        previewView.scaleType = PreviewView.e_2.FIT_CENTER

        // Reuse the shared provider initialisation future, creating it on first use
        val providerHolder = J.h_2.e
        // The lock makes check-and-create atomic, so only one future is ever stored.
        val initFuture = synchronized(providerHolder.a) {
            var future = providerHolder.b
            if (future == null) {
                future = androidx.concurrent.futures.b_2.a(J.e_2(providerHolder, s_2(this)))
                providerHolder.b = future
            }
            future
        }
        val cameraProviderFuture = g_2.g(initFuture, D.f_2(J.d_2(this)), C.a_2.a())

        cameraProviderFuture.addListener(
            {
                // The provider may arrive after the activity has started finishing.
                if (!isFinishing && !isDestroyed) {
                    try {
                        val cameraProvider = cameraProviderFuture.get() as J.h_2
                        val previewBuilder = n_2.b_2()
                        val preview = previewBuilder.c()
                        preview.w(previewView.surfaceProvider)

                        val analysisBuilder = androidx.camera.core.e_2.b_2()
                        val mutableConfig = analysisBuilder.a
                        mutableConfig.D(
                            V_2.i,
                            Size(targetWidth, targetHeight),
                        )
                        mutableConfig.D(Q_2.y, 0)
                        // A missing option surfaces as IllegalArgumentException and is read as
                        // null. Having both options set is rejected.
                        val configValue: Any? = try {
                            mutableConfig.e(V_2.f)
                        } catch (e: IllegalArgumentException) {
                            null
                        }
                        if (configValue != null) {
                            val configValue1 = try {
                                mutableConfig.e(V_2.i)
                            } catch (e: IllegalArgumentException) {
                                null
                            }
                            if (configValue1 != null) {
                                throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
                            }
                        }
                        val analysisUseCase = androidx.camera.core.e_2(
                            Q_2(j0_2.z(mutableConfig)),
                        )
                        analysisUseCase.w(executor) { imageProxy -> processImage(imageProxy) }

                        val camera = cameraProvider.a(
                            this,
                            z.n_2.c,
                            preview,
                            analysisUseCase,
                        )
                        camera.c.a.k().g()
                            .e(this) { zoomState: c0_2 ->
                                val ratio = zoomRatio.coerceIn(zoomState.b(), zoomState.a())
                                if (ratio < zoomState.c()) {
                                    camera.a().a(ratio)
                                }
                            }
                    } catch (e: Exception) {
                        // Any binding failure ends the scan with an empty result.
                        deliverResults(emptyList())
                    }
                }
            },
            a_2.c(this),
        )
    }

    private fun appendLines(batch: List<String>) {
        if (isFinishing || isDestroyed) return
        recognisedLines.addAll(batch)
        // The first non-empty batch opens a 900 ms window; later batches merge into the set.
        // resultPosted is never reset, so only one delivery is scheduled.
        if (!resultPosted) {
            resultPosted = true
            mainHandler.postDelayed(deliverRunnable, batchDelayMillis)
        }
    }

    private fun deliverResults(lines: List<String>) {
        // Makes delivery happen at most once, since finish() sets isFinishing.
        if (isFinishing || isDestroyed) return
        mainHandler.removeCallbacks(timeoutRunnable)
        mainHandler.removeCallbacks(deliverRunnable)
        setResult(RESULT_OK, Intent().putStringArrayListExtra(recognisedTextKey, ArrayList(lines)))
        finish()
    }

    @Suppress("TooGenericExceptionCaught", "InstanceOfCheck")
    private fun processImage(imageProxy: l_2) {
        try {
            val image = imageProxy.O() ?: return
            val inputImage = InputImage.fromMediaImage(
                image,
                imageProxy.I().c(),
            )
            // Blocking here is allowed because this runs on the single analysis executor, never
            // the main thread, so frames are recognised one at a time.
            val text = Tasks.await(textRecognizer.process(inputImage))
            val lineGroups = text.textBlocks.map { block ->
                block.lines.map { it.text }
            }
            val detected = CardTextParser.parse(lineGroups)
            if (detected.isNotEmpty()) {
                // Results are handed to the main thread because recognisedLines and resultPosted
                // are only touched there.
                mainHandler.post { appendLines(detected) }
            }
        } catch (e: Exception) {
            // The exception is swallowed, so the interrupt flag is restored for the executor.
            if (e is InterruptedException) Thread.currentThread().interrupt()
        } finally {
            // The frame is released on every path, including the null-image return, so analysis
            // can deliver the next frame.
            imageProxy.close()
        }
    }
}
