/*
 * Keeps the signed-in user's competition, fixture and market-group favourites as raw strings. It
 * loads them from the sports config when flash vars are parsed and keeps them in step with every
 * registered web view over the JS bridge. A change sent by a page is decoded, stored, saved to
 * user preferences and sent back to all views, while resync requests and newly registered views
 * get the full set. rebuildKeys turns competition and fixture entries into stem lookup keys, and
 * the node methods resolve those keys into TopicStem trees. collectMarketNodes calls
 * buildFavouriteNodes and then resolveKeyedNodes itself, and it reads parentNodes, which
 * resolveKeyedNodes refills.
 */
package app.favourites

import com.calbeza.favouriteslib.FavouritesData
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import comparators.NullSafeComparator
import logging.LogLevel
import logfields.LogFieldFactory
import java.lang.reflect.Type

class FavouritesManager : WebBridgeListener, SportsConfigListener {
    /**
     * Raw favourite entries as received. A competition or fixture entry only yields a key when it
     * contains a '~', and the text before the first '~' is used as the event id.
     */
    private var competitionFavourites: ArrayList<String> = ArrayList()
    private var marketGroupFavourites: ArrayList<String> = ArrayList()
    private var fixtureFavourites: ArrayList<String> = ArrayList()

    /**
     * Derived from the two lists above by rebuildKeys, so they only match those lists if
     * rebuildKeys runs after each change to them.
     */
    private var competitionKeys: ArrayList<String> = ArrayList()
    private var fixtureKeys: ArrayList<String> = ArrayList()

    /**
     * Replaced on each buildFavouriteNodes call, and the list that call returns is this same
     * instance.
     */
    private var favouriteNodes : ArrayList<TopicStem> = ArrayList()

    /**
     * Fixtures whose competition is already resolved. resolveKeyedNodes replaces this list on each
     * call, and collectMarketNodes reads it afterwards.
     */
    var parentNodes: ArrayList<TopicStem> = ArrayList()

    /**
     * Views that receive favourites updates. Entries are added only by registerWebView and are
     * never removed.
     */
    private val webViews: MutableList<BridgedWebView> = ArrayList()

    init {
        // Subscribes to the sports config so that onFlashVarsParsed can load the stored
        // favourites.
        GlobalState.sportsConfig.addDelegate(this)
    }

    companion object {
        /**
         * Created on first access of the companion, which also registers it with the main web
         * view, so GlobalState.app must already be set up by then.
         */
        private val instance = FavouritesManager()

        /**
         * Exposed as a static method so that Java callers can reach the shared instance.
         */
        @JvmStatic
        fun getInstance(): FavouritesManager {
            return instance
        }
    }

    /**
     * Rebuilds both key lists from scratch, so removed favourites drop out. Each entry containing
     * '~' becomes eventId_languageId_zoneId, using the current user's values: "123~abc" with
     * languageId 1 and zoneId 2 gives "123_1_2". Entries without '~' are skipped.
     */
    private fun rebuildKeys() {
        competitionKeys = ArrayList()
        fixtureKeys = ArrayList()

        for (item in competitionFavourites) {
            val parts = item.split("~")
            if (parts.size > 1) {
                val eventId = parts[0]
                val sportId = GlobalState.user.languageId
                val locationId = GlobalState.user.zoneId
                val key =
                    "${eventId}_$sportId" + "_$locationId"
                competitionKeys.add(key)
            }
        }

        for (item in fixtureFavourites) {
            val parts = item.split("~")
            if (parts.size > 1) {
                val eventId = parts[0]
                val sportId = GlobalState.user.languageId

                val locationId = GlobalState.user.zoneId
                val key =
                    "${eventId}_$sportId" + "_$locationId"
                fixtureKeys.add(key)
            }
        }
    }

    /**
     * Replaces the contents of lookup with the incoming faves, then saves and broadcasts them. It
     * does nothing when the message type differs from favouritesType, or when the incoming list
     * equals the current one element for element and in order, so resending the same list causes
     * no write and no broadcast.
     */
    private fun updateFavourites(
        lookup: ArrayList<String>,
        favouritesType: String,
        favouritesData: FavouritesData
    ) {
        val payload = mutableListOf<String>()
        val payloadPersist = mutableListOf<String>()

        if (favouritesData.type != favouritesType) {
            return
        }

        for (item in favouritesData.faves) {
            payload += item
            payloadPersist += item
        }
        if (payload == lookup) return
        // lookup is one of the manager's own lists, so it is changed in place; reassigning the
        // parameter would leave the field unchanged.
        lookup.clear()
        lookup.addAll(payload)

        // Any type other than competition or fixture is saved under the market-group key.
        when (favouritesData.type) {
            FavouritesType.COMPETITION.value ->
                UserPreferences.setListPref(PreferenceKey.FAVOURITED_COMPETITION, payloadPersist)

            FavouritesType.FIXTURE.value ->
                UserPreferences.setListPref(PreferenceKey.FAVOURITED_FIXTRUE, payloadPersist)

            else ->
                UserPreferences.setListPref(PreferenceKey.FAVOURITED_MARKET_GROUP, payloadPersist)
        }

        // Publishes a newly built list rather than the one just stored.
        val data = ArrayList<String>()
        for (obj in payload) {
            data.add(obj)
        }
        publishFavourites(FavouritesData(favouritesData.type, data))

    }

