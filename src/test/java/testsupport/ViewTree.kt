package testsupport

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The first view of type [T] in the tree under [root] (root included, depth first), or null. */
inline fun <reified T : View> findInTree(root: View): T? = findInTree(root, T::class.java)

fun <T : View> findInTree(root: View, type: Class<T>): T? {
    if (type.isInstance(root)) return type.cast(root)
    if (root is ViewGroup) for (i in 0 until root.childCount) findInTree(root.getChildAt(i), type)?.let { return it }
    return null
}

/** The texts of the text views in the tree under [root], depth first. */
fun textsInTree(root: View): List<String> = if (root is TextView) listOf(root.text.toString())
    else (root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { textsInTree(group.getChildAt(it)) } } ?: emptyList()

/**
 * Asserts that [text] reads at 4.5:1 or better against its ground, the commonest pixel of its place on screen in a screenshot of its
 * window (drawn as a device's frames draw it: the pre-draw pass and a first frame, then, a second on and the screen's
 * tweens done, the one taken).
 */
fun assertReadable(text: TextView) {
    val root = text.rootView
    val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.viewTreeObserver.dispatchOnPreDraw()
    root.draw(Canvas(shot))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    root.viewTreeObserver.dispatchOnPreDraw()
    root.draw(Canvas(shot.apply { eraseColor(0) }))
    val at = IntArray(2).also { text.getLocationInWindow(it) }
    val ground = (maxOf(at[0], 0) until minOf(at[0] + text.width, shot.width)).flatMap { x ->
        (maxOf(at[1], 0) until minOf(at[1] + text.height, shot.height)).map { shot.getPixel(x, it) } }
        .groupingBy { it }.eachCount().maxBy { it.value }.key
    val contrast = ColorUtils.calculateContrast(text.currentTextColor, ground)
    assertTrue("'${text.text}' at $contrast:1 against its ground", contrast >= 4.5)
}
