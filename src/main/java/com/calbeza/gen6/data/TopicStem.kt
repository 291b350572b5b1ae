/*
 * Keeps a tree of attribute-carrying stems whose children can be hidden by a regex filter, and
 * notifies listeners when stems are inserted, updated or removed. Each stem holds its full child
 * list and a separate list of visible children. The childrenDirty flag marks that visible list
 * stale, and getChildren rebuilds it and renumbers ORDER. Filter results come from one shared
 * pattern set through cacheKeyPrefix and are cached in a shared map keyed by prefix plus filter
 * string. A stem serializes as a key header, its attributes and then its visible children depth
 * first, and getTopic turns those bytes into an escaped string prefixed with F|.
 */
package com.calbeza.gen6.data

import comparators.NullSafeComparator
import delegation.Delegable
import delegation.DelegateList
import logfields.LogFieldFactory
import logging.EntryType
import logging.LogLevel
import renronia.AttributeKey
import renronia.Stem
import renronia.StemData
import renronia.StemListener as StemObserver
import java.util.IdentityHashMap
import java.util.regex.Pattern

/**
 * Listeners added through either addDelegate overload end up in the same delegate list, which is
 * what every notification loop walks.
 */
open class TopicStem : Delegable<StemListener>, Stem {

    companion object {
        /**
         * Compiled only in the cacheKeyPrefix setter, so a prefix different from the current one
         * must be assigned before any filter is evaluated.
         */
        private lateinit var compiledPattern: Pattern

        /**
         * Serves both as the filter regex source and as the start of every booleanCache key, so a
         * result computed under one pattern is not reused under another.
         */
        var cacheKeyPrefix: String = ""
            set(value) {
                // Skips recompiling when the value is unchanged, so assigning the initial empty
                // string compiles nothing.
                if (value == field) return
                field = value
                compiledPattern = Pattern.compile(value)
            }

        /**
         * Shared by all stems, so each distinct filter string is run through the regex once per
         * prefix.
         */
        val booleanCache: MutableMap<String, Boolean> by lazy { LinkedHashMap<String, Boolean>() }

        private val escapeMap: Map<String, String>
        private val escapePattern: Pattern

        init {
            // Replacements are written for Matcher.appendReplacement, which treats backslash as an
            // escape. Each one therefore produces the same output as the short-string path in
            // getTopic: one backslash becomes two, and quote, apostrophe, newline and carriage
            // return get a backslash form.
            escapeMap = mapOf(
                "\\" to "\\\\\\\\",
                "\"" to "\\\\\"",
                "'" to "\\\\'",
                "\n" to "\\\\n",
                "\r" to "\\\\r"
            )
            // Matches a single backslash or any one of the other four characters that getTopic
            // escapes.
            escapePattern = Pattern.compile("\\\\|[\"'\n\r]")
        }
    }

    /**
     * applyData replaces this whole, while updateData merges into it key by key.
     */
    var stemData: AttributeBlock = AttributeBlock()
    /**
     * Holds every child in insertion or ORDER position, including children hidden by a filter.
     */
    val childList = ArrayList<TopicStem>()
    /**
     * Keyed by identity, so each external observer is wrapped once and its wrapper can be found
     * again on removal.
     */
    private val delegateMap = IdentityHashMap<StemObserver, ObserverDelegate>()

    /**
     * Adapts an external observer to this package's listener interface by forwarding each of the
     * three callbacks unchanged.
     */
    class ObserverDelegate(private val observer: StemObserver) : StemListener {

        override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
            observer.onInserted(stem, insertStem)
        }

