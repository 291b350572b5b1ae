package dragdrop

import t0.K0_2

/**
 * Ends the session on each attached [DragAndDropNode] and resets its
 * [DragAndDropNode.pendingTarget] and [DragAndDropNode.activeTarget].
 */
class DragEndTraversal : (Any?) -> K0_2 {

    val event: DragEventInfo

    constructor(event: DragEventInfo) {
        this.event = event
    }

    override fun invoke(node: Any?): K0_2 {
        val dragNode = node as DragAndDropNode
        // Nodes that fail the a.m check are left as they are, and so are their descendants.
        if (!dragNode.a.m) return K0_2.SkipSubtreeAndContinueTraversal
        // The pending target ends before both references are cleared.
        dragNode.pendingTarget?.endTraversal(event)
        dragNode.pendingTarget = null
        dragNode.activeTarget = null
        return K0_2.ContinueTraversal
    }
}
