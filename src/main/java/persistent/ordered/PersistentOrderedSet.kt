/*
 * Keeps a set that remembers insertion order without ever being mutated. A persistent hash map
 * sends each element to a Link holding its previous and next neighbours, first and last name the
 * two ends, and Unset marks a missing neighbour or an empty set. add and remove return a new set
 * that shares structure with this one, rewriting only the links of the touched neighbours, and
 * iteration walks the chain starting from first.
 */
package persistent.ordered

import hashmap.PersistentHashMap
import hashmap.TrieNode
import immutable.PersistentSet
import marker.Unset

class PersistentOrderedSet<E>(
    val first: Any?,
    val last: Any?,
    val map: PersistentHashMap<E, Link>
): AbstractSet<E>(), PersistentSet<E> {

    override val size: Int
        get() = map.size

    override fun contains(element: E): Boolean = map.containsKey(element)

    override fun add(element: E): PersistentOrderedSet<E> {
        // A duplicate returns this same instance, so an element keeps the place of its first
        // insertion.
        return if (map.containsKey(element)) this
        else when {
            isEmpty() -> {
                PersistentOrderedSet(
                    first = element,
                    last = element,
                    map = map.put(element, Link())
                )
            }
            else -> { // add as the new "tail"
                val rightmost = last
                val link = map.get(rightmost as E)!!
                // The old tail's link gets the new element as next, and the new element's link
                // points back to the old tail.
                PersistentOrderedSet(
                    first = first,
                    last = element,
                    map = map
                        .put(rightmost, Link(link.previous, element))
                        .put(element, Link(rightmost, Unset))
                )
            }
        }
    }

    override fun remove(element: E): PersistentOrderedSet<E> {
        val map = map
        val link = map[element]
        if (link != null) {
            // unhook the entry
            var map = map
            val root = map.root
            val newRoot = map.root.remove(
                hashCode = element.hashCode(),
                element = element,
                level = 0
            )
            // The map is rebuilt only when the root changed; an emptied trie falls back to the
            // shared empty map, and otherwise size drops by one.
            if (root != newRoot) {
                map = when {
                    newRoot == null -> PersistentHashMap.EMPTY
                    else -> PersistentHashMap(
                        root = newRoot as TrieNode<E, Link>,
                        size = map.size - 1
                    )
                }
            }
            val previous = link.previous
            val next = link.next
            if (previous != Unset) {
                val node = map[previous as E]!!
                map = map.put(previous, Link(node.previous, next))
            }
            if (next != Unset) {
                val node = map[next as E]!!
                map = map.put(next, Link(previous, node.next))
            }
            // For example, removing b from a,b,c links a to c and keeps both ends, while removing
            // the head a makes b the new first.
            return PersistentOrderedSet(
                first = if (previous != Unset) first else next,
                last = if (next != Unset) last else previous,
                map = map
            )
        } else return this
    }

    override fun iterator(): Iterator<E> = OrderedIterator(first, map)
    companion object {
        val EMPTY = PersistentOrderedSet<Any?>(
            first = Unset,
            last = Unset,
            map = PersistentHashMap.EMPTY
        )
    }
}
