package testsupport

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertTrue
import kotlin.math.pow

/** The window of [view] drawn as the screen shows it (after the pre-draw pass, where a one-line label scrolls its text into view). */
fun screenshot(view: View): Bitmap = view.rootView.let { root ->
    root.viewTreeObserver.dispatchOnPreDraw()
    Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
}

private fun luminance(pixel: Int) = listOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel))
    .map { (it / 255.0).let { c -> if (c <= 0.03928) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4) } }
    .let { (r, g, b) -> 0.2126 * r + 0.7152 * g + 0.0722 * b }

/** The contrast ratio (1 to 21) of two pixels, as WCAG reckons it. */
private fun contrast(a: Int, b: Int) = luminance(a).let { la -> luminance(b).let { lb -> (maxOf(la, lb) + 0.05) / (minOf(la, lb) + 0.05) } }

/** On [picture], the contrast of [view]'s background (its pixel 3 in from its top left corner on screen) and the pixel of its text's place (but its outer pixels) that stands most apart from it. */
private fun contrastIn(picture: Bitmap, view: View): Double {
    val (left, top) = IntArray(2).also { view.getLocationInWindow(it) }.map { maxOf(it, 0) + 3 }
    val background = picture.getPixel(left, top)
    val text = findInTree<TextView>(view)!!
    val at = IntArray(2).also { text.getLocationInWindow(it) }
    return (maxOf(at[0], 0) + 1 until minOf(at[0] + text.width, picture.width) - 1).maxOf { x ->
        (maxOf(at[1], 0) + 1 until minOf(at[1] + text.height, picture.height) - 1).maxOf { y -> contrast(background, picture.getPixel(x, y)) }
    }
}

/** Asserts, on a screenshot of their window, that each of [rows] (views) shows its text on its background as a text must stand out (4.5:1). */
fun assertTextsReadable(rows: List<Any>) {
    val picture = screenshot(rows.first() as View)
    rows.map { it as View }.forEach { row -> contrastIn(picture, row).let { assertTrue("${row.javaClass.simpleName}'s text stands out $it:1", it >= 4.5) } }
}
