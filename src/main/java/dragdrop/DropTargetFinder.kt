/*
 * Traversal callback that DragAndDropNode.findDropTarget hands to the node tree walk to find the
 * drop target under the drag point. A node matches only if the root's drag and drop manager
 * accepts it and its bounds contain the event's x and y. The match is written into the caller's
 * shared found reference.
 */
package dragdrop

import kotlin.jvm.internal.Ref
import t0.K0_2
import t0.L0_2
import t0.k_2

/**
 * Stops at the first registered [DragAndDropNode] that contains the event position and stores it in [found].
 */
class DropTargetFinder : (Any?) -> K0_2 {

    val found: Ref.ObjectRef<L0_2?>

    val root: DragAndDropNode

    val event: DragEventInfo

    constructor(
        found: Ref.ObjectRef<L0_2?>,
        root: DragAndDropNode,
        event: DragEventInfo
    ) {
        this.found = found
        this.root = root
        this.event = event
    }

    override fun invoke(node: Any?): K0_2 {
        val traversable = node as L0_2
        val dragNode = traversable as DragAndDropNode
        if (k_2.f(root).dragAndDropManager.a(dragNode)) {
            val dragEvent = event.dragEvent
            if (containsPosition(dragNode, I0.a_2.a(dragEvent.x, dragEvent.y))) {
                found.element = traversable
                // Cancelling ends the walk at the first match, so later nodes cannot overwrite
                // found. With no match, found keeps its previous value.
                return K0_2.CancelTraversal
            }
        }
        return K0_2.ContinueTraversal
    }
}
