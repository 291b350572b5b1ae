/*
 * Builds the members menu panel. On first attach it reads its stem's children, picks a view class
 * for each from a view-type attribute, creates it by reflection and stacks the views vertically.
 * Item rows show subscribed text and an icon, and a tap closes the menu before navigating. In hint
 * rows, the info icon's image name also records whether a popup hint is showing. The panel
 * registers as a delegate of whichever stem it is given.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LineBreakMode
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Priority
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

internal class MembersMenuPanel(context: Context) : MembersMenuStemContainer.MembersMenuStemChildView(context) {

    /**
     * Reassigning moves the delegate registration: the old stem drops this panel before the new
     * one adds it.
     */
    override var stem: TopicStem? = null
        set(value) {
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    // Child view types keyed by the child stem's view type attribute
    private val viewFactories: Map<String, KClass<out StemView>> = mapOf(
        "2" to MembersMenuItemView::class,
        "3" to MembersMenuItemView3::class,
        "4" to MembersMenuHintView::class,
    )

    override fun onFirstAttach() {
        // Nothing is built until a stem is set, and the stack's margins and gaps come from the
        // stem's parsed insets.
        val s = stem ?: return
        percentWidth = ScreenMetrics.fullWidth
        val insets = s.parseInsets()
        layout = verticalStack(insets.topMargin, insets.bottomMargin, insets.verticalMargin, insets.horizontalGap)
        for (child in s.getChildren()) {
            // A child is skipped if it has no view-type attribute, has a value not in
            // viewFactories, or its class has no primary constructor.
            val viewClass = viewFactories[child.stemData[ComponentRegistry.ATTR_VIEW_FACTORY] ?: ""] ?: continue
            val ctor = viewClass.primaryConstructor ?: continue
            val view = ctor.call(context) ?: continue
            view.stem = child
            // A bound index inserts the child at that position. If the index does not parse as an
            // integer, e.g. "x", it falls back to 0 and the child goes first. Children without an
            // index are appended in stem order.
            val index = view.stem?.stemData?.get(ComponentRegistry.BIND_INDEX)
            if (index != null)
                insertChild(view, index.toIntOrNull() ?: 0)
            else
                addChild(view)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetRose0)
    }

    /**
     * One menu row: an icon row above a 25-high, single-line, centered label.
     */
    internal class MembersMenuItemView(context: Context) : StemView(context) {

        override var stem: TopicStem? = null

        private val label: AttributedTextField = AttributedTextField(context)
        val image: BitmapImageView = BitmapImageView(context)
        private val iconRow: ComponentView = ComponentView(context)

        override var tapHandler: ((Tap) -> Unit)? = { onItemTapped(it) }

        private companion object {
            /**
             * Each format is built once on first use and shared by every item view; the two differ
             * only in color.
             */
            val defaultFormat by lazy {
                val font = FontCache.Default(10f)
                val color = ThemePresets.PresetSlate4
                TextStyle(font, color, Gravity.center, LineBreakMode.byTruncatingTail, 1.4f)
            }

            val highlightFormat by lazy {
                val font = FontCache.Default(10f)
                val color = ThemePresets.PresetZinc0
                TextStyle(font, color, Gravity.center, LineBreakMode.byTruncatingTail, 1.4f)
            }
        }

        // Forwards the tap, dismisses the menu, then opens the item's link after a short delay
        private fun onItemTapped(t: Tap) {

            // The base handler runs first, then the menu is closed, and navigation is scheduled
            // 0.3 later.
            super.tapHandler?.invoke(t)
            membersMenuHost?.closeMenu()

            after(0.3f) {
                openStemUrl()
            }

        }

        // Builds the target URL from the stem's link attributes
        private fun openStemUrl() {
            // Nothing opens without a stem or a links value. Every case-sensitive "www" in the
            // base URL is replaced by the links value, then the BIND_URL value, if any, is
            // appended. For example, links "m" and BIND_URL "/a" give the base with "m" in place
            // of "www", followed by "/a".
            val s = stem ?: return
            val url = s.stemData[ComponentRegistry.BIND_LINKS_URL] ?: return
            val baseUrl: String = GlobalState.getBaseUrl().replace("www", url, false)
            val remainder: String = s.stemData[ComponentRegistry.BIND_URL] ?: ""
            val finalUrl = baseUrl + remainder
            if (finalUrl.isNotEmpty())
                AppNavigationManager.instance.navigateTo(finalUrl)
        }

        override fun onFirstAttach() {
            val s = stem ?: return
            // A row without a text key gets no size and no children.
            val id = s.stemData[ComponentRegistry.BIND_TEXT] ?: return
            percentWidth = ScreenMetrics.fullWidth

            height = 25f
            label.subscribe(id, ModuleId.MembersMenuModule) { it }

            label.height = 25f

            iconRow.percentWidth = ScreenMetrics.fullWidth

            addChild(iconRow)
            iconRow.addChild(image)
            addChild(label)

            // image.name is left untouched when the stem names no image.
            val imageName = stem?.stemData?.get(ComponentRegistry.BIND_IMAGE)
            if (imageName != null) {
                image.name = "membersmodule/$imageName.png"
            }
        }

        override fun onChildrenUpdate() {
            // Constrain label to layout width
            label.width = width
        }

        override fun onLayoutChildren() {
            // Items that carry a URL use the highlighted text format
            val s = stem
            // Only the presence of BIND_URL matters here, not its value.
            val isHighlight = s?.stemData?.get(ComponentRegistry.BIND_URL) != null
            label.textFormat = 
                if (isHighlight) highlightFormat
                else defaultFormat
            
        }
    }

    /**
     * Hint row: a centered label with a 15×15 info icon to its right, and tapping the icon toggles
     * a popup hint.
     */
    internal class MembersMenuHintView(context: Context) : StemView(context) {

        override var stem: TopicStem? = null

        private val label: StemLabel = StemLabel(context)
        val hint: MembersMenuItem5 = MembersMenuItem5(context)
        val image: BitmapImageView = BitmapImageView(context)

        private companion object {
            val hintFormat by lazy {
                val font = FontCache.Default(11f)
                val color = ThemePresets.PresetDeepNavy0
                TextStyle(font, color, Gravity.center, LineBreakMode.byTruncatingTail, 1.7f)
            }
        }

        /**
         * Swaps the icon between its plain and selected images without touching the popup. The
         * resize after each swap keeps the icon at 15×15.
         */
        private fun onToggleInfo(view: MembersMenuHintView) {
            val icon = view.image
            if (icon.name == "membersmenumodule/InfoIconSelected.png") {
                icon.name = "membersmenumodule/InfoIcon.png"
                icon.resize(15.0f, 15.0f)
                return
            }
            icon.name = "membersmenumodule/InfoIconSelected.png"
            icon.resize(15.0f, 15.0f)
        }

        /**
         * A selected icon means the hint is showing, so this tap removes it. Otherwise the hint's
         * y is set to 33 and it is added at urgent priority to the module's popup container. Both
         * calls pass the same 0.2 argument.
         */
        private fun onHintTapped(view: MembersMenuHintView, tap: Tap) {
            val icon = view.image
            if (icon.name == "membersmenumodule/InfoIconSelected.png") {
                icon.name = "membersmenumodule/InfoIcon.png"
                icon.resize(15.0f, 15.0f)
                PopupManager.removePopup(view.hint, 0.2f)
                return
            }
            view.hint.y = 33.0f
            icon.name = "membersmenumodule/InfoIconSelected.png"
            icon.resize(15.0f, 15.0f)
            PopupManager.addPopup(
                view.hint,
                0.2f,
                Priority.URGENT,
                MembersMenuModule.popupContainer(),
            )
        }

        override fun onFirstAttach() {
            // The hint reads the same stem as this row.
            hint.stem = stem
            hint.visible = true
            height = 50.0f
            val self = this
            // The row's width follows the width reported by UiState.
            UiState.registerObserver(this) { width = it.width }
            label.moduleName = ModuleId.MembersMenuModule
            label.stemAttributeName = ComponentRegistry.BIND_TEXT
            label.stem = stem
            label.textFormat = hintFormat
            // The label sizes itself to its text, so centering and the icon's x track the text
            // length.
            label.autosizeToTextWidth = true
            label.height = 25.0f
            addChild(label)

            image.name = "membersmenumodule/InfoIcon.png"
            image.height = 15.0f
            image.width = 15.0f
            image.resize(15.0f, 15.0f)
            addChild(image)

            // The hint is never added as a child here; it appears only through PopupManager.
            hint.includeInLayout = false
            hint.toggleImageCallback = { onToggleInfo(self) }
            image.tapHandler = { t -> onHintTapped(self, t) }
        }

        override fun onChildrenUpdate() {
            label.y = 5.0f
            ComponentView.alignment.centerHorizontally(this, label)

            // The 15-high icon is centered on the 25-high label, both offset by 5 (12.5 - 7.5 + 5
            // = 10). It sits 15 past the label's right edge, and the hint receives that x.
            image.y = label.height / 2 - image.height / 2 + 5
            image.x = label.width + label.x + 15
            hint.imageX = image.x
        }
    }
}
