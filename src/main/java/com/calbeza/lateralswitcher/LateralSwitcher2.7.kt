package com.calbeza.lateralswitcher

import android.content.Context
import android.graphics.drawable.GradientDrawable
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.Stem
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Color
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.LayoutHelper
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.util.BinaryCache
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import listeners.StemListener2
import theme.StemColourResolver
import views.BaseSwitcherView

/**
 * Lateral switcher view bound to a switcher stem and its descendant stems.
 */
open class LateralSwitcher2(context: Context) : BaseSwitcherView(context), SwitcherDelegate, CardActionListener, StemListener, StemObserver, StemListener2, MessageBridgeListener {

    companion object {
        const val DEFAULT_BAR_HEIGHT = 45.0f

        @JvmField
        val maxVisibleItems: Int = 0

        var barHeight: Float = DEFAULT_BAR_HEIGHT

        val slotWidths: FloatArray = floatArrayOf()

        val staticItems: ArrayList<ActiveItem> by lazy { arrayListOf<ActiveItem>() }

        private fun writeCache(ctx: Context, url: String, data: ByteArray) {
            BinaryCache(ctx).write(url, data)
        }

        private fun readCache(ctx: Context, url: String): ByteArray? {
            val file = BinaryCache(ctx).getFile(url)
            if (file.exists()) {
                return file.readBytes()
            }
            // Not in the file cache: look the image up in the stored preferences and move it to the file cache.
            val preferencesKey = HeaderImageCachePreferences::class.simpleName
            val preferences: HeaderImageCachePreferences
            // simpleName is null only for anonymous or local classes; in that case a default
            // instance is used and nothing is cached under a key.
            if (preferencesKey == null) {
                preferences = HeaderImageCachePreferences::class.constructors.first().call()
            } else {
                val cached = UserPreferences.cache[preferencesKey]
                if (cached != null) {
                    preferences = cached as HeaderImageCachePreferences
                } else {
                    val json = UserPreferences.sharedPreferences?.getString(preferencesKey, null)
                    preferences = if (json != null) {
                        try {
                            // Unparseable JSON falls back to a default instance rather than
                            // failing the image lookup.
                            JsonUtil.fromJson(json, object : TypeToken<HeaderImageCachePreferences>() {}.type) as HeaderImageCachePreferences
                        } catch (e: Exception) {
                            HeaderImageCachePreferences::class.constructors.first().call()
                        }
                    } else {
                        HeaderImageCachePreferences::class.constructors.first().call()
                    }
                    // Parsed or default preferences are kept in the in-memory cache so later
                    // misses skip the JSON parse.
                    UserPreferences.cache[preferencesKey] = preferences
                }
            }
            val images = preferences.headerImages
            if (images != null) {
                val data = images[url]
                if (data != null) {
                    // An image found in preferences is copied into the file cache and dropped from
                    // the map, so later reads hit the file first.
                    BinaryCache(ctx).write(url, data)
                    images.remove(url)
                    return data
                }
            }
            return null
        }

        private fun hasCouponHeaderConfig(classificationId: String): Boolean {
            val configs = couponHeaderConfigs() ?: return false
            return configs[classificationId] != null
        }

        private fun firstCategoryFilter(stem: Stem): String {
            val categoryFilter = stem.data.getString(ComponentRegistry.categoryFilter)
            // Takes the first non-blank comma-separated entry, trimmed: " , A/1, B" gives "A/1";
            // null or all-blank gives "".
            return (categoryFilter ?: "").split(",").map { it.trim() }.firstOrNull { it.length > 0 } ?: ""
        }

        fun hasCouponHeader(stem: Stem): Boolean {
            if (couponHeaderConfigs() != null) {
                return hasCouponHeaderConfig(classificationId(stem))
            }
            return false
        }

        fun loadHeaderImage(ctx: Context, path: String) {
            // A hit in either cache, including one just moved from preferences, skips the network
            // load.
            if (readCache(ctx, path) != null) return
            val loader = HttpLoader()
            loader.load(GlobalState.settings.contentHost + path, HttpLoader.Options())
            // Bytes are stored under the path, not the full URL, because readCache looks them up
            // by path.
            loader.onComplete { writeCache(ctx, path, it) }
        }

        fun registerHeaderConfig(webview: BridgedWebView) {
            webview.registerMessageHandler(MessageBridge(), JsMessageType.SetCouponHeaderConfig)
        }

        fun findOverviewStem(activeItemStem: Stem): Stem? {
            val stem = findOverviewStemForTopic(firstCategoryFilter(activeItemStem))
            if (stem != null) return stem
            val overviewId = activeItemStem.data.getString(ComponentRegistry.overviewId)
            if (overviewId != null && overviewId.length != 0) {
                val id = activeItemStem.data.getString(ComponentRegistry.overviewId)
                val pageData = activeItemStem.data.getString(ComponentRegistry.pageData) ?: return null
                val parts = pageData.split("#")
                // Example: page data "a#b#B12" gives classification "12"; fewer than three
                // '#'-separated parts gives "".
                val classification = if (parts.size > 2) parts[2].replace("B", "") else ""
                val languageId = GlobalState.settings.languageId
                val zoneId = GlobalState.settings.zoneId
                // Example: id "5", classification "12", language 1, zone 3 gives "OV5C12A_1_3".
                val overviewStem = GlobalState.stemRegistry.find("OV${id}C${classification}A_${languageId}_$zoneId")
                if (overviewStem != null) return overviewStem
            }
            val listId = activeItemStem.data.getString(ComponentRegistry.listId) ?: return null
            val languageId = GlobalState.settings.languageId
            val zoneId = GlobalState.settings.zoneId
            val listStem = GlobalState.stemRegistry.find("L${listId}_${languageId}_$zoneId") ?: return null
            val overviewTopic = listStem.data.getString(ComponentRegistry.overviewTopic)
            // A list stem without an overview topic makes this look up plain "OV".
            return GlobalState.stemRegistry.find("OV" + (overviewTopic ?: ""))
        }

        fun findOverviewStemForTopic(topic: String): Stem? {
            // Only the part before the first '/' is used: topic "123/456" in zone 7 gives
            // "OV123_7".
            val id = topic.split("/")[0]
            val zoneId = GlobalState.settings.zoneId
            val overviewTopic = "OV" + id + "_" + zoneId
            return GlobalState.stemRegistry.find(overviewTopic)
        }
    }