    /**
     * These web-view lifecycle callbacks need no action here.
     */
    override fun onWebPageReady() {}
    override fun onReloadStarted() {
    }


    /**
     * Acts only on favourite changes and resync requests and ignores every other message type.
     */
    override fun onMessage(type: JsMessageType, message: String) {
        when (type) {
            JsMessageType.FavouritesChanged -> {
                try {
                    val fav: Type = object: TypeToken<FavouritesData?>() {}.type

                    val msg = JsonUtil.fromStringWithType(message, fav) as FavouritesData
                    val payload = msg

                    // The decoded type picks the list to update, and any unrecognised type updates
                    // the market-group list.
                    if (payload.type == FavouritesType.COMPETITION.value) {
                        updateFavourites(competitionFavourites, payload.type, payload)
                    } else if (payload.type == FavouritesType.FIXTURE.value) {
                        updateFavourites(fixtureFavourites, payload.type, payload)
                    } else {
                        updateFavourites(marketGroupFavourites, payload.type, payload)
                    }
                } catch (e: Exception) {
                    GlobalState.logger.log(
                        "Failed to decode FavouritesPayload", LogLevel.ERROR,
                        LogFieldFactory.create("Error", e.toString())
                    )
                }
                // Runs after both a successful decode and a failed one, so the keys follow the
                // lists as they now stand.
                rebuildKeys()
            }

            JsMessageType.FavouritesResync -> {
                // Sends all three lists to every registered view.
                publishAllFavourites()
            }

            else -> {}
        }
    }

    override fun onPageReload() {


    }

    override fun onWebViewUrlChanged(currentUrl: String, previousUrl: String) {
        super.onWebViewUrlChanged(currentUrl, previousUrl)
    }

    override fun onSuspendChanged(suspended: Boolean) {
    }

    override fun onWebViewPause()
    {}

    override fun onData(type: JsMessageType, data: ByteArray) {
        super.onData(type, data)
    }

    /**
     * Reloads favourites only for a logged-in user, and otherwise keeps the current lists. Each
     * list is replaced and filled from its comma-separated config string. A null string leaves the
     * list empty, while an empty string gives one empty entry, which rebuildKeys skips because it
     * has no '~'.
     */
    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        if (!GlobalState.user.isLoggedIn) return
        marketGroupFavourites = ArrayList()
        fixtureFavourites = ArrayList()
        competitionFavourites = ArrayList()

        val ifix = flashVars.favouriteIpFixtures
        if (ifix != null) {
            for (s in ifix.split(",")) {
                fixtureFavourites.add(s)
            }
        }

        val ico = flashVars.favouriteIpCompetitions
        if (ico != null) {
            for (s in ico.split(",")) {
                competitionFavourites.add(s)
            }
        }

        val mgp = flashVars.marketGroupPreferences
        if (mgp != null) {
            for (s in mgp.split(",")) {
                marketGroupFavourites.add(s)
            }
        }
        // The keys have to match the new lists before any node is resolved.
        rebuildKeys()

