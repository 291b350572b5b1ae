/*
 * Shows a full-screen startup overlay built from a tree of stems. On first attach it tracks screen
 * metrics and calls fetchStemData, which subscribes with a page URL tagged with country and
 * language. The reply's stem id selects the root stem. That root may hide the overlay, skip it if
 * already shown for this page, or render a vertical stack of an optional header and three nested
 * levels of factory-made views. Close, cancel and hide all end in hide, which unregisters,
 * notifies the weakly held delegate and fades out.
 */
package com.calbeza.startupmodule

import android.content.Context
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import app.theme.ThemePresets
import renronia.MessageFlag
import java.lang.ref.WeakReference
import java.util.Locale

class StartupView2(context: Context) : ComponentView(context), StemObserver, StartupCallbacks2 {
    /**
     * Held weakly so this view does not keep its owner alive; once cleared, every delegate call is
     * skipped by the safe calls.
     */
    var delegate: WeakReference<StartupCallbacks>? = null

    /**
     * Supplies the page URL and country code; getPage is read both to build the request and as the
     * show-once key.
     */
    private val locationService = GeolocationService.instance

    private val container = LayoutView(context)
    /**
     * Set only when the root stem's hideHeader value is not "1".
     */
    private var header: LogoFadeView? = null

    /**
     * Default fill until stem data supplies a backgroundColor.
     */
    private var background: Color2 = ThemePresets.PresetSteel3
    override var stem: TopicStem? = null
        set(value) {
            // Registration moves from the old stem to the new one only on a real change, so
            // setting the same stem twice does not register this view twice, and the old stem
            // stops calling back.
            if (value != field) {
                field?.removeDelegate(this)
                value?.addDelegate(this)
                field = value
            }
        }

    /**
     * Hides before asking the delegate to refresh, so onDismissed reaches the delegate ahead of
     * onRefresh.
     */
    override fun onCancelled() {
        hide()
        delegate?.get()?.onRefresh()
    }

    override fun onFirstAttach() {
        // On each metrics update, this view's height includes the top inset while the container's
        // does not, e.g. height 800 with inset 24 gives 824 and 800.
        UiState.registerObserver(this) { metrics ->
            setWidth(metrics.width)
            setHeight(metrics.height + metrics.insetTop)

            container.setWidth(metrics.width)
            container.setHeight(metrics.height)

            // Stops at the first subview that is not a ComponentView
            for (view in subviews) {
                val child = view as? ComponentView ?: return@registerObserver
                ComponentView.alignment.centerHorizontally(this@StartupView2, child)
            }
        }
        // Fetching starts after the observer is registered, so a later hide can unregister it.
        fetchStemData()
    }

    override fun onChildrenUpdate() {
        // Keeps the container the same size as this view after child changes.
        container.setWidth(width)
        container.setHeight(height)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Paints the whole rect with the current background, so a color parsed later shows only
        // after a repaint.
        graphics.fillRect(rect, background)
    }

    override fun onStemDetached() {}

    override fun onClose() = hide()


    override fun hide() {
        // Each call unregisters and sends onDismissed again, so reaching hide through several
        // paths produces several notifications.
        UiState.unregisterObserver(this)
        delegate?.get()?.onDismissed()
        // Fades alpha from 1 to 0 over 0.2, then runs a layout pass; the view is not removed here.
        createTween({ alpha = it }, { 1f }, { 0f }, 0.2f).onComplete {
            onLayoutPass()
        }
    }

