package com.calbeza.gen6.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Percent widths, stacks and padding, laid out by the validation passes; frames in px at density 2; shapes drawn as a device draws them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayoutTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun box(percent: Float, h: Float) = ComponentView(context).apply { percentWidth = percent; height = h }

    private fun runPasses() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun verticalStackSharesTheWidthAndStacksWithPadding() {
        val root = LayoutView(context).apply {
            width = 300f
            // gap 10, top 5, side margin 20, bottom 15
            layout = verticalStack(10f, 5f, 20f, 15f)
        }
        val full = box(1f, 40f).also { root.addChild(it) }
        val half = box(0.5f, 30f).also { root.addChild(it) }
        runPasses()

        // 300 less a 20 margin on each side
        assertEquals(260f, full.width)
        assertEquals(130f, half.width)
        assertEquals(20f, full.x)
        assertEquals(5f, full.y)
        assertEquals(55f, half.y)
        // 5 + 40 + 10 + 30 + 15
        assertEquals(100f, root.height)
        // the frame is applied in px
        assertEquals(40, half.left)
        assertEquals(110, half.top)
        assertEquals(260, half.right - half.left)
        assertEquals(200, root.bottom)
    }

    @Test
    fun fixedWidthChildrenOfAStackLeaveTheFullRowToTheChildBelow() {
        // as a modal dialog: title and body 290 wide, then its full-width button
        val root = LayoutView(context).apply { width = 310f; layout = verticalStack(10f, 20f, 10f, 10f) }
        repeat(2) { root.addChild(ComponentView(context).apply { width = 290f; height = 20f }) }
        val button = box(1f, 45f).also { root.addChild(it) }
        runPasses()

        assertEquals(290f, button.width)
    }

    @Test
    fun horizontalFillPutsHalvesSideBySide() {
        val row = LayoutView(context).apply {
            width = 210f
            layout = horizontalFill(10f)
        }
        val left = box(0.5f, 20f).also { row.addChild(it) }
        val right = box(0.5f, 35f).also { row.addChild(it) }
        runPasses()

        // 210 less one gap of 10, shared in two
        assertEquals(100f, left.width)
        assertEquals(100f, right.width)
        assertEquals(0f, left.x)
        assertEquals(110f, right.x)
        assertEquals(35f, row.height)
    }

    @Test
    fun aChildThatGrowsMovesTheOnesBelow() {
        val root = LayoutView(context).apply { width = 100f; layout = verticalStack() }
        val top = box(1f, 10f).also { root.addChild(it) }
        val below = box(1f, 10f).also { root.addChild(it) }
        runPasses()
        assertEquals(10f, below.y)

        top.height = 25f
        runPasses()
        assertEquals(25f, below.y)
        assertEquals(35f, root.height)
    }

    @Test
    fun aTranslucentPolygonWithoutAStrokeIsFilledOnce() {
        // as the lateral switcher popup's nib, filled with a quarter-opaque white
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        ShapeCanvas().apply { attachCanvas(Canvas(bitmap)) }
            .drawPolygon(arrayOf(Point2(0f, 0f), Point2(16f, 0f), Point2(16f, 16f), Point2(0f, 16f)), Color2(0xffffff, 0.25f))

        assertEquals(64, Color.alpha(bitmap.getPixel(4, 4)))
    }
}
