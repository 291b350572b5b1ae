/*
 * Keeps a tree node whose children are split by hashKey: stems matching one of three registry keys
 * go to dedicated side lists, and all others go into childList at a position read from their data.
 * Insertion updates the visible count or marks children dirty, then notifies delegates.
 * serializedSize and writeTo walk stemData, then the side lists and children in the same order, so
 * one sizes the buffer the other fills. removeChild, shed and remove extend the base behaviour to
 * the side lists, and three key properties build string keys from stemData with different
 * separators.
 */
package com.calbeza.gen6.data

class BranchNode : TopicStem() {

    val o2Nodes by lazy { ArrayList<TopicStem>() }
    val m9Nodes by lazy { ArrayList<TopicStem>() }
    val l8Nodes by lazy { ArrayList<TopicStem>() }

    /**
     * Concatenates four stemData strings, the separator and a value read from the parent's data
     * when a parent exists, else from this node's own; missing values become empty, so fields "a",
     * "b", null, "c" with separator "-" and value "x" give "abc-x".
     */
    private fun buildKey(separator: String): String {
        val gs = if (parent != null) {
            parent?.stemData?.getString(ComponentRegistry.instanceM3) ?: ""
        } else {
            stemData.getString(ComponentRegistry.instanceS0) ?: ""
        }
        val splitFour = stemData.run {
            StringBuilder()
                    .append(getString(ComponentRegistry.instanceH5) ?: "")
                    .append(getString(ComponentRegistry.instanceK5) ?: "")
                    .append(getString(ComponentRegistry.instanceI5) ?: "")
                    .append(getString(ComponentRegistry.instanceL5) ?: "")
                    .append(separator
            ).append(gs).toString()
        }
        return splitFour
    }

    override fun insert(stem: TopicStem) {
        stem.parent = this
        val key = stem.hashKey
        when {
            key == ComponentRegistry.instanceO2 -> o2Nodes.add(stem)
            key == ComponentRegistry.instanceM9 -> m9Nodes.add(stem)
            key == ComponentRegistry.instanceL8 -> l8Nodes.add(stem)
            else -> {
                // A missing, empty or non-numeric position falls back to childList.size, which
                // means append.
                val pos = stem.stemData.getString(ComponentRegistry.instanceV6)?.takeIf { it.isNotEmpty() }?.toIntOrNull()
                        ?: childList.size
                // A position beyond the end appends instead: with two children, pos 5 lands at
                // index 2 and pos 0 at the front.
                if (childList.size < pos) childList.add(stem) else childList.add(pos, stem)
                if (!stem.matched) {
                    if (filteredChildren.size > 0) {
                        childrenDirty = true
                        getChildren()
                    } else {
                        visibleCount++
                    }
                }
            }
        }
        // Side-list stems reach this too; matched stems, or any stem when no delegates exist, only
        // mark the children dirty.
        if (!stem.matched && getDelegates().size > 0) {
            getDelegates().forEach {
                it.onStemInserted(this, stem)
            }
        } else {
            childrenDirty = true
        }
    }

    override fun serializedSize(): Int {
        var size = stemData.computeSize() + 3
        val nodes = ArrayList<TopicStem>().apply {
            addAll(l8Nodes)
            addAll(m9Nodes)
            addAll(o2Nodes)
            addAll(getChildren())
        }
        nodes.forEach {
            size += it.serializedSize()
        }
        return size
    }

    override fun writeTo(buffer: ByteArray, pos: Int): Int {
        var next = pos
        // Two-byte key hash followed by a ';' separator
        hashKey?.let {
            // Writes the low 16 bits of the hash big-endian, so 0x1234 becomes 0x12 then 0x34.
            buffer[next] = ((it.hash shr 8) and 0xFF).toByte()
            buffer[next + 1] = (it.hash and 0xFF).toByte()
            buffer[next + 2] = ';'.code.toByte()
            next += 3
        }
        next = stemData.writeTo(buffer, next)
        // Must follow the same order as serializedSize so the precomputed size covers every write.
        val nodes = ArrayList<TopicStem>().apply {
            addAll(l8Nodes)
            addAll(m9Nodes)
            addAll(o2Nodes)
            addAll(getChildren())
        }
        nodes.forEach {
            next = it.writeTo(buffer, next)
        }
        return next
    }

    override fun removeChild(stem: TopicStem) {
        // Stems parented elsewhere, or already detached by remove(), are ignored.
        if (stem.parent != this) return
        super.removeChild(stem)
        val nodes = when (stem.hashKey) {
            ComponentRegistry.instanceL8 -> l8Nodes
            ComponentRegistry.instanceM9 -> m9Nodes
            ComponentRegistry.instanceO2 -> o2Nodes
            else -> return
        }
        // indexOf gives -1 for an absent stem, which is then skipped.
        nodes.indexOf(stem).takeIf { it > -1 }?.let {
            nodes.removeAt(it)
        }
    }

    override fun shed() {
        super.shed()
        o2Nodes.forEach { it.shed() }
        m9Nodes.forEach { it.shed() }
        l8Nodes.forEach { it.shed() }
    }

    val hyphenatedKey
        get() = buildKey("-")

    val plainKey
        get() = buildKey("")

    val cKey
        get() = buildKey("C")

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun remove() {
        super.remove()

        l8Nodes.forEach {
            // With parent cleared, a removeChild call on this node for it returns early and
            // leaves the list untouched mid-loop.
            it.parent = null
            it.remove()
        }
        // Cleared only after the loop, because the loop itself never shrinks the list.
        l8Nodes.clear()

        m9Nodes.forEach {
            it.parent = null
            it.remove()
        }
        m9Nodes.clear()

        o2Nodes.forEach {
            it.parent = null
            it.remove()
        }
        o2Nodes.clear()
    }
}