    fun fetchStemData() {
        // Defaults to the full tag, e.g. en-US. Only exact locale matches below swap in a fixed
        // code: zh-TW equals TRADITIONAL_CHINESE and becomes zh-hk, while zh-SG matches neither
        // and keeps its own tag.
        var langCode = Locale.getDefault().toLanguageTag()

        val url = locationService.getPage()



        when {
            Locale.getDefault() == Locale.CHINESE || Locale.getDefault() == Locale.SIMPLIFIED_CHINESE -> langCode = "zh-cn"
            Locale.getDefault() == Locale.TRADITIONAL_CHINESE -> langCode = "zh-hk"
        }

        // The query carries country, language and a=1, e.g. page?gcc=US&lalc=en-US&a=1. The
        // reply's stem id is resolved through the registry, and the property setter moves delegate
        // registration.
        GlobalState.getMessageHandler().subscribe(
                "#WP#",
                MessageFlag.SUPPRESS_STANDARD_QS_PARAMS,
                "${url}?gcc=${locationService.getCountryCode()}&lalc=${langCode}" + "&a=1",
        ) { stemId ->
            stem = GlobalState.stemRegistry.findStem(stemId)
            val topic = stem
            // With no stem for that id, the overlay hides; a stem without children returns without
            // hiding or showing anything.
            if (topic == null) {
                hide()
                return@subscribe
            }
            if (topic.getChildren().isEmpty()) {
                return@subscribe
            }

            // Shown only once per page: skip when the stored page matches the current one
            if (topic.stemData.getString(ComponentRegistry.showOnce) == "1") {
                val preferencesClass = StartupPreferences::class
                val key = preferencesClass.simpleName
                // Preferences come from the in-memory cache, else from stored JSON, else a fresh
                // instance. A JSON parse failure also yields a fresh instance, and the result is
                // cached under the class name.
                val loaded: Serializable2 = if (key == null) {
                    preferencesClass.constructors.first().call()
                } else {
                    val cached = UserPreferences.additionalPrefs[key]
                    if (cached != null) {
                        cached as StartupPreferences
                    } else {
                        val json = UserPreferences.userPreferences?.getString(key, null)
                        val created: Serializable2 = if (json != null) {
                            try {
                                JsonUtil.fromStringWithType<Serializable2>(json, object : TypeToken<StartupPreferences>() {}.type)
                            } catch (e: Exception) {
                                StartupPreferences::class.constructors.first().call()
                            }
                        } else {
                            preferencesClass.constructors.first().call()
                        }
                        UserPreferences.additionalPrefs[key] = created
                        created
                    }
                }
                val preferences = loaded as StartupPreferences
                // A matching stored page means the overlay was already shown here, so it hides;
                // otherwise the current page is written into the cached object.
                if (preferences.storedValue == locationService.getPage()) {
                    hide()
                    return@subscribe
                }
                preferences.storedValue = locationService.getPage()
            }

            val nodeData = topic.stemData
            var colorInt = nodeData.getString(ComponentRegistry.backgroundColor)
            // Parses base-16, e.g. "FF8800" gives 0xFF8800; null or non-hex text falls back to
            // 0x137A5A.
            background = Color2(colorInt?.toIntOrNull(16) ?: 0x137A5A)

            layoutChildren()
            setVisible(true)

            // The container gets a vertical stack with a 10 bottom margin and is attached before
            // the header and groups are added to it.
            container.layout = verticalStack(bottomMargin = 10f)
            addChild(container)

            if (topic.stemData.getString(ComponentRegistry.hideHeader) != "1") {  // show header
                // The header takes this view's width at the time the stem data arrives.
                header = LogoFadeView(context).apply {
                    setWidth(this@StartupView2.width)
                    this@StartupView2.container.addChild(this)
                }
            }

            // Walks three levels below the root: groups, sections and rows. A missing or unknown
            // viewType yields no view, and continue then skips that node's whole subtree.
            for (group in topic.getChildren()) { //level2 stems
                val viewFactoryLevel2 = TextStyleFactory.textStyles
                val groupView = viewFactoryLevel2.create(group.stemData.getString(ComponentRegistry.viewType) ?: "", context) ?: continue
                (groupView as StemObserver).stem = group
                container.addChild(groupView)

                for (section in group.getChildren()) { //level3 stems
                    val viewFactoryLevel3 = TextStyleFactory.textStyles
                    val sectionView = viewFactoryLevel3.create(section.stemData.getString(ComponentRegistry.viewType) ?: "", context) ?: continue
                    (sectionView as? DelegateHolder)?.delegate = this
                    (sectionView as StemObserver).stem = section
                    groupView.addChild(sectionView)

                    for (row in section.getChildren()) { //level4 stems
                        val viewFactoryLevel4 = TextStyleFactory.textStyles
                        val rowView = viewFactoryLevel4.create(row.stemData.getString(ComponentRegistry.viewType) ?: "", context) ?: continue
                        (rowView as? DelegateHolder)?.delegate = this
                        (rowView as StemObserver).stem = row
                        sectionView.addChild(rowView)
                    }
                }
            }

            // Invalidates layout, refreshes children and repaints so the new background and
            // subviews appear.
            onInvalidated()
            requestChildUpdate()
            markGraphicsInvalidated()
        }
    }

}