    private var m_activeItem: BaseSwitcherItem? = null
    var scoreBoard: BaseSwitcherItem? = null
    private var animating = false
    private var activeItem: ActiveItem? = null
    var staticItemInstance: ActiveItem? = null
    private var m_ratiosChanged = false
    override var preselect = false
    private lateinit var contentView: LayoutView
    override var subscribedPageData = ""
    override var percentWidth: Float = 0.95f
    private var m_stems: List<Stem> = emptyList<Stem>()
    internal open lateinit var prematchTopColor: Color
    internal open lateinit var prematchBottomColor: Color
    internal var subscribedTopics: ArrayList<String> = arrayListOf()
    internal lateinit var selectedHighlight: SwitcherMenu
    internal lateinit var scroller: ValidatedScrollView
    lateinit var scrollableContent: LayoutView
    internal lateinit var statusBarCover: GradientBar
    private val layoutHelper = LayoutHelper()

    override var stem: Stem? = null
        set(value) {
            // Assigning the same stem again must not register this view as a delegate twice.
            if (value == field) return
            field?.removeDelegate(this)
            // Clearing the stem leaves the previous descendant list in place.
            if (value != null) this.m_stems = value.descendants.map { it as Stem }
            value?.addDelegate(this)
            field = value
        }

    internal open var topColor: Color = StemColourResolver.background
        set(value) {
            // Rebuilding the background only happens on an actual change.
            if (field == value) return
            field = value
            this.rebuildBackground()
        }

    open fun selectByPageData(pd: String) {
        val currentStem = stem ?: return
        if (currentStem.children.size > 0) {
            for (child in currentStem.children) {
                // Page data containing #IP# is matched against the resolved topic of each child.
                if (pd.contains("#IP#")) {
                    if (resolveTopic(child) == pd) {
                        selectItemByTopic(child.data.getString(ComponentRegistry.topic) ?: "")
                        return
                    }
                } else {
                    if (child.data.getString(ComponentRegistry.pageData) == pd) {
                        // When no item has the child's topic, navigation prefers a registry stem
                        // keyed by the page data itself and falls back to the child.
                        if (!selectItemByTopic(child.data.getString(ComponentRegistry.topic) ?: "")) {
                            val target = GlobalState.stemRegistry.find(pd)
                            if (target != null) {
                                onNavigate(target, null, child.data.getString(ComponentRegistry.topic))
                                return
                            }
                            onNavigate(child, null, child.data.getString(ComponentRegistry.topic))
                        }
                        return
                    }
                }
            }
            return
        }
    }

