package dragdrop

import kotlin.jvm.internal.Ref
import t0.K0_2
import t0.L0_2
import t0.M0_2
import u0.v0_2

/**
 * Node that forwards drag and drop events to its own target or to a matching descendant [DragAndDropNode].
 */
class DragAndDropNode(val owner: v0_2) : U.g_2.c_2(), L0_2, DragAndDropTarget {

    /**
     * The descendant target that currently receives the drag events.
     */
    var activeTarget: DragAndDropTarget? = null

    /**
     * This node's own target, used when no descendant target is active.
     */
    var pendingTarget: DragAndDropTarget? = null

    val traverseKey: DragAndDropTraverseKey = DragAndDropTraverseKey

    override fun C(): Any = traverseKey

    /**
     * Runs [DragEndTraversal] on this node and, unless it is skipped, on its descendants.
     */
    override fun endTraversal(event: DragEventInfo) {
        val dragEvent = DragEndTraversal(
            event = event,
        )
        val result = dragEvent.invoke(this)
        // Descendants are visited only when this node itself was not skipped.
        if (result == K0_2.ContinueTraversal) {
            M0_2.c(this, dragEvent)
        }
    }

    /**
     * Dispatched to the pending target, otherwise to the [activeTarget].
     */
    override fun dragLeft(event: DragEventInfo) {
        // The node's own target takes priority here, while performDrop prefers the active
        // descendant.
        val dropTarget = pendingTarget ?: activeTarget
        dropTarget?.dragLeft(event)
    }

    /**
     * Dispatched to the pending target, otherwise to the [activeTarget].
     */
    override fun dragEntered(event: DragEventInfo) {
        val dropTarget = pendingTarget ?: activeTarget
        dropTarget?.dragEntered(event)
    }

    /**
     * Keeps the [activeTarget] while the event position is inside it, otherwise looks for a new one.
     *
     * When the target changes, [DragAndDropTarget.dragEntered], [DragAndDropTarget.dragMoved]
     * and [DragAndDropTarget.dragEnded] are invoked on the affected targets.
     */
    override fun dragMoved(event: DragEventInfo) {
        // The current target is kept while it still contains the position, so no new search is
        // needed.
        val dropTarget = activeTarget
            ?.takeIf { containsPosition(it, I0.a_2.a(event.dragEvent.x, event.dragEvent.y)) }
            ?: findDropTarget(event)
        when {
            // Entering a descendant: it gets entered and moved, and this node's own target ends.
            dropTarget != null && activeTarget == null -> {
                dropTarget.dragEntered(event)
                dropTarget.dragMoved(event)
                pendingTarget?.dragEnded(event)
            }
            // Leaving every descendant: the own target is re-entered before the old descendant
            // ends.
            dropTarget == null && activeTarget != null -> {
                pendingTarget?.run {
                    dragEntered(event)
                    dragMoved(event)
                }
                activeTarget?.dragEnded(event)
            }
            // Switching descendants: the new target is entered before the old one ends.
            dropTarget != activeTarget -> {
                dropTarget?.run {
                    dragEntered(event)
                    dragMoved(event)
                }
                activeTarget?.dragEnded(event)
            }
            // Same target as before: only a move is dispatched.
            dropTarget != null -> dropTarget.dragMoved(event)
            else -> pendingTarget?.dragMoved(event)
        }
        // Assigned after dispatch, since each branch compares against the previous target.
        activeTarget = dropTarget
    }

    /**
     * Dispatched to the pending target and the [activeTarget]; then clears the [activeTarget].
     */
    override fun dragEnded(event: DragEventInfo) {
        pendingTarget?.dragEnded(event)
        activeTarget?.dragEnded(event)
        activeTarget = null
    }

    /**
     * Delegates the drop to the [activeTarget], otherwise to the pending target.
     */
    override fun performDrop(event: DragEventInfo): Boolean {
        if (activeTarget == null) return pendingTarget?.performDrop(event) ?: false
        return activeTarget?.performDrop(event) ?: false
    }

    /**
     * Clears the [pendingTarget] and [activeTarget].
     */
    override fun g1() {
        pendingTarget = null
        activeTarget = null
    }

    private fun findDropTarget(event: DragEventInfo): DragAndDropTarget? {
        // Without a.m set, no search runs and there is no target.
        if (!a.m) return null
        val captureTarget = Ref.ObjectRef<L0_2?>()
        M0_2.c(
            this,
            DropTargetFinder(
                found = captureTarget,
                root = this,
                event = event,
            ),
        )
        // DropTargetFinder only stores DragAndDropNode instances, so this cast holds.
        return captureTarget.element as DragAndDropTarget?
    }
}
