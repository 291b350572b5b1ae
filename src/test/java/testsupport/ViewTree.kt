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

/** The views of type [T] in the tree under [root] (root included), depth first. */
inline fun <reified T : View> allInTree(root: View): List<T> = allInTree(root, T::class.java)

fun <T : View> allInTree(root: View, type: Class<T>): List<T> = listOfNotNull(root.takeIf { type.isInstance(it) }?.let { type.cast(it) }) +
    ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allInTree(group.getChildAt(it), type) } } ?: emptyList())

/** The texts of the text views in the tree under [root], depth first. */
fun textsInTree(root: View): List<String> = if (root is TextView) listOf(root.text.toString())
    else (root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { textsInTree(group.getChildAt(it)) } } ?: emptyList()

/**
 * Asserts that [text] reads at [least]:1 (4.5:1 unless told) or better against its ground, the commonest pixel of its place on screen
 * in a screenshot of its window (drawn as a device's frames draw it: the pre-draw pass and a first frame, then, a second on and the
 * screen's tweens done, the one taken). With [chars], the place is that run of its text on its line, and the run's colour is read
 * off the same screenshot: the pixel there that stands out most from the ground.
 */
fun assertReadable(text: TextView, chars: IntRange? = null, least: Double = 4.5) {
    val root = text.rootView
    val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.viewTreeObserver.dispatchOnPreDraw()
    root.draw(Canvas(shot))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    root.viewTreeObserver.dispatchOnPreDraw()
    root.draw(Canvas(shot.apply { eraseColor(0) }))
    val at = IntArray(2).also { text.getLocationInWindow(it) }
    var xs = at[0] until at[0] + text.width
    var ys = at[1] until at[1] + text.height
    if (chars != null) {
        val layout = text.layout
        val line = layout.getLineForOffset(chars.first)
        val left = at[0] + text.totalPaddingLeft - text.scrollX
        val top = at[1] + text.totalPaddingTop - text.scrollY
        xs = left + layout.getPrimaryHorizontal(chars.first).toInt() until left + layout.getPrimaryHorizontal(chars.last + 1).toInt()
        ys = top + layout.getLineTop(line) until top + layout.getLineBottom(line)
    }
    val place = (maxOf(xs.first, 0) until minOf(xs.last + 1, shot.width)).flatMap { x ->
        (maxOf(ys.first, 0) until minOf(ys.last + 1, shot.height)).map { shot.getPixel(x, it) } }
    val ground = place.groupingBy { it }.eachCount().maxBy { it.value }.key
    val colour = if (chars == null) text.currentTextColor else place.maxBy { ColorUtils.calculateContrast(it, ground) }
    val contrast = ColorUtils.calculateContrast(colour, ground)
    assertTrue("'${chars?.let { text.text.substring(it) } ?: text.text}' at $contrast:1 against its ground", contrast >= least)
}
