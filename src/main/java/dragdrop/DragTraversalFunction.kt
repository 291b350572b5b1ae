package dragdrop

import java.io.Serializable
import kotlin.jvm.internal.Ref
import n0.r_2
import t0.K0_2

/**
 * Traversal callback shared by two traversals; [mode] selects which one runs.
 */
class DragTraversalFunction : (Any?) -> K0_2 {

    /**
     * 0 runs the drag-start reset; any other value runs the capture traversal.
     */
    val mode: Int

    val captured: Serializable

    /**
     * Clears the pending target of each attached [DragAndDropNode].
     */
    constructor(event: DragEventInfo, node: DragAndDropNode, captured: Ref.BooleanRef) {
        mode = 0
        this.captured = captured
    }

    /**
     * Records the last matching [r_2] into [captured].
     */
    constructor(captured: Ref.ObjectRef<Any?>) {
        mode = 1
        this.captured = captured
    }

    override fun invoke(node: Any?): K0_2 {
        when (mode) {

            // Skips detached nodes and resets the pending target of attached ones.
            0 -> {
                // The casts assume every visited node has the type this mode expects.
                val dragNode = node as DragAndDropNode
                if (!dragNode.m) {
                    return K0_2.SkipSubtreeAndContinueTraversal
                }
                // A target left over from an earlier session is reported, and then cleared in
                // either case.
                if (dragNode.pendingTarget != null) {
                    q0.a_2.b("DragAndDropTarget self reference must be null at the start of a drag and drop session")
                }
                dragNode.pendingTarget = null
                val ref = captured as Ref.BooleanRef
                ref.element = ref.element
                return K0_2.ContinueTraversal
            }

            // Captures each matching node and skips its subtree when requested.
            else -> {
                val nestedNode = node as r_2
                var result = K0_2.ContinueTraversal
                // Later matches overwrite earlier ones, so the last visited match is kept.
                if (nestedNode.q) {
                    (captured as Ref.ObjectRef<Any?>).element = nestedNode
                    // Only a matching node with p set hides its descendants from the search.
                    if (nestedNode.p) {
                        result = K0_2.SkipSubtreeAndContinueTraversal
                    }
                }
                return result
            }
        }
    }
}
