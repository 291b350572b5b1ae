/*
 * Parses delimited byte messages into PageSegment arrays and applies them to the shared stem
 * registry in GlobalState.stemLookup. In both parsers a ';' byte closes an attribute record, made
 * of a two-byte key and a value, and a '|' byte closes a node record, whose two-byte type code
 * sits at typeStart. parseMessage either builds a TopicStem tree for a snapshot or returns one
 * flat segment for other message kinds. parseMergeMessage instead diffs each node against the
 * registry and emits deletes, then inserts, then updates. Both parsers read
 * GlobalState.filterConfig to zero flags or set a match marker, and submitUpdate hands the
 * resulting segments to applyUpdate through GlobalState.validator.postCallback.
 */
package com.calbeza.gen6.data

import logging.LogLevel

/**
 * Turns wire messages for a topic into PageSegment arrays. namespace prefixes the ids generated
 * for id-less nodes in snapshots and inserts.
 */
class MessageParser(private val namespace: String) {

    /**
     * Suffix for ids generated in parseMessage, giving namespace + index, e.g. "n0", "n1". It is
     * never reset, so successive calls on one instance keep producing new ids.
     */
    private var nextKeyIndex = 0

    /**
     * Compiled once, when the parser is constructed, so later changes to filterConfig.prefix or
     * suffix are not seen by this instance.
     */
    private val wildcardPattern = run {
        val wildcard = GlobalState.filterConfig
        val prefixLen = wildcard.prefix.length
        // Alternation of prefix and suffix, or the suffix alone when the prefix is empty; the
        // config text is inserted as regex source, not as a literal.
        val pattern = if (prefixLen > 0) {
            "(${wildcard.prefix}|${wildcard.suffix})"
        } else {
            "(${wildcard.suffix})"
        }
        // The '*' to '-' replacement runs over the whole pattern string, group parentheses
        // included, before it is compiled.
        pattern.replace("*", "-").toRegex()
    }

    // Emits a delete for every stem below the given one that the merge message did not touch.
    private fun collectDeletes(stem: TopicStem, touchedLookup: Map<String, Boolean>, deleteList: ArrayList<PageSegment>) {
        // The walk includes the starting stem itself, which is normally the topic root that
        // parseMergeMessage has already marked as touched.
        val stemId = stem.stemData.getString(ComponentRegistry.id)
        // Id-less and touched stems are kept; only getChildren is followed from them, so the three
        // extra BranchNode lists of a kept stem are not walked here.
        if (stemId == null || touchedLookup[stemId] != null) {
            for (child in stem.getChildren()) collectDeletes(child, touchedLookup, deleteList)
            return
        }

        val message = PageSegment(stemId)
        message.action = UpdateType.Delete
        message.payload = stem.stemData
        message.header = null
        // The delete carries the stem's type code, or ComponentRegistry.header when the stem has
        // none.
        message.meta = stem.hashKey ?: ComponentRegistry.header
        message.extra = null

        deleteList.add(message)

        // An untouched BranchNode also has the stems in its three extra lists considered for
        // deletion before its ordinary children.
        val container = stem as? BranchNode
        if (container != null) {
            for (child in container.o2Nodes) collectDeletes(child, touchedLookup, deleteList)
            for (child in container.m9Nodes) collectDeletes(child, touchedLookup, deleteList)
            for (child in container.l8Nodes) collectDeletes(child, touchedLookup, deleteList)
        }

        // Children of a deleted stem are still walked, so each untouched descendant with an id
        // gets its own delete, listed after its parent's.
        for (child in stem.getChildren()) collectDeletes(child, touchedLookup, deleteList)
    }


