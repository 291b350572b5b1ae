package testsupport

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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
