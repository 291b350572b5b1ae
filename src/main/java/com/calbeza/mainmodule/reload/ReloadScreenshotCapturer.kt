/*
 * Renders bitmap snapshots of the main module's content, the view held in GlobalState.listener,
 * the tab module and the header container. Each snapshot is inserted as an image child of the
 * MainModule at a fixed index and positioned over its source view. setMainModule must be called
 * first, because captureScreenshots returns without doing anything while no module is set. A
 * capturing flag lets only one capture run until reset() clears it. The single shared instance is
 * reached through the companion.
 */
package com.calbeza.mainmodule.reload

import androidx.core.view.children
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.UiState
import com.calbeza.mainmodule.MainModule
import com.calbeza.cardstack.renderToBitmap
import logging.LogLevel

class ReloadScreenshotCapturer private constructor() {
    /**
     * Set by captureScreenshots and cleared only by reset(); while it is true, further capture
     * calls return at once.
     */
    private var capturing = false
    private var mainModule: MainModule? = null
    private var headerBackground: ComponentView? = null
    private var headerScreenshot: BitmapImageView? = null
    private var contentScreenshot: BitmapImageView? = null
    private var tabModuleScreenshot: BitmapImageView? = null
    private var jalvedorScreenshot: BitmapImageView? = null

    companion object {
        val instance = ReloadScreenshotCapturer()
    }

    /**
     * Snapshots the GlobalState.listener view only when it is a ComponentView with positive width
     * and height, and inserts the image at child index 3 at the view's own y. Otherwise it logs a
     * warning with the dimensions and leaves jalvedorScreenshot as it was.
     */
    private fun captureJalvedorScreenshot() {
        val jalvedorView = GlobalState.listener as? ComponentView

        if (jalvedorView == null || !(jalvedorView.width > 0f) || !(jalvedorView.height > 0f)) {
            GlobalState.logger.log("Skipping jalvedor screenshot due to invalid dimensions", LogLevel.WARN,
                mapOf("Width" to jalvedorView?.width.toString(),
                    "Height" to jalvedorView?.height.toString()))
            return
        }

        jalvedorScreenshot = BitmapImageView.fromBitmap(jalvedorView.renderToBitmap(), jalvedorView.context)
        mainModule?.insertChild(jalvedorScreenshot!!, 3)

        jalvedorScreenshot?.apply {
            // Excluded from layout and given an empty tap handler, so tapping the image runs no
            // action.
            includeInLayout = false
            tapHandler = { }
            y = jalvedorView.y
        }
    }

    /**
     * Repeats the size check made by captureScreenshots but logs at error level. The image goes to
     * child index 2, just below the header: a header of height 80 puts it at y = 80, and with no
     * header container it sits at 0.
     */
    private fun captureContentScreenshot(content: ComponentView) {
        if (content.width <= 0f || content.height <= 0f) {
            GlobalState.logger.log("Cannot create screenshot of content with invalid dimensions", LogLevel.ERROR,
                mapOf("Width" to content.width.toString(),
                    "Height" to content.height.toString()))
            return
        }

        val childScreenshot = BitmapImageView.fromBitmap(content.renderToBitmap(), content.context)
        contentScreenshot = childScreenshot
        mainModule?.insertChild(childScreenshot, 2)
        childScreenshot.apply {
            includeInLayout = false
            tapHandler = { }
            y = (mainModule?.headerContainer?.height ?: 0f)
        }

    }

    /**
     * Runs the captures in order: content, jalvedor view, tab module, then the header background
     * and header image, which are inserted last at indices 6 and 7. A part with non-positive size
     * is skipped with a warning rather than stopping the others.
     */
    fun captureScreenshots(content: ComponentView) {
        val main = mainModule ?: return
        if (capturing) return
        capturing = true

        if (content.width > 0f && content.height > 0f) {
            captureContentScreenshot(content)
        } else {
            GlobalState.logger.log("Skipping tab content screenshot due to invalid dimensions", LogLevel.WARN,
                mapOf("Width" to content.width.toString(),
                    "Height" to content.height.toString()))
        }
        captureJalvedorScreenshot()

        val tabModule = main.getTabModule()
        if (tabModule != null && tabModule.width > 0f && tabModule.height > 0f) {
            tabModuleScreenshot = BitmapImageView.fromBitmap(tabModule.renderToBitmap(), tabModule.context)

            val childIndex = main.children.count()
            main.insertChild(tabModuleScreenshot!!, childIndex + 1)

            tabModuleScreenshot?.apply {
                includeInLayout = false
                tapHandler = { }
                y = main.getTabModule().y
            }
        } else if (tabModule != null) {
            GlobalState.logger.log("Skipping tab module screenshot due to invalid dimensions", LogLevel.WARN,
                mapOf("Width" to tabModule.width.toString(),
                    "Height" to tabModule.height.toString()))
        }

        val headerContainer = main.headerContainer
        // A zero-height header stops the capture here. The content, jalvedor and tab screenshots
        // stay inserted, but no header images are added.
        if (headerContainer != null && headerContainer.height == 0f) {
            return
        }

        // The header's existing screenshot background view, when present, is moved to the top and
        // inserted directly rather than rendered to a bitmap.
        headerContainer?.headerContainerScreenshotBackground?.let {
            val child = it.apply {
                y = 0f
            }
            headerBackground = child
        }

        if ((headerContainer?.width ?: 0f) > 0f && (headerContainer?.height ?: 0f) > 0f) {
            headerContainer?.let { BitmapImageView.fromBitmap(it.renderToBitmap(), it.context) }?.let { screenshot ->
                headerScreenshot = screenshot

                screenshot.apply {
                    includeInLayout = false
                    tapHandler = { }
                }

                // Keeps the header image at the top inset, updating its y whenever the viewport
                // metrics change.
                UiState.registerObserver(updater = { app ->
                    headerScreenshot?.y = app.insetTop
                })
            }
        } else {
            GlobalState.logger.log("Skipping regulatory header screenshot due to invalid dimensions", LogLevel.WARN,
                mapOf("Width" to headerContainer?.width.toString(),
                    "Height" to headerContainer?.height.toString()))
        }
        headerBackground?.let { main.insertChild(it, 6) }
        headerScreenshot?.let { main.insertChild(it, 7) }
    }

    fun getMainModule(): MainModule? = mainModule
    fun setMainModule(mainModule: MainModule?) { this.mainModule = mainModule }

    fun isCapturing(): Boolean = capturing
    /**
     * Reopens capturing and runs a layout pass on each screenshot view the fields hold. The fields
     * are not cleared, so they can still point to views from earlier captures.
     */
    fun reset() {
        capturing = false
        headerBackground?.onLayoutPass()
        headerScreenshot?.onLayoutPass()
        contentScreenshot?.onLayoutPass()
        tabModuleScreenshot?.onLayoutPass()
        jalvedorScreenshot?.onLayoutPass()
    }
}