        override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
            observer.onUpdated(stem, updateData)
        }

        override fun onStemRemoved(stem: TopicStem) {
            observer.onRemoved(stem)
        }
    }

    /**
     * Set whenever a child is added, moved, removed or changes filter state; getChildren clears it
     * while rebuilding filteredChildren.
     */
    var childrenDirty: Boolean = false
    /**
     * True once this stem's filter string has matched, which hides the stem from its parent's
     * visible children.
     */
    var matched: Boolean = false
        private set
    /**
     * Becomes true on the first rebuild and never resets, after which getChildren returns
     * filteredChildren even when it is empty.
     */
    private var childrenFiltered = false
    val filteredChildren: ArrayList<TopicStem> by lazy {
        ArrayList<TopicStem>()
    }
    /**
     * Adjusted step by step on insert, remove and adopt, and reset to the exact visible size on
     * each rebuild.
     */
    var visibleCount: Int = 0

    /**
     * writeTo writes this as a two-byte header, and getKey returns it.
     */
    var hashKey: ComponentRegistry? = null
    /**
     * Top-level stems are not registered in applyData, report active, and are removed from the
     * registry by id in remove.
     */
    var topLevel: Boolean = false

    /**
     * The renamed JVM accessors keep this property from clashing with the getParent override,
     * which returns the interface type.
     */
    @get:JvmName("parentStem")
    @set:JvmName("setParentStem")
    var parent: TopicStem? = null
    var linkedStem: TopicStem? = null
    /**
     * remove calls these with the parent temporarily restored; when the list is null, nothing
     * runs.
     */
    private var removalHandlers: ArrayList<ExtendedStemListener>? = null

    /**
     * Places the child by its ORDER attribute when it parses as an integer. With three children,
     * ORDER 5 appends, ORDER 1 inserts at index 1 and ORDER -2 inserts at index 0. Without a
     * usable ORDER, the child is appended.
     */
    private fun insertChild(stem: TopicStem) {
        stem.parent = this
        var inserted = false
        stem.stemData.getString(ComponentRegistry.ORDER)?.toIntOrNull()?.let { ord ->
            if (childList.size < ord) {
                childList.add(stem)
            } else {
                childList.add(ord.coerceAtLeast(0), stem)
            }
            inserted = true
        }
        if (!inserted) childList.add(stem)
        // A hidden child only marks the list stale, and listeners hear only about visible
        // children.
        if (!stem.matched) {
            // Once filtering is in use, the list is rebuilt at once so ORDER values and
            // visibleCount stay current; otherwise the count is simply bumped.
            if (filteredChildren.size > 0 || childrenFiltered) {
                childrenDirty = true;
                getChildren()
            } else {
                visibleCount++
            }
            // Each listener runs in its own try block, so one that throws does not stop the others
            // or the insert.
            for (handler in delegateHolder.getDelegates()) {
                try {
                    handler.onStemInserted(this, stem)
                } catch (e: Exception) {
                    GlobalState.logger.log(
                        "stemInsertHandler threw for delegate",
                        LogLevel.ERROR,
                        mapOf("Error" to (e.message ?: ""), "Delegate" to handler.javaClass.name)
                    )
                }
            }
        } else {
            childrenDirty = true
        }
    }

    /**
     * Applies the data while the new stem has no parent, then inserts it.
     */
    fun insertData(data: AttributeBlock) {
        val stem = TopicStem()
        stem.applyData(data)
        insert(stem)
    }

    /**
     * Works like insertData, but also keeps the segment's meta as the key and, with a warning,
     * falls back to an empty attribute block when the payload is null.
     */
    fun insertMessage(data: PageSegment) {
        val stem = TopicStem()
        stem.hashKey = data.meta
        stem.applyData((data.payload) ?: AttributeBlock().also {
            GlobalState.logger.log(
                "DataMessage data is was null on insert",
                LogLevel.WARN,
                entryType = EntryType.GEN6_ENTRY
            )
        })
        insert(stem)

    }

    open fun insert(stem: TopicStem) {
        insertChild(stem)
    }

    /**
     * Counts three header bytes for every stem, whether or not it has a key, plus its attributes
     * and all visible children recursively; toBytes sizes its buffer from this.
     */
    open fun serializedSize(): Int {
        var sum = stemData.computeSize() + 3
        for (child in getChildren()) {
            sum += child.serializedSize()
        }
        return sum
    }

    /**
     * Writes this stem and then its visible children starting at index, and returns the offset
     * just past the last byte, so each child continues from the previous child's result.
     */
    open fun writeTo(buffer: ByteArray, index: Int = 0): Int {
        var offset = index
        if (offset >= buffer.size) {
            GlobalState.logger
                .log(
                    "index too high during stem serialize",
                    LogLevel.WARN,
                    LogFieldFactory.fieldOf("Topic", stemData.getString(ComponentRegistry.TOPIC_ID).orEmpty()),
                    entryType = EntryType.GEN6_ENTRY
                )
        }
        // Key header: two hash bytes followed by ';'
        hashKey?.let { key ->
            buffer[offset] = (key.hash shr 8 and 0xFF).toByte()
            buffer[offset + 1] = (key.hash and 0xFF).toByte()
            buffer[offset + 2] = ';'.code.toByte()
            // Steps over the three header bytes; for hash 0x1A2B they are 0x1A, 0x2B and ';'.
            offset += 3
        }
        var current = stemData.writeTo(buffer, offset)
        for (child in getChildren()) {
            current = child.writeTo(buffer, current)
        }
        return current;

    }

    /**
     * Allocates serializedSize bytes and fills them starting from offset zero.
     */
    fun toBytes(): ByteArray {
        val out = ByteArray(serializedSize())
        writeTo(out)
        return out
    }

    open fun removeChild(stem: TopicStem) {
        val parent = stem.parent
        // Does nothing unless the stem's parent is this stem.
        if (parent == null || parent != this) return
        val isMatched = stem.matched
        // Hidden children were never counted as visible, so only a visible child lowers the count.
        if (!isMatched) {
            visibleCount--
        }
        // Calling getChildren here may itself rebuild a stale list before the list is marked stale
        // again.
        if (getChildren().size != 0) {
            childrenDirty = true
        }
        stem.parent = null
        val index = childList.indexOf(stem);
        if (index > -1) {
            childList.removeAt(index)
        }
    }

    private val delegateHolder = DelegateList<StemListener>()

    override fun removeDelegate(delegate: StemListener) {
        delegateHolder.removeDelegate(delegate)
    }

    /**
     * Replaces the data, evaluates the filter and notifies listeners; it can set matched but never
     * clears it, unlike updateData.
     */
    fun applyData(newData: AttributeBlock) {
        stemData = newData
        if (!topLevel) {
            GlobalState.stemRegistry.register(this)
        }
        newData.getString(ComponentRegistry.FILTER)?.let { filters ->
            if (filters.isNotEmpty()) {
                // The cache key includes the prefix, so the same filter string under a different
                // pattern is evaluated again.
                val regexKey = cacheKeyPrefix + filters
                var match = booleanCache[regexKey]
                if (match == null) {
                    // A filter matches on a non-empty hit at an even offset
                    val matcher = compiledPattern.matcher(filters)
                    match = false;
                    while (match != true) {
                        if (matcher.find()) {
                            val prefixLen = matcher.start()
                            val key = matcher.group()
                            // An empty hit decides nothing; find moves past it and the search goes
                            // on.
                            if (key == null || key.isEmpty()) continue
                            // A hit at an odd offset is skipped. For hits at offsets 3 and 4, the
                            // first is ignored and the second counts as a match.
                            if ((prefixLen and 1) == 1) continue
                            match = true
                        } else {
                            break
                        }
                    }
                }
                // The parent must rebuild so that this stem drops out of its visible list.
                if (match == true) {
                    matched = true;
                    parent?.childrenDirty = true
                }
                // Stores false as well as true, so a non-matching filter is not searched again.
                booleanCache[cacheKeyPrefix + filters] = match!!;
            }
        }

        for (handler in delegateHolder) {
            try {
                handler.onStemUpdated(this, stemData)
            } catch (e: Exception) {
                GlobalState.logger.log(
                    "stemDeleteHandler threw during shed for delegate",
                    LogLevel.ERROR,
                    mapOf("Error" to (e.message ?: ""), "Delegate" to handler.javaClass.name)
                )
            }
        }
    }

    /**
     * Tells listeners this stem is gone, then does the same for every child, hidden ones included,
     * and for the linked stem, without detaching anything from the tree.
     */
    open fun shed() {
        // Takes a snapshot so a listener may unregister itself while it is being called.
        val handlers = delegateHolder.getDelegates().toTypedArray()
        for (handler in handlers) {
            try {
                handler.onStemRemoved(this)
            } catch (e: Exception) {
                GlobalState.logger.log(
                    "stemDeleteHandler threw during shed for delegate",
                    LogLevel.ERROR,
                    mapOf("Error" to (e.message ?: ""), "Delegate" to handler.javaClass.name)
                )
            }
        }

        for (child in childList) {
            child.shed()
        }
        linkedStem?.let { stem ->
            stem.shed()
        }
    }

    /**
     * Merges the incoming attributes into the existing data, then moves and refilters this stem
     * within its parent. Listeners are then given only the incoming attributes, not the merged
     * block.
     */
    fun updateData(newData: AttributeBlock) {
        for (attr in newData.attributes) {
            stemData.putBytes(attr, newData.getBytes(attr))
        }
        // Ordering and filtering are applied only when the stem has a parent.
        parent?.let {
            val parent = it
            newData.getString(ComponentRegistry.ORDER)?.let { ord ->
                val index = ord.toIntOrNull()
                if (index != null) {
                    val currIndex = parent.childList.indexOf(this)
                    if (currIndex > -1) {
                        parent.childList.removeAt(currIndex)
                    }
                    // The index is clamped after the removal. With four children, this stem at
                    // index 1 and ORDER 9, the list shrinks to three and this stem goes to index
                    // 3, the end.
                    val addIdx = index.coerceIn(0, parent.childList.size)
                    parent.childList.add(addIdx, this)
                }
            }

            val filters = newData.getString(ComponentRegistry.FILTER)
            if (filters != null && filters.isNotEmpty()) {
                val regexKey = cacheKeyPrefix + filters
                var match = booleanCache[regexKey]
                if (match == null) {
                    val matcher = compiledPattern.matcher(filters)
                    match = false
                    while (match != true) {
                        if (matcher.find()) {
                            val prefixLen = matcher.start()
                            val key = matcher.group()
                            if (key == null || key.isEmpty()) continue
                            if ((prefixLen and 1) == 1) continue
                            match = true
                        } else {
                            break
                        }
                    }
                }
                booleanCache[cacheKeyPrefix + filters] = match!!
                // Listeners hear only about a change in visibility, not about a repeated result.
                if (matched != match) {
                    matched = match!!
                    parent.childrenDirty = true
                    // Newly hidden: the parent's count drops and listeners are told the stem was
                    // removed.
                    if (match == true) {
                        parent.visibleCount--

                        for (handler in delegateHolder.getDelegates()) {
                            try {
                                handler.onStemRemoved(this)
                            } catch (e: Exception) {
                                GlobalState.logger.log(
                                    "stemDeleteHandler threw for delegate",
                                    LogLevel.ERROR,
                                    mapOf(
                                        "Error" to (e.message ?: ""),
                                        "Delegate" to handler.javaClass.name
                                    )
                                )
                            }
                        }
                    } else {
                        // Newly visible: the parent rebuilds now, so ORDER and visibleCount
                        // include this stem before listeners hear of the insert.
                        parent.getChildren()
                        for (handler in delegateHolder.getDelegates()) {
                            try {
                                handler.onStemInserted(parent, this)
                            } catch (e: Exception) {
                                GlobalState.logger.log(
                                    "stemInsertHandler threw for delegate",
                                    LogLevel.ERROR,
                                    mapOf(
                                        "Error" to (e.message ?: ""),
                                        "Delegate" to handler.javaClass.name
                                    )
                                )
                            }
                        }
                    }
                }
            } else if (newData.getString(ComponentRegistry.ORDER) != null && !matched) {
                // With no filter in the update, a new ORDER on a visible stem only marks the
                // parent's list for renumbering.
                if (parent.getChildren().isNotEmpty()) {
                    parent.childrenDirty = true
                }
            }
        }

        // Hidden stems send no update.
        if (!matched) {
            for (handler in delegateHolder.getDelegates()) {
                try {
                    handler.onStemUpdated(this, newData)
                } catch (e: Exception) {
                    GlobalState.logger.log(
                        "stemUpdateHandler threw for delegate",
                        LogLevel.ERROR,
                        mapOf("Error" to (e.message ?: ""), "Delegate" to handler.javaClass.name)
                    )
                }
            }
        }
    }

    override fun isActive(): Boolean {
        return topLevel
    }

    /**
     * Removes the wrapper that addDelegate created; an observer that was never added is ignored.
     */
    override fun removeDelegate(delegate: StemObserver) {
        val wrapper = delegateMap.remove(delegate) ?: return
        removeDelegate(wrapper)
    }

    override fun getSortedChildren(): List<Stem> {
        return getChildren().sortedWith(TopicOrderComparator())
    }

    /**
     * A repeat call with the same observer instance is ignored, so that observer is never notified
     * twice.
     */
    override fun addDelegate(delegate: StemObserver) {
        if (delegateMap.containsKey(delegate)) return
        val d = ObserverDelegate(delegate)
        delegateMap[delegate] = d
        addDelegate(d)
        return
    }

    override fun getKey(): AttributeKey? {
        return hashKey
    }

    /**
     * Escapes the serialized text for use inside a quoted string and prefixes it with F|; an empty
     * result gives just F|.
     */
    override fun getTopic(): String {
        val json = String(toBytes())
        if (json.isEmpty()) {
            return "F|"
        }
        // Above 12000 characters, a single regex pass replaces all five characters; shorter
        // strings use chained replace calls.
        val escaped = if (json.length > 12000) {
            val matcher = escapePattern.matcher(json)
            val buffer = StringBuffer()
            while (matcher.find()) {
                val replacement = escapeMap[matcher.group(0) ?: ""]
                if (replacement != null) {
                    matcher.appendReplacement(buffer, replacement)
                }
            }
            matcher.appendTail(buffer)
            buffer.toString()
        } else {
            // Backslashes are doubled first so that the backslashes added by later replacements
            // are not doubled again. For example, a\b" becomes a\\b\".
            json.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r").toString()
        }
        return "F|" + escaped
    }

    /**
     * Returns a copy, so callers cannot change this stem's lists through it.
     */
    override fun getChildren(): List<TopicStem> {
        // Keeps each child that is not hidden and overwrites its ORDER with its position among
        // visible children. For A visible, B hidden and C visible, A gets 0, C gets 1 and
        // visibleCount becomes 2.
        if (childrenDirty) {
            childrenDirty = false;
            childrenFiltered = true;
            filteredChildren.clear();

            // Rebuild the visible children and renumber their order
            val iterator = childList.iterator()
            while (iterator.hasNext()) {
                val child = iterator.next()
                if (!child.matched) {
                    child.stemData.putString(ComponentRegistry.ORDER, filteredChildren.size.toString());
                    filteredChildren.add(child)
                }
            }

            visibleCount = filteredChildren.size
        }
        // After the first rebuild, the filtered list is returned even when empty; before that, the
        // full list is returned.
        if (filteredChildren.size > 0 || childrenFiltered) return filteredChildren.toList()
        return childList.toList()
    }

    /** Every stem below this one, depth first. */
    override fun getDescendants(): List<TopicStem> = getChildren().flatMap { listOf(it) + it.getDescendants() }

    override fun getData(): StemData {
        return stemData;
    }

    override fun getParent(): Stem? {
        return parent;
    }

    override fun addDelegate(delegate: StemListener) {
        delegateHolder.addDelegate(delegate)
    }

    /**
     * Moves a stem from its current parent to the end of this stem's list, carrying its visible
     * count across and marking both lists for rebuild. A stem with no parent is logged but still
     * adopted.
     */
    fun adoptChild(stem: TopicStem) {
        val parent = stem.parent
        if (parent != null) {
            if (!stem.matched) {
                parent.visibleCount--
                visibleCount++
            }
            if (parent.getChildren().size > 0) {
                parent.childrenDirty = true
            }

            // Removes only the first entry equal to the stem.
            for (i in 0..<parent.childList.size) {
                if (parent.childList.get(i) == stem) {
                    parent.childList.removeAt(i)
                    break
                }
            }
        } else {
            GlobalState.logger
                .log("Attempted to adopt a stem without a parent", LogLevel.ERROR)
        }
        stem.parent = this

        childList.add(childList.size, stem)
        if (getChildren().isNotEmpty()) {
            childrenDirty = true;
        }
    }

    /**
     * Tears down this stem and its subtree in a fixed order: listeners first, then children from
     * last to first, then the registry entry, the linked stem and finally the link to the parent.
     */
    override fun remove() {
        for (handler in delegateHolder.getDelegates().toTypedArray()) {
            try {
                handler.onStemRemoved(this)
            } catch (e: Exception) {
                GlobalState.logger.log(
                    "stemDeleteHandler threw for delegate",
                    LogLevel.ERROR,
                    mapOf("Error" to (e.message ?: ""), "Delegate" to handler.javaClass.name)
                )
            }
        }
        // Each child is detached before its own remove runs, so its removeChild call on this stem
        // is skipped and this loop alone shrinks the list.
        while (childList.size > 0) {
            val child = childList.removeAt(childList.lastIndex)
            child.parent = null
            child.remove()
        }
        // An absent or empty key leaves the registry unchanged.
        if (topLevel) {
            // A page's root is registered under its id (MessageParser), other stems under their topic
            val topicId = stemData.getString(ComponentRegistry.TOPIC_ID) ?: stemData.getString(ComponentRegistry.id)
            if (topicId != null && topicId.length != 0) {
                GlobalState.stemRegistry.removeStem(topicId)
            }
        }
        linkedStem?.remove()
        linkedStem = null
        val currentParent = parent
        if (currentParent != null) {
            // removeChild updates the parent's count and list and clears parent.
            currentParent.removeChild(this)
            // Keep the parent reachable while removal handlers run
            parent = currentParent
            removalHandlers?.let { handlers ->
                for (handler in handlers) {
                    try {
                        handler.onStemDeleted(this)
                    } catch (e: Exception) {
                        GlobalState.logger.log(
                            "stemDeleteHandler threw for delegate",
                            LogLevel.ERROR,
                            mapOf("Error" to (e.message ?: ""), "Delegate" to handler.javaClass.name)
                        )
                    }
                }
            }
            parent = null
        }
    }

    override fun getDelegates(): ArrayList<StemListener> {
        return delegateHolder.getDelegates()
    }

    /**
     * Orders stems by SORT_ORDER, falling back to ORDER; a value that fails to parse is logged and
     * then compared as null.
     */
    class TopicOrderComparator : Comparator<TopicStem> {
        override fun compare(o1: TopicStem, o2: TopicStem): Int {
            val order1 =
                o1.stemData.getString(ComponentRegistry.SORT_ORDER)
                    ?: o1.stemData.getString(ComponentRegistry.ORDER);
            val orderInt1 = order1?.toIntOrNull()
            if (order1 != null && orderInt1 == null) {
                GlobalState.logger.log(
                    "Failed to convert IO attribute to int",
                    LogLevel.ERROR,
                    mapOf(
                        "Topic ID" to (o1.stemData.getString(ComponentRegistry.TOPIC_ID) ?: ""),
                        "Order" to order1
                    )
                )
            }
            val order2 =
                o2.stemData.getString(ComponentRegistry.SORT_ORDER)
                    ?: o2.stemData.getString(ComponentRegistry.ORDER)
            val orderInt2 = order2?.toIntOrNull()
            if (order2 != null && orderInt2 == null) {
                GlobalState.logger.log(
                    "Failed to convert IO attribute to int",
                    LogLevel.ERROR,
                    mapOf(
                        "Topic ID" to (o2.stemData.getString(ComponentRegistry.TOPIC_ID) ?: ""),
                        "Order" to order2
                    )
                )
            }

            // How null values are ordered is left to NullSafeComparator.
            return NullSafeComparator.compareNullSafe(orderInt1, orderInt2)
        }
    }
}