        // Publishing is posted through the validator rather than done inline.
        GlobalState.validator.postCallback { publishAllFavourites() }
    }

    override fun onFinishLoad() {
    }
    override fun onWebViewClose() {}

    /**
     * Hooks the view into the bridge and sends it the current favourites. publishAllFavourites
     * also sends them again to views that were already registered.
     */
    fun registerWebView(webview: BridgedWebView) {
        webViews.add(webview)
        webview.addDelegate(this)
        publishAllFavourites()
    }

    /**
     * Builds a flat, ordered node list under each top-level favourite node. For each child, a
     * resolved group is added by itself and its grandchildren are not scanned. Any other resolved
     * child adds the parentNodes entries beneath it in order, then its own children. Grandchildren
     * of unresolved children are added when they are resolved or have resolved children, and they
     * are gathered and appended after all the children of that top-level node.
     */
    fun collectMarketNodes(): ArrayList<TopicStem> {
        val list = ArrayList<TopicStem>()
        val favTopics = buildFavouriteNodes()
        // Also refills parentNodes, which the loop below reads, so this call has to come before
        // the loop.
        val resolvedList = resolveKeyedNodes()

        for (topic in favTopics) {
            val childFav = topic.getChildren()

            var sortedgrid: MutableList<TopicStem> = mutableListOf()
            val doublegrid: MutableList<TopicStem> = mutableListOf()

            for (grid in childFav) {
                val grandchild = grid.getChildren()

                if(resolvedList.contains(grid)) {
                    // A group that is already in the list is not added twice; it falls through to
                    // the branch below instead.
                    if (grid.hashKey == ComponentRegistry.groupType && !list.contains(grid)) {
                        list.add(grid)
                        continue
                    } else {
                        // Takes the fixtures recorded by resolveKeyedNodes whose parent or
                        // grandparent is this child, sorted by their order value.
                        sortedgrid =
                            parentNodes.filter { (it.parent == grid || it.parent?.parent == grid) }
                                .toMutableList()
                        if(sortedgrid.size > 1) sortedgrid.sortWith(ElementOrderComparator())
                       for(child in sortedgrid) {
                           // A fixture that sits in a group is listed as that group instead of
                           // itself.
                           if(child.hashKey == ComponentRegistry.fixtureType && child.parent?.hashKey == ComponentRegistry.groupType)
                           {
                               child.parent?.let { list.add(it) }
                           }
                           else {
                               list.add(child)
                           }
                       }
                        for(x in grandchild) {
                            if (!list.contains(x))
                                list.add(x)
                        }
                    }
                }
                // Skipped when the grandchild or this child is already listed. A resolved
                // grandchild is queued, or its parent if it is a fixture that has one. An
                // unresolved grandchild with children is queued once for each resolved node among
                // those children.
                for(x in grandchild) {
                    if (list.contains(x)|| list.contains(grid)) continue
                        if (resolvedList.contains(x)) {
                            if (x.hashKey == ComponentRegistry.fixtureType && x.parent != null)
                                x.parent?.let { doublegrid.add(it) }
                            else  {
                                doublegrid.add(x)
                            }
                        }
                        else if(x.getChildren().size > 0) {
                            val greatgrandchild = x.getChildren()
                            for(y in resolvedList) {
                                if(greatgrandchild.contains(y)) {
                                    doublegrid.add(x)
                                }
                            }
                        }
                    }
            }
            // Queued nodes go after everything added for this top-level node's children.
            for(x in doublegrid) {
                list.add(x)
            }
        }
        return list
    }


    /**
     * Looks up every competition key and then every fixture key, skipping keys with no stem. A
     * fixture is added to the result only when it has a parent that is not already in the result.
     * The exception is a fixture in a group whose parent is resolved: it goes to parentNodes
     * instead. Fixtures listed as children of a resolved competition are also put in parentNodes.
     * For example, if competition C is resolved, fixture F in group G under C lands in parentNodes
     * and not in the result.
     */
    fun resolveKeyedNodes(): ArrayList<TopicStem> {
        val result = ArrayList<TopicStem>()
        // Reset here, so parentNodes reflects only the latest call.
        parentNodes = ArrayList()

        for (key in competitionKeys) {
            val topic = GlobalState.stemLookup.findStem(key) ?: continue
            result.add(topic)
        }

        for (key in fixtureKeys) {
            val topic = GlobalState.stemLookup.findStem(key) ?: continue

            // Checked only against the competitions resolved above, which are all added before any
            // fixture.
            val isChild = result.any { it.hashKey == ComponentRegistry.competitionType && topic in it.getChildren() }
            val parent = topic.parent

            if (isChild) {
                parentNodes.add(topic)
            }
            if (parent != null && parent !in result) {
                if (topic.hashKey == ComponentRegistry.fixtureType && parent.hashKey == ComponentRegistry.groupType) {
                    if (parent.parent in result) {
                        parentNodes.add(topic)
                        continue
                    }
                }
                result.add(topic)
            }
        }
        return result
    }

    /**
     * Collects the distinct top-level nodes that favourites sit under, sorted by order value. A
     * competition whose stem exists maps to an "OV_" node built from its key. For example,
     * "6C1234_1_2" splits on "C" into "6" and "1234_1_2", giving "OV_1234_1_2". A key without "C",
     * or a missing node, adds nothing. A fixture maps to the root above it when that root is its
     * grandparent or its parent, or its great-grandparent through a group and then a competition.
     */
    fun buildFavouriteNodes(): ArrayList<TopicStem> {
        favouriteNodes = ArrayList()
        for (item in competitionFavourites) {
            val parts = item.split("~")
            if (parts.size > 1) {
                val eventId = parts[0]
                val sportId = GlobalState.user.languageId
                val locationId = GlobalState.user.zoneId
                val key =
                    "${eventId}_$sportId" + "_$locationId"
                if (GlobalState.stemLookup.findStem(key) != null) {
                    // Only the text between the first "C" and any second one is used.
                    val keyParts = key.split("C")
                    if (keyParts.size >= 2) {
                        val parentKey = "OV_" + keyParts[1].replace("C", "")
                        val parentNode = GlobalState.stemLookup.findStem(parentKey) ?: continue
                        if (!favouriteNodes.contains(parentNode)) {
                            favouriteNodes.add(parentNode)
                        }
                    }
                }
            }
        }

        for (item in fixtureFavourites) {
            if (item.contains("~")) {
                val parts = item.split("~")
                if (parts.size > 1) {
                    val eventId = parts[0]
                    val sportId = GlobalState.user.languageId
                    val locationId = GlobalState.user.zoneId
                    val key = "${eventId}_$sportId" + "_$locationId"
                    if (GlobalState.stemLookup.findStem(key) != null) {
                        val node = GlobalState.stemLookup.findStem(key) ?: continue
                        val parentNode = node.parent ?: continue
                        // Fixtures with no parent are skipped, so the next branch runs when the
                        // grandparent is missing or is not a root.
                        val grandParentNode = parentNode.parent

                        if (grandParentNode != null && grandParentNode.hashKey == ComponentRegistry.rootType) {
                            if (!favouriteNodes.contains(grandParentNode)) {
                                favouriteNodes.add(grandParentNode)
                            }
                        } else if(node.parent?.hashKey == ComponentRegistry.rootType) {
                            if(node.parent != null) {
                                if(!favouriteNodes.contains(node.parent)) {
                                    node.parent?.let { favouriteNodes.add(it) }
                                }
                            }
                        }
                        else if(node.parent?.hashKey == ComponentRegistry.groupType) {
                            if(node.parent?.parent?.hashKey == ComponentRegistry.competitionType && node.parent?.parent?.parent?.hashKey == ComponentRegistry.rootType) {
                                if(node.parent?.parent?.parent != null) {
                                    if(!favouriteNodes.contains(node.parent!!.parent!!.parent!!)) {
                                        node.parent?.parent?.parent?.let { favouriteNodes.add(it) }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if(favouriteNodes.size > 1) favouriteNodes.sortWith(ElementOrderComparatorAlt())
        return favouriteNodes
    }

    override fun shouldHandleUrl(url: String): Boolean {
        super.shouldHandleUrl(url)
        return false
    }

    /**
     * Orders nodes by the string each holds in stemData under ComponentRegistry.orderKey, leaving
     * the handling of nulls to NullSafeComparator.
     */
    private class ElementOrderComparator : java.util.Comparator<TopicStem> {
        override fun compare(
            first: TopicStem,
            second: TopicStem
        ): Int {
            val firstData = first.stemData
            val secondData = second.stemData
            return NullSafeComparator.compareNullSafe(
                firstData.getString(ComponentRegistry.orderKey),
                secondData.getString(ComponentRegistry.orderKey)
            )
        }
    }

    /**
     * Gives the same ordering as ElementOrderComparator and is used for the top-level favourite
     * nodes.
     */
    private class ElementOrderComparatorAlt : java.util.Comparator<TopicStem> {
        override fun compare(
            first: TopicStem,
            second: TopicStem
        ): Int {
            val firstData = first.stemData
            val secondData = second.stemData
            return NullSafeComparator.compareNullSafe(
                firstData.getString(ComponentRegistry.orderKey),
                secondData.getString(ComponentRegistry.orderKey)
            )
        }
    }

    /**
     * Serialises one payload and calls the page callback in every registered view. An exception
     * during encoding or sending is logged, and the views after the failing one are not called.
     */
    private fun publishFavourites(payload: FavouritesData) {
        try {
            val json = JsonUtil.toJson(payload)
            // Escaped so the JSON reaches the script intact inside its single-quoted argument
            val escapedJson = json.replace("\\", "\\\\").replace("'", "\\'")
            for (webView in webViews) {
                webView.evaluateJavaScript("${NativeAppCallback.FavouritesUpdate.callbackName}('$escapedJson')")
            }
        } catch (e: Exception) {
            GlobalState.logger.log(
                "Failed to encode FavouritesPayload", LogLevel.ERROR,
                LogFieldFactory.create("Error", e.toString())
            )
        }

    }

    /**
     * Sends the market-group, competition and fixture lists, in that order, to every view. Nothing
     * is sent until the sports config is loaded.
     */
    fun publishAllFavourites() {
        if (!GlobalState.sportsConfig.isLoaded) return
        publishFavourites(
            FavouritesData(FavouritesType.MARKET_GROUP.value, marketGroupFavourites)
        )
        publishFavourites(
            FavouritesData(FavouritesType.COMPETITION.value, competitionFavourites)
        )
        publishFavourites(
            FavouritesData(FavouritesType.FIXTURE.value, fixtureFavourites)
        )
    }
}