    /**
     * Diffs one merge message against the registry. Each node's parent id comes from the latest
     * ids of ancestor types seen earlier in the message; the node's own id is marked touched. A
     * known stem under the same parent yields an Update with only the changed attributes, an
     * unknown or moved stem yields an Insert keyed "parent/id", and untouched registry stems yield
     * Deletes.
     */
    fun parseMergeMessage(msg: ByteArray, baseTopic: String): Array<PageSegment> {
        var current = AttributeBlock()

        // Latest id seen at each ordinal depth; index n holds the most recent node of level n.
        val ordinalIds = arrayListOf<String>()

        // Ids seen in this message. Only the presence of a key matters; every value written is
        // true.
        val touchedLookup = mutableMapOf<String, Boolean>()
        val deletes = arrayListOf<PageSegment>()
        val inserts = arrayListOf<PageSegment>()
        val updates = arrayListOf<PageSegment>()

        val messages = arrayListOf<PageSegment>()

        // The topic and its first path segment are pre-marked so collectDeletes never emits a
        // delete for them; for "abc/def" both "abc/def" and "abc" are marked, and a topic without
        // '/' marks just itself.
        touchedLookup[baseTopic] = true
        touchedLookup[baseTopic.substringBefore("/")] = true

        // Each of these holds the id of the most recent node of its type and carries over from
        // record to record, which is how later records find their parent.
        var even: String? = null
        var eventId: String? = null
        var marketGroupId: String? = null
        var marketId: String? = null
        var subMarketId: String? = null
        var looseItemId: String? = null
        var sectionId: String? = null
        var subCategoryId: String? = null
        var categoryId: String? = null
        var listingSectionId: String? = null
        var eventGroupId: String? = null
        var eventDetailId: String? = null
        var eventInfoId: String? = null
        var statGroupId: String? = null
        var statId: String? = null
        var scoreboardId: String? = null
        var scoreboardSectionId: String? = null
        var scoreboardRowId: String? = null
        var scoreboardCellId: String? = null
        var listingGroupId: String? = null
        var listingId: String? = null
        var looseGroupId: String? = null
        var selectionId: String? = null
        var header: AttributeBlock? = null
        var previousParentId: String? = null

        // Layout: type bytes of the first node at 2 and 3; s sits one byte before an attribute
        // key, so the key is read at s+1 and s+2 and the value starts at s+4. With s = 4, the
        // first key is at 5 and 6 and its value starts at 8.
        var typeStart = 2
        var p = 2
        var s = 4

        val base = baseTopic

        // No unescaping happens here: any ';' or '|' byte ends the current record, wherever it
        // appears.
        while (p < msg.size) {
            val byIndex = msg[p]

            // Attribute record: two-byte key followed by the value up to ';'
            if (byIndex == ';'.code.toByte() && s != p && s + 2 < msg.size) {
                // Key code is the first byte shifted left 8 plus the second; bytes 0x41 and 0x42
                // give 0x4142.
                val kBytes =
                    ComponentRegistry.fromCode((msg[s + 1].toInt() shl 8) + msg[s + 2])

                // True only when at least one value byte lies between s+4 and p; with s = 4 and
                // ';' at p = 10 the value is bytes 8 and 9, otherwise the key is stored with an
                // empty value.
                if (p - 1 > s + 3) {
                    val bytes = msg.copyOfRange(s + 4, p)
                    current.putBytes(kBytes, bytes)
                } else {
                    val bytes = ByteArray(0)
                    current.putBytes(kBytes, bytes)
                }

                // The next key is read from the two bytes after this ';'.
                s = p
            } else if (byIndex == '|'.code.toByte()) {
                // The node type is null when its second byte would lie past the end of the
                // message.
                val keyIndex = typeStart + 1
                val k =
                    if (keyIndex >= msg.size) null else ComponentRegistry.fromCode((msg[typeStart].toInt() shl 8) + msg[keyIndex])
                // With a suffix configured, the record is blocked when the first regex match's
                // text also occurs at an even index of the codes; without a suffix, any non-empty
                // codes block it.
                val encodedMarketId = current.getString(ComponentRegistry.restrictionCodes)

                val hasWildcardConfigSuffix =
                    GlobalState.filterConfig.suffix.isNotEmpty()

                if (!encodedMarketId.isNullOrEmpty() && hasWildcardConfigSuffix) {
                    var pos = -1
                    // find always scans from the start, so m is the same text on each pass; the
                    // loop steps through its occurrences and stops at the first even index. For m
                    // = "AB": in "xABAB" it finds 1, then 3, then none, giving -1; in "ABxx" it
                    // finds 0 and blocks.
                    do {
                        val m = wildcardPattern.find(encodedMarketId)?.value
                            ?: break

                        pos = encodedMarketId.indexOf(m, pos + 1)
                    } while (pos != -1 && pos % 2 == 1)

                    // A blocked record has its active, display and selectable flags set to "0".
                    if (pos != -1) {
                        current.putString(
                            ComponentRegistry.activeFlag,
                            "0",
                        )
                        current.putString(
                            ComponentRegistry.displayFlag,
                            "0",
                        )
                        current.putString(
                            ComponentRegistry.selectableFlag,
                            "0",
                        )
                    }
                } else if (hasWildcardConfigSuffix.not() && encodedMarketId?.isNotEmpty() == true) {
                    current.putString(
                        ComponentRegistry.activeFlag,
                        "0",
                    )
                    current.putString(
                        ComponentRegistry.displayFlag,
                        "0",
                    )
                    current.putString(
                        ComponentRegistry.selectableFlag,
                        "0",
                    )
                }

                // Same even-index search, for the literal filterConfig.wildcard in the marker
                // codes; a hit sets markerMatched to "1".
                val primaryField = current.getString(ComponentRegistry.markerCodes)

                if (!primaryField.isNullOrEmpty() && GlobalState.filterConfig.enabledFlag) {
                    var ki = -1
                    do {
                        ki = primaryField.indexOf(GlobalState.filterConfig.wildcard, ki + 1)
                    } while (ki != -1 && ki % 2 == 1)

                    if (ki != -1) {
                        current.putString(
                            ComponentRegistry.markerMatched,
                            "1",
                        )
                    }
                }

                // even keeps the last non-empty fixture id, so a record without one inherits the
                // value from an earlier record.
                val e = even
                even = current.getString(ComponentRegistry.fixtureId).let {
                    if (!it.isNullOrEmpty()) {
                        it
                    } else {
                        e
                    }
                }

                // Market id and header are staged here and committed only after the record (see
                // the end of this block), so within this record marketId still means the previous
                // market.
                var nextMarketId = marketId
                var messageHeader = header
                // Resolves the id of the stem the current node belongs to
                val parentId: String? = when (k) {

                    // Parent priority is sub market, market, loose item, section, then the topic.
                    // fixtureKey joins the fixture and suffix, e.g. "F1" and "2" give "F1-2".
                    ComponentRegistry.selection -> {
                        selectionId = current.getString(ComponentRegistry.id)
                        val at = subMarketId ?: marketId ?: looseItemId ?: sectionId ?: base

                        if (!even.isNullOrEmpty()) {
                            current.putString(
                                ComponentRegistry.fixtureKey,
                                even + "-" + (current.getString(ComponentRegistry.fixtureSuffix) ?: ""),
                            )
                        }
                        at
                    }

                    ComponentRegistry.subMarket -> {
                        subMarketId = current.getString(ComponentRegistry.id)
                        marketId
                    }

                    // Clearing subMarketId makes selections that follow attach to this market
                    // rather than a stale sub market.
                    ComponentRegistry.market -> {
                        nextMarketId = current.getString(ComponentRegistry.id)
                        val at = marketGroupId ?: eventId ?: sectionId ?: base
                        subMarketId = null
                        at
                    }

                    ComponentRegistry.marketGroup -> {
                        marketGroupId = current.getString(ComponentRegistry.id)
                        subMarketId = null
                        eventId
                    }

                    ComponentRegistry.eventGroup -> {
                        eventGroupId = current.getString(ComponentRegistry.id)
                        subCategoryId
                    }

                    // Without a sub category, the fallback parent is stored in subCategoryId and
                    // reused by every following event until a subCategory record replaces it.
                    ComponentRegistry.event -> {
                        if (subCategoryId == null) {
                            subCategoryId = listingSectionId ?: sectionId ?: base
                        }
                        val at = eventGroupId ?: subCategoryId
                        eventId = current.getString(ComponentRegistry.id)
                        at
                    }

                    ComponentRegistry.subCategory -> {
                        // Clearing eventGroupId makes following events attach to this sub
                        // category.
                        subCategoryId = current.getString(ComponentRegistry.id)
                        val at = categoryId ?: sectionId ?: base
                        eventGroupId = null
                        at
                    }

                    ComponentRegistry.category -> {
                        // The category's parent id is its own id; that self-parenting means it is
                        // never inserted below, only compared when already registered.
                        categoryId = current.getString(ComponentRegistry.id)
                        categoryId
                    }

                    ComponentRegistry.eventDetail -> {
                        eventDetailId = current.getString(ComponentRegistry.id)
                        eventId
                    }

                    ComponentRegistry.eventDetailItem -> eventDetailId

                    ComponentRegistry.eventInfo -> {
                        eventInfoId = current.getString(ComponentRegistry.id)
                        eventId
                    }

                    ComponentRegistry.eventInfoItem -> eventInfoId

                    ComponentRegistry.statGroup -> {
                        statGroupId = current.getString(ComponentRegistry.id)
                        eventId
                    }

                    ComponentRegistry.stat -> {
                        statId = current.getString(ComponentRegistry.id)
                        statGroupId
                    }

                    ComponentRegistry.statValue -> statId

                    ComponentRegistry.scoreboard -> {
                        scoreboardId = current.getString(ComponentRegistry.id)
                        eventId
                    }

                    ComponentRegistry.scoreboardSection -> {
                        scoreboardSectionId = current.getString(ComponentRegistry.id)
                        scoreboardId
                    }

                    ComponentRegistry.scoreboardRow -> {
                        scoreboardRowId = current.getString(ComponentRegistry.id)
                        scoreboardSectionId
                    }

                    ComponentRegistry.scoreboardCell -> {
                        scoreboardCellId = current.getString(ComponentRegistry.id)
                        scoreboardRowId
                    }

                    ComponentRegistry.scoreboardValue -> scoreboardCellId

                    ComponentRegistry.header -> {
                        // The header record becomes the extra of this and each later segment; its
                        // parent is the previous record's parent.
                        messageHeader = current
                        previousParentId
                    }

                    ComponentRegistry.listingSection -> {
                        // When no listing group has been seen, the fallback id is stored and
                        // reused as the parent of later listing sections.
                        listingSectionId = current.getString(ComponentRegistry.id)
                        if (listingGroupId == null) {
                            listingGroupId = listingId ?: sectionId ?: base
                        }
                        listingGroupId
                    }

                    ComponentRegistry.listingGroup -> {
                        listingGroupId = current.getString(ComponentRegistry.id)
                        if (listingId == null) {
                            listingId = base
                        }
                        listingId
                    }

                    ComponentRegistry.listing -> {
                        listingId = current.getString(ComponentRegistry.id)
                        previousParentId
                    }

                    ComponentRegistry.eventLink -> eventId

                    // A topic root is its own parent, so like a category it is only diffed when
                    // known and never inserted.
                    ComponentRegistry.topicRoot -> current.getString(ComponentRegistry.id)

                    ComponentRegistry.looseGroup -> {
                        looseGroupId = current.getString(ComponentRegistry.id)
                        previousParentId
                    }

                    ComponentRegistry.looseGroupRoot -> {
                        looseGroupId = current.getString(ComponentRegistry.id)
                        looseGroupId
                    }

                    ComponentRegistry.looseItem -> {
                        looseItemId = current.getString(ComponentRegistry.id)
                        looseGroupId
                    }

                    ComponentRegistry.section -> {
                        // A new section clears the market, event, market group, sub market and
                        // category ids, so following records start a fresh chain under it.
                        val sectionNodeId = current.getString(ComponentRegistry.id)
                        sectionId = sectionNodeId
                        nextMarketId = null
                        eventId = null
                        marketGroupId = null
                        subMarketId = null
                        categoryId = null
                        sectionNodeId
                    }

                    ComponentRegistry.selectionDetail -> selectionId

                    else -> {
                        // Ordinal nodes: the second code byte is a depth digit
                        var ordinalParent = previousParentId
                        // Accepts type codes whose second byte is a digit '0' to '9' (48 to 57);
                        // the digit is the level. Trace with ids a '0', b '1', c '2', d '1': list
                        // [a] with a self-parented, [a,b] parent a, [a,b,c] parent b, [a,d,c]
                        // parent a.
                        if (k != null && k.codeBytes[1] >= 48 && k.codeBytes[1] <= 57) {
                            val ordinalId = current.getString(ComponentRegistry.id)
                            if (ordinalId != null) {
                                var depth = k.codeBytes[1].toInt()
                                val level = depth - 48
                                // Level 0 appends rather than resetting, and makes the node its
                                // own parent, so it is never inserted.
                                if (level <= 0) {
                                    ordinalIds.add(ordinalId)
                                    ordinalParent = ordinalId
                                } else {
                                    // depth becomes the index of the parent level, level - 1.
                                    depth -= 49
                                    try {
                                        val levelParent = ordinalIds[depth]
                                        // Reading ordinalIds[depth] succeeded, so the size is at
                                        // least level; add therefore lands exactly at index level.
                                        if (ordinalIds.size - 1 < level) {
                                            ordinalIds.add(ordinalId)
                                        } else {
                                            ordinalIds[level] = ordinalId
                                        }
                                        ordinalParent = levelParent
                                    } catch (exception: IndexOutOfBoundsException) {
                                        GlobalState.logger.log(
                                            "parseMergeMessage: cOrdinalNodes IndexOutOfBounds PREVENTED",
                                            LogLevel.ERROR,
                                            mapOf(
                                                "Exception" to exception.localizedMessage,
                                                "Topic" to baseTopic,
                                                "Fixture" to even.toString(),
                                                "Depth" to "required=$depth, actual.size=${ordinalIds.size}",
                                                "NodeType" to k.codeBytes.contentToString(),
                                                "CurrentNode" to current.getString(ComponentRegistry.id).toString(),
                                                "OrdinalNodes" to ordinalIds.joinToString(),
                                                "Context" to "Event=$eventId, Market=$marketId, MarketGroup=$marketGroupId",
                                            ),
                                        )
                                    }
                                }
                            }
                        }
                        ordinalParent
                    }
                }

                // An id-less node is recorded and looked up under the empty-string key.
                val stemId = current.getString(ComponentRegistry.id)
                val stemIdBytes = current.getBytes(ComponentRegistry.id)
                touchedLookup[stemId ?: ""] = true
                val existing = GlobalState.stemLookup[stemId ?: ""]
                var handled = false
                if (existing != null) {
                    // Same placement means self-parented or registered under the resolved parent;
                    // otherwise the node falls through to Insert, and the old stem is not deleted
                    // because its id is now touched.
                    if (stemId == parentId || existing.parent?.stemData?.getString(ComponentRegistry.id) == parentId) {
                        // Known stem under the same parent: emit only the changed attributes
                        val changes = AttributeBlock()
                        var changed = false
                        // Only keys present in this record are compared; attributes absent from
                        // the record are left as they are on the stored stem.
                        for (attributeKey in current.attributes) {
                            val oldBytes = existing.stemData.getBytes(attributeKey)
                            val newBytes = current.getBytes(attributeKey)
                            if (!oldBytes.contentEquals(newBytes)) {
                                changes.putBytes(attributeKey, newBytes)
                                changed = true
                            }
                        }
                        if (changed) {
                            // The id is added so the applied change still identifies its stem.
                            changes.putBytes(ComponentRegistry.id, stemIdBytes)
                            if (stemId != null) {
                                val update = PageSegment(stemId)
                                update.action = UpdateType.Update
                                update.payload = changes
                                update.header = null
                                update.meta = k
                                update.extra = messageHeader
                                updates.add(update)
                            }
                        }
                        // Marked handled even without changes, so an unchanged stem produces no
                        // segment.
                        handled = true
                    }
                }

                if (!handled) {
                    if (stemId != null && stemId != parentId) {
                        // The key is "parent/id", e.g. "m1/s7"; a null parent gives "/s7".
                        // applyUpdate takes the second-to-last path segment as the parent to
                        // insert under.
                        val insert = PageSegment((parentId ?: "") + "/" + stemId)
                        insert.action = UpdateType.Insert
                        insert.payload = current
                        insert.header = null
                        insert.meta = k
                        insert.extra = messageHeader
                        inserts.add(insert)
                    } else if (baseTopic == "EMPTY" && messageHeader != null) {
                        val snapshot = PageSegment(baseTopic)
                        snapshot.action = UpdateType.Snapshot
                        snapshot.payload = current
                        snapshot.header = null
                        snapshot.meta = ComponentRegistry.fromCode(0)
                        snapshot.extra = messageHeader
                        inserts.add(snapshot)
                    }
                }

                // The record ends: a fresh attribute block, the next type at p+1 and p+2, the
                // staged header and market id committed, and s set so the next key is read at p+4
                // and p+5.
                current = AttributeBlock()
                typeStart = p + 1
                header = messageHeader
                previousParentId = parentId
                marketId = nextMarketId
                s = p + 3
            }

            p++
        }

        // Runs after every record is scanned, so touchedLookup is complete before anything is
        // deleted.
        GlobalState.stemLookup[baseTopic]?.let {
            collectDeletes(it, touchedLookup, deletes)
        }

        // Deletes go first, then inserts, then updates.
        messages.addAll(deletes)
        messages.addAll(inserts)
        messages.addAll(updates)

        return messages.toTypedArray()
    }