    final override fun onStemRemoved(stem: Stem) {
        // The removed stem may differ from the bound one, so it is detached directly; clearing
        // stem then detaches the bound one through the setter.
        stem.removeDelegate(this)
        this.stem = null
    }

    final override fun refresh() {
        rebuildItems()
        // Set before invalidateLayout so the flag is already true for the layout pass it triggers.
        this.m_ratiosChanged = true
        this.invalidateLayout()
    }

    /**
     * Topic for the stem: its page data, or, when that is missing or flagged, the topic of a related overview stem.
     * Page data starting with "6V" gives no topic.
     */
    fun resolveTopic(stem: Stem): String? {
        var topic = stem.data.getString(ComponentRegistry.pageData)
        // A redirect flag of "1" sends even non-empty page data down the overview path.
        if (topic != null && topic.length != 0 && stem.data.getString(ComponentRegistry.redirectFlag) != "1") {
            if (topic.startsWith("6V")) {
                topic = null
            }
        } else {
            val overviewStem = findOverviewStemForTopic(firstCategoryFilter(stem))
            val linkedStem = findOverviewStem(stem)
            // The overview found from the category filter wins over the one from findOverviewStem;
            // both are looked up before either is checked.
            if (overviewStem != null && stem.data.getString(ComponentRegistry.redirectFlag) == "1") {
                topic = stemTopic(overviewStem)
            } else if (linkedStem != null && stem.data.getString(ComponentRegistry.redirectFlag) == "1") {
                topic = stemTopic(linkedStem)
            } else {
                topic = stemTopic(stem)
            }
        }
        return topic
    }

    final override fun dispose() {
        this.activeItem?.dispose()
        this.staticItemInstance?.dispose()
        this.scoreBoard?.delegate = null
        this.m_activeItem?.delegate = null
        // Goes through the setter, which removes this view as the stem's delegate.
        stem = null
        MessageBridge.unsubscribe(this)
    }

    open fun canHandleStem(stem: Stem): Boolean = FootballStem.canHandleStem(stem)

    internal open fun getScrollOffset(): Float = 0.0f

    open fun setGradient(stem: Stem) {}

    inner class GradientHighlight(context: Context) : ComponentView(context), GradientsListener {

        private val leftView = ComponentView(context)
        private val rightView = ComponentView(context)

        private fun applyGradient(view: ComponentView, color: Color) {
            view.background = GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, intArrayOf(color.argb, StemColourResolver.background.argb)).apply {
                gradientType = GradientDrawable.RADIAL_GRADIENT
                gradientRadius = this@GradientHighlight.height * 2
            }
        }

        private fun parseColorAt(gradients: String?, index: Int): Color =
            if (gradients == null || gradients.isEmpty()) StemColourResolver.background
            else if (gradients.contains(",")) {
                // Example: "#FF0000,#00FF00" at index 1 gives 0x00FF00 at alpha 0.25; an
                // out-of-range index, or a string without a comma, gives the background colour.
                val hex = gradients.split(",").let { if (index < it.size && index >= 0) it[index] else "" }
                if (hex.contains("#")) Color(hex.drop(1).toInt(16), 0.25f)
                else StemColourResolver.background
            } else StemColourResolver.background

        override fun onFirstAttach() {
            addChild(leftView)
            addChild(rightView)
            // Replays the last gradients so a view attached after they changed still shows them.
            LateralSwitcherView3.lastGradients?.let { onGradientsChanged(it) }
        }

        override fun onGradientsChanged(gradients: String?) {
            applyGradient(leftView, parseColorAt(gradients, 0))
            applyGradient(rightView, parseColorAt(gradients, 1))
        }

        override fun onChildrenUpdate() {
            // Each side view is a square twice the view's height, centred vertically on barHeight;
            // the right one is centred on the right edge.
            rightView.width = height * 2
            rightView.height = height * 2
            rightView.y = barHeight - (rightView.height / 2)
            rightView.x = width - rightView.height / 2
            leftView.width = height * 2
            leftView.height = height * 2
            leftView.x = leftView.x - leftView.height / 2
            leftView.y = barHeight - (leftView.height / 2)
        }
    }
}