    /**
     * For snapshot messages, builds a tree and returns one segment whose header holds the root, or
     * the only selection. For any other first byte, the first node record that is not a header
     * returns one flat segment holding that record's attributes; earlier header records travel as
     * extra.
     */
    fun parseMessage(msg: ByteArray, baseTopic: String): Array<PageSegment> {
        var current: AttributeBlock = AttributeBlock()
        if (msg.isEmpty()) {
            GlobalState.logger.log(
                "parseMessage is receiving empty Byte array from topic",
                LogLevel.ERROR,
                mapOf("Base topic" to baseTopic),
            )
            return arrayOf()
        }

        // Byte.toString gives decimal digits, so 'F' (70) parses back to 70 for the match below.
        val key = msg.firstOrNull()?.toString()?.toInt()
        if (key == null) {
            GlobalState.logger.log(
                "parseMessage cannot parse Byte array from topic",
                LogLevel.ERROR,
                mapOf("Base topic" to baseTopic),
            )
            return arrayOf()
        }

        // An unrecognised first byte gives a null action; such a message returns at its first
        // non-header node with that null action.
        val type = when (key) {
            'F'.code -> UpdateType.Snapshot
            'U'.code -> UpdateType.Update
            'I'.code -> UpdateType.Insert
            'D'.code -> UpdateType.Delete
            else -> null
        }

        // Snapshots and inserts both get generated ids for nodes that lack one.
        val snapshotLogic = ((type == UpdateType.Snapshot) || (type == UpdateType.Insert))

        // root is replaced by a rootNode or topicRoot record, and ordinalNodes is reset by each
        // section record.
        var root = TopicStem()
        var ordinalNodes = arrayListOf<TopicStem>()

        var p = 2
        var typeStart = 2
        var s = 4

        var lastFixtureId = ""
        var sectionNode: TopicStem? = null
        var xorBytes: ByteArray? = null
        var header: AttributeBlock? = null
        var nodeType: ComponentRegistry? = null
        var subMarketNode: TopicStem? = null
        var marketNode: TopicStem? = null
        var marketGroupNode: TopicStem? = null
        var looseItemNode: TopicStem? = null
        var eventNode: BranchNode? = null
        var subCategoryNode: TopicStem? = null
        var categoryNode: TopicStem? = null
        var listingSectionNode: TopicStem? = null
        var eventGroupNode: TopicStem? = null
        var eventDetailNode: TopicStem? = null
        var eventInfoNode: TopicStem? = null
        var statGroupNode: TopicStem? = null
        var statNode: TopicStem? = null
        var scoreboardNode: TopicStem? = null
        var scoreboardSectionNode: TopicStem? = null
        var scoreboardRowNode: TopicStem? = null
        var scoreboardCellNode: TopicStem? = null
        var selectionNode: TopicStem? = null
        var listingGroupNode: TopicStem? = null
        var listingNode: TopicStem? = null
        var node: TopicStem? = null
        var looseGroupNode: TopicStem? = null
        // Starts as the root and may become a new root or a sole selection before returning.
        var result: TopicStem = root

        while (p < msg.size) {
            // Attribute record: two-byte key followed by the value up to ';'
            if (msg[p] == ';'.code.toByte() && s != p && s + 2 < msg.size) {
                val kBytes = ComponentRegistry.fromCode((msg[s + 1].toInt() shl 8) + msg[s + 2])
                if (p - 1 > s + 3) {
                    current.putBytes(kBytes, msg.copyOfRange(s + 4, p))
                } else {
                    current.putBytes(kBytes, ByteArray(0))
                }
                s = p
            } else if (msg[p] == '|'.code.toByte()) {
                nodeType = if (typeStart + 1 >= msg.size) {
                    null
                } else {
                    ComponentRegistry.fromCode((msg[typeStart].toInt() shl 8) + msg[typeStart + 1])
                }

                // Snapshots and inserts give id-less nodes a generated id
                if (snapshotLogic) {
                    // Generated ids are namespace + counter, e.g. "n3", and the counter advances
                    // once per id-less node.
                    if (current.getString(ComponentRegistry.id) == null) {
                        current.putString(ComponentRegistry.id, namespace + nextKeyIndex)
                        nextKeyIndex++
                    }
                }

                val encodedMarketId = current.getString(ComponentRegistry.restrictionCodes)
                val hasWildcardConfigSuffix = GlobalState.filterConfig.suffix.isNotEmpty()

                if (!encodedMarketId.isNullOrEmpty() && hasWildcardConfigSuffix) {
                    var pos = -1
                    do {
                        val m = wildcardPattern.find(encodedMarketId)?.value
                            ?: break

                        pos = encodedMarketId.indexOf(m, pos + 1)
                    } while (pos != -1 && pos % 2 == 1)

                    if (pos != -1) {
                        current.putString(ComponentRegistry.activeFlag, "0")
                        current.putString(ComponentRegistry.displayFlag, "0")
                        current.putString(ComponentRegistry.selectableFlag, "0")
                    }
                } else if (hasWildcardConfigSuffix.not() && encodedMarketId?.isNotEmpty() == true) {
                    current.putString(ComponentRegistry.activeFlag, "0")
                    current.putString(ComponentRegistry.displayFlag, "0")
                    current.putString(ComponentRegistry.selectableFlag, "0")
                }

                val primaryField = current.getString(ComponentRegistry.markerCodes)
                if (!primaryField.isNullOrEmpty() && GlobalState.filterConfig.enabledFlag) {
                    var ki = -1
                    do {
                        ki = primaryField.indexOf(GlobalState.filterConfig.wildcard, ki + 1)
                    } while (ki != -1 && ki % 2 == 1)

                    if (ki != -1) {
                        current.putString(ComponentRegistry.markerMatched, "1")
                    }
                }

                // Records without a fixture id inherit the previous record's, carried through
                // lastFixtureId.
                var fixtureId: String = current.getString(ComponentRegistry.fixtureId).let {
                    if (it.isNullOrEmpty()) lastFixtureId else it
                }

                // Stores the XOR of the first two character codes as decimal text; 'A' (65) and
                // 'C' (67) give 2, stored as "2". The value persists into later records until
                // another pair appears.
                val encodedPair = current.getString(ComponentRegistry.encodedPair)
                if (!encodedPair.isNullOrEmpty()) {
                    val first = encodedPair[0]
                    xorBytes = (encodedPair[1].code xor first.code).toString().toByteArray(Charsets.UTF_8)
                }

                // Anything but a snapshot is answered with a single flat message
                if (type != UpdateType.Snapshot && nodeType != ComponentRegistry.header) {
                    // Only Insert selections get a fixtureKey here.
                    if (type == UpdateType.Insert && nodeType == ComponentRegistry.selection) {
                        current.putString(
                            ComponentRegistry.fixtureKey,
                            fixtureId + "-" + (current.getString(ComponentRegistry.fixtureSuffix) ?: ""),
                        )
                    } else if (type == UpdateType.Update && current.getString(ComponentRegistry.id) != "") {
                        val existing = GlobalState.stemLookup[baseTopic]
                        if (existing != null && existing.hashKey == ComponentRegistry.selection) {
                            if (fixtureId.isEmpty()) {
                                fixtureId = existing.stemData.getString(ComponentRegistry.fixtureId) ?: ""
                            }
                            current.putString(
                                ComponentRegistry.fixtureKey,
                                fixtureId + "-" + (current.getString(ComponentRegistry.fixtureSuffix) ?: ""),
                            )
                        }
                    }
                    // The segment is keyed by the topic; its header stays unset and the tree is
                    // not built.
                    val message = PageSegment(baseTopic)
                    message.action = type
                    message.payload = current
                    message.meta = nodeType
                    message.extra = header
                    return arrayOf(message)
                }

                // Each branch creates a stem, links it through parent and the parent's childList,
                // and records it as the latest node of its type for later records.
                when (nodeType) {
                    ComponentRegistry.selection -> {
                        node = TopicStem()
                        // Same parent priority as in parseMergeMessage: sub market, market, loose
                        // item, section, then the root.
                        val parent = subMarketNode ?: marketNode ?: looseItemNode ?: sectionNode ?: root
                        if (fixtureId.isNotEmpty()) {
                            current.putString(
                                ComponentRegistry.fixtureKey,
                                fixtureId + "-" + (current.getString(ComponentRegistry.fixtureSuffix) ?: ""),
                            )
                        }
                        // decodedPair comes from the most recent encodedPair seen in this message.
                        if (xorBytes != null) {
                            current.putBytes(ComponentRegistry.decodedPair, xorBytes)
                        }
                        node.parent = parent
                        parent.childList?.add(node)
                        selectionNode = node
                    }

                    ComponentRegistry.subMarket -> {
                        subMarketNode = TopicStem()
                        // Without a market the sub market gets a null parent and is attached
                        // nowhere.
                        subMarketNode.parent = marketNode
                        marketNode?.childList?.add(subMarketNode)
                        node = subMarketNode
                    }

                    ComponentRegistry.market -> {
                        marketNode = TopicStem()
                        val parent = marketGroupNode ?: eventNode ?: sectionNode ?: root
                        marketNode.parent = parent
                        parent.childList?.add(marketNode)
                        // Clearing subMarketNode makes selections that follow attach to this
                        // market.
                        subMarketNode = null
                        node = marketNode
                    }

                    ComponentRegistry.marketGroup -> {
                        marketGroupNode = TopicStem()
                        marketGroupNode.parent = eventNode
                        eventNode?.childList?.add(marketGroupNode)
                        subMarketNode = null
                        node = marketGroupNode
                    }

                    ComponentRegistry.eventGroup -> {
                        eventGroupNode = TopicStem()
                        eventGroupNode.parent = subCategoryNode
                        subCategoryNode?.childList?.add(eventGroupNode)
                        node = eventGroupNode
                    }

                    ComponentRegistry.event -> {
                        // Events are BranchNodes so stat groups can go into their l8Nodes list.
                        eventNode = BranchNode()
                        if (subCategoryNode == null) {
                            // The fallback parent is stored in subCategoryNode and reused by later
                            // events.
                            subCategoryNode = listingSectionNode ?: sectionNode ?: root
                        }
                        val parent = eventGroupNode ?: subCategoryNode
                        eventNode.parent = parent
                        parent.childList?.add(eventNode)
                        node = eventNode
                    }

                    ComponentRegistry.subCategory -> {
                        subCategoryNode = TopicStem()
                        subCategoryNode.parent = categoryNode ?: sectionNode ?: root
                        subCategoryNode.parent?.childList?.add(subCategoryNode)
                        // Clearing eventGroupNode makes following events attach to this sub
                        // category.
                        eventGroupNode = null
                        node = subCategoryNode
                    }

                    ComponentRegistry.category -> {
                        categoryNode = TopicStem()
                        categoryNode.parent = root
                        root.childList?.add(categoryNode)
                        node = categoryNode
                    }

                    ComponentRegistry.eventDetail -> {
                        eventDetailNode = TopicStem()
                        eventDetailNode.parent = eventNode
                        eventNode?.childList?.add(eventDetailNode)
                        node = eventDetailNode
                    }

                    ComponentRegistry.eventDetailItem -> {
                        node = TopicStem()
                        node.parent = eventDetailNode
                        eventDetailNode?.childList?.add(node)
                    }

                    ComponentRegistry.eventInfo -> {
                        eventInfoNode = TopicStem()
                        eventInfoNode.parent = eventNode
                        eventNode?.childList?.add(eventInfoNode)
                        node = eventInfoNode
                    }

                    ComponentRegistry.eventInfoItem -> {
                        node = TopicStem()
                        node.parent = eventInfoNode
                        eventInfoNode?.childList?.add(node)
                    }

                    ComponentRegistry.statGroup -> {
                        statGroupNode = TopicStem()
                        statGroupNode.parent = eventNode
                        // Stat groups are added to the event's l8Nodes rather than its childList.
                        eventNode?.l8Nodes?.add(statGroupNode)
                        node = statGroupNode
                    }

                    ComponentRegistry.stat -> {
                        statNode = TopicStem()
                        statNode.parent = statGroupNode
                        statGroupNode?.childList?.add(statNode)
                        node = statNode
                    }

                    ComponentRegistry.statValue -> {
                        node = TopicStem()
                        node.parent = statNode
                        statNode?.childList?.add(node)
                    }

                    ComponentRegistry.scoreboard -> {
                        node = TopicStem()
                        node.parent = eventNode
                        eventNode?.childList?.add(node)
                        scoreboardNode = node
                    }

                    ComponentRegistry.scoreboardSection -> {
                        scoreboardSectionNode = TopicStem()
                        scoreboardSectionNode.parent = scoreboardNode
                        scoreboardNode?.childList?.add(scoreboardSectionNode)
                        node = scoreboardSectionNode
                    }

                    ComponentRegistry.scoreboardRow -> {
                        node = TopicStem()
                        node.parent = scoreboardSectionNode
                        scoreboardSectionNode?.childList?.add(node)
                        scoreboardRowNode = node
                    }

                    ComponentRegistry.scoreboardCell -> {
                        scoreboardCellNode = TopicStem()
                        scoreboardCellNode.parent = scoreboardRowNode
                        scoreboardRowNode?.childList?.add(scoreboardCellNode)
                        node = scoreboardCellNode
                    }

                    ComponentRegistry.scoreboardValue -> {
                        node = TopicStem()
                        node.parent = scoreboardCellNode
                        scoreboardCellNode?.childList?.add(node)
                    }

                    ComponentRegistry.selectionDetail -> {
                        node = TopicStem()
                        node.parent = selectionNode
                        selectionNode?.childList?.add(node)
                    }

                    ComponentRegistry.header -> {
                        // The header becomes the extra of the returned segment.
                        header = current
                    }

                    ComponentRegistry.listingSection -> {
                        node = TopicStem()
                        // When no listing group exists, the fallback stem is stored in
                        // listingGroupNode and reused by later listing sections.
                        if (listingGroupNode == null) {
                            listingGroupNode = listingNode ?: sectionNode ?: root
                        }
                        node.parent = listingGroupNode
                        listingGroupNode.childList?.add(node)
                        listingSectionNode = node
                    }

                    ComponentRegistry.listingGroup -> {
                        listingGroupNode = TopicStem()
                        if (listingNode == null) {
                            listingNode = root
                        }
                        listingGroupNode.parent = listingNode
                        listingNode.childList?.add(listingGroupNode)
                        node = listingGroupNode
                    }

                    ComponentRegistry.listing -> {
                        node = TopicStem()
                        root.childList?.add(node)
                        listingNode = node
                    }

                    ComponentRegistry.eventLink -> {
                        // Moves the previous node under the current event
                        if (node != null) {
                            node.parent = eventNode
                            eventNode?.childList?.add(node)
                        }
                    }

                    ComponentRegistry.rootNode, ComponentRegistry.topicRoot -> {
                        // A new root replaces the old one; stems attached to the previous root are
                        // no longer reachable from result.
                        root = TopicStem()
                        result = root
                        node = root
                    }

                    ComponentRegistry.looseGroup, ComponentRegistry.looseGroupRoot -> {
                        // Loose groups get no parent; loose items that follow attach to them.
                        node = TopicStem()
                        looseGroupNode = node
                    }

                    ComponentRegistry.looseItem -> {
                        node = TopicStem()
                        node.parent = looseGroupNode
                        looseGroupNode?.childList?.add(node)
                        looseItemNode = node
                    }

                    ComponentRegistry.section -> {
                        // The section is not attached to the root; it is returned through
                        // result.linkedStem. Its ordinal chain and cached market, group, category
                        // and event are cleared.
                        sectionNode = TopicStem()
                        ordinalNodes = arrayListOf()
                        node = sectionNode
                        marketNode = null
                        subMarketNode = null
                        marketGroupNode = null
                        categoryNode = null
                        eventNode = null
                    }

                    else -> {
                        // Ordinal nodes: the second code byte is a depth digit
                        if (nodeType != null && (nodeType.codeBytes[1] >= 48 && nodeType.codeBytes[1] <= 57)) {
                            // Same level indexing as in parseMergeMessage, applied to stems: level
                            // 0 attaches to the root, level n attaches to the latest stem at level
                            // n - 1.
                            node = TopicStem()
                            var depth = nodeType.codeBytes[1].toInt()
                            val level = depth - 48
                            if (level > 0) {
                                depth -= 49
                                try {
                                    val ordinalParent = ordinalNodes[depth]
                                    if (ordinalNodes.size - 1 < level) {
                                        ordinalNodes.add(node)
                                    } else {
                                        ordinalNodes[level] = node
                                    }
                                    node.parent = ordinalParent
                                    ordinalParent.childList.add(node)
                                } catch (exception: IndexOutOfBoundsException) {
                                    GlobalState.logger.log(
                                        "parseMessage: cOrdinalNodes IndexOutOfBounds PREVENTED",
                                        LogLevel.ERROR,
                                        mapOf(
                                            "Exception" to exception.localizedMessage,
                                            "Topic" to baseTopic,
                                            "Fixture" to fixtureId,
                                            "Depth" to "required=$depth, actual.size=${ordinalNodes.size}",
                                            "NodeType" to nodeType.codeBytes.contentToString(),
                                            "CurrentNode" to current.getString(ComponentRegistry.id).toString(),
                                            "OrdinalNodes" to ordinalNodes.joinToString { nodeName(it) },
                                            "Context" to "Event=${eventNode?.stemData?.getString(ComponentRegistry.id)}" +
                                                ", Market=${marketNode?.stemData?.getString(ComponentRegistry.id)}" +
                                                ", MarketGroup=${marketGroupNode?.stemData?.getString(ComponentRegistry.id)}",
                                        ),
                                    )
                                    // Without a parent at level - 1, the log entry is written and
                                    // this record's stem is dropped.
                                    node = null
                                }
                            } else {
                                ordinalNodes.add(node)
                                root.childList?.add(node)
                            }
                        } else {
                            // Records of unrecognised types produce no stem, so their attributes
                            // are discarded.
                            node = null
                        }
                    }
                }

                // The record's type and attributes are stored on the stem chosen above.
                if (node != null) {
                    node.hashKey = nodeType
                    node.stemData = current
                }

                // The record ends as in parseMergeMessage, and the fixture id is carried into the
                // next record.
                current = AttributeBlock()
                typeStart = p + 1
                lastFixtureId = fixtureId
                s = p + 3
            }
            p++
        }

        // A single selection below the root is delivered on its own
        if (root.childList?.size == 1 && root.childList[0].hashKey == ComponentRegistry.selection) {
            result = root.childList[0]
        } else if (GlobalState.stemLookup[baseTopic] == null) {
            val rootData = AttributeBlock()
            rootData.putString(ComponentRegistry.id, baseTopic)
            root.stemData = rootData
        }

        // A section seen anywhere in the message is attached to the result, whichever of the root
        // or a selection is returned.
        if (sectionNode != null) {
            result.linkedStem = sectionNode
        }

        // payload is the block after the last '|', which is empty unless attribute records follow
        // the final node.
        val message = PageSegment(baseTopic)
        message.action = type
        message.payload = current
        message.header = result
        message.meta = nodeType
        message.extra = header
        return arrayOf(message)
    }



    /**
     * Does not apply the segment itself; it passes applyUpdate to
     * GlobalState.validator.postCallback, with the arguments in a different order.
     */
    fun submitUpdate(message: PageSegment, topic: String, rootTopic: String,  merge: Boolean, snapshotHandler: (String) -> Unit) {
        GlobalState.validator.postCallback {
            applyUpdate(message, snapshotHandler, topic, merge, rootTopic)
        }
    }

    companion object {
        private fun applyUpdate(
            message: PageSegment,
            snapshotHandler: (String) -> Unit,
            topic: String,
            merge: Boolean,
            rootTopic: String
        ) {
            when (message.action) {
                // A snapshot's tree goes into the registry (the root under its id, which is the
                // topic, and every stem below that names a topic) before the handler looks it up.
                UpdateType.Snapshot -> {
                    message.header?.let { root ->
                        GlobalState.stemLookup.register(root, ComponentRegistry.id)
                        root.getDescendants().forEach { GlobalState.stemLookup.register(it) }
                    }
                    snapshotHandler(topic)
                }
                // The payload is merged into the stem registered under the topic; an unknown topic
                // or a null payload is ignored.
                UpdateType.Update -> {
                    val data = message.payload
                    if (data != null) {
                        GlobalState.stemLookup[topic]?.updateData(data)
                    }
                }
                UpdateType.Insert -> {
                    // Merge inserts use the segment's own "parent/id" path, other inserts the root
                    // topic; for "m1/s7" the parent looked up is "m1", and a path with one segment
                    // inserts nothing.
                    val keys =
                        (if (merge) topic else rootTopic).split("/")
                    if (keys.count() > 1) {
                        val insertNode = GlobalState.stemLookup[keys[keys.count() - 2]]
                            ?: return
                        // Events are rebuilt as BranchNode so they have linked, attached and
                        // stat-group lists. Other types go through insertMessage.
                        if (message.meta == ComponentRegistry.event) {
                            insertNode.insert(
                                BranchNode().apply {
                                hashKey = message.meta
                                message.payload?.let {
                                    stemData = it
                                }
                            })
                        } else {
                            insertNode.insertMessage(
                                message
                            )
                        }
                    }
                }
                UpdateType.Delete -> {
                    // Removes the stem registered under the topic, if there is one.
                    GlobalState.stemLookup[topic]?.remove()
                }
                else -> {
                }
            }
        }

        /**
         * Used when logging ordinal stems; an id-less stem shows as "null".
         */
        fun nodeName(stem: TopicStem) = stem.stemData.getString(ComponentRegistry.id)
            ?: "null"
    }
}
