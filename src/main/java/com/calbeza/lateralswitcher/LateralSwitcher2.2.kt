package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.activitylimitmodule.contentHost
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.StemListener
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.RoundedOutlineProvider
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ValidatedScrollView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.sharemodule.ShareCardView
import app.cardconfig.LifecycleListener
import menu.MenuCard
import menu.MenuDelegate
import paths.UrlPaths

open class LateralSwitcher2(context: Context) : MenuCard(context), CardActionListener, SwitcherDelegate, StemListener, StemObserver, LifecycleListener, Refreshable2 {

    private var breadcrumbBar = BreadcrumbBar(context)

    private var scrollView = ValidatedScrollView(context)

    private var scrollableContent = LayoutView(context)

    private var contentView = LayoutView(context)

    private var gradientBar = GradientBar(context)

    /** Background image for classification pages (null when no image is shown). */
    private var backgroundImage: BitmapImageView? = null

    /** Card view that hosts the background image behind the header. */
    private var headerRow: ComponentView? = null

    /** Coloured bar behind the header for classification pages. */
    private var gradientView: GradientBarView? = null

    private var animationGroup: AnimationGroup? = null

    private var activeItem2: ActiveItem? = null

    private var targetItem: ActiveItem? = null

    private var lastOffset: Float = 0f

    private var animating = false

    private val roundedOutline = RoundedOutlineProvider()

    /** Cached Y of the background image, reused while the menu is open or animating. */
    private var minScrollY: Float = 0f

    private var imageOffsetY: Float = 0f

    /** Key into the classification style map. */
    private var activePageType: String = ""

    private var classificationMode = false
    private var delegate: MenuDelegate? = null

    private fun applyScrollAction(value: Float) {
        scrollableContent.y = value
    }

    private fun onMenuItemSelected(stem: TopicStem, label: String, tap: Tap) {
        selectStem(stem, label)
        // With no active item, the id passed is empty.
        openStem(stem, activeItem2?.getItemId() ?: "")
        contentView.setVisible(false)
    }

    private fun setOutlineHeightClamped(value: Float) {
        // Never shrinks below the header height plus headerPadding. For example, header 50 and
        // padding 0 clamp a value of 30 to 50.
        roundedOutline.setHeight(maxOf(value, getCardHeaderHeight() + headerPadding))
        refreshOutline()
    }

    private fun onTargetItemSelected(stem: TopicStem, label: String, tap: Tap) {
        selectStem(stem, label)
        // With no target item, the id passed is empty.
        openStem(stem, targetItem?.getItemId() ?: "")
        contentView.setVisible(false)
    }

    private fun setContentOffsetY(value: Float) {
        scrollView.contentOffset.y = value
    }

    private fun setScrollViewHeightClamped(value: Float) {
        // Same lower bound as the outline: header height plus headerPadding.
        scrollView.setHeight(maxOf(value, getCardHeaderHeight() + headerPadding))
    }

    private fun scrollToActiveItem() {
        val item = activeItem2 ?: return
        scrollView.contentOffset.y = item.y - getScrollOffset()
        updateScrollPositions()
        scrollableContent.postLayout = null
    }

    private fun setOutlineHeight(value: Float) {
        roundedOutline.setHeight(value)
        refreshOutline()
    }

    private fun updateHeaderTextColor() {
        when {
            // An enhanced item takes precedence over classificationMode.
            activeItem2 is MenuItemEnhanced -> getHeader().setTextColor(SwitcherMode.Enhanced)
            classificationMode -> getHeader().setTextColor(SwitcherMode.InPlay)
            else -> getHeader().setTextColor(SwitcherMode.Default)
        }
    }

    private fun setCardHeightRaw(value: Float) {
        // Same lower bound as the outline: header height plus headerPadding.
        setHeight(maxOf(value, getCardHeaderHeight() + headerPadding))
    }

    /**
     * Old header views are removed before any early return, so items that are not
     * MenuItemEnhanced, or that have no style entry, end with no background instead of a stale
     * one.
     */
    private fun rebuildBackground() {
        headerRow?.removeFromParent()
        headerRow = null
        gradientView?.removeFromParent()
        gradientView = null
        if (activeItem2 !is MenuItemEnhanced) return
        val cfg = StemLookup.getStyles()?.get(activePageType) ?: return
        val bgColor = cfg.backgroundColor
        val bgImage = cfg.backgroundImagePath
        // Full-width coloured bar behind the header
        val gradient = GradientBarView(context)
        gradient.x = 0f
        gradient.y = 0f
        gradient.percentWidth = ScreenMetrics.fullPercent()
        gradient.setHeight(getCardHeaderHeight() + headerPadding)
        gradient.includeInLayout = false
        gradient.color = Color2(bgColor)
        gradient.alpha = 0f
        gradientView = gradient
        // With an image path, the header row goes at index 0 and the gradient at index 1 above it.
        // Without one, the gradient alone goes at index 0.
        if (bgImage != "") {
            updateHeaderTextColor()
            val img = BitmapImageView(context).also { backgroundImage = it }
            val cached = readImageCache(context, bgImage)
            if (cached != null) {
                img.setData(cached)
                startImageAnimation()
            } else {
                val url = UrlPaths.join(GlobalState.contentHost(), bgImage)
                HttpLoader().apply {
                    onSuccess { data -> onImageLoaded(img, bgImage, data) }
                    load(url, HttpLoader.RequestOptions())
                }
            }
            val cardBackgroundView = BettingBannerMenu(context)
            (activeItem2 as MenuItemEnhanced).fixtureInfo.delegate = cardBackgroundView
            cardBackgroundView.percentWidth = ScreenMetrics.fullPercent()
            cardBackgroundView.setHeight(getCardHeaderHeight() + headerPadding)
            cardBackgroundView.includeInLayout = false
            headerRow = cardBackgroundView
            addChildAt(cardBackgroundView, 0)
            cardBackgroundView.addChildAt(img, 0)
            img.y = 0f
            img.includeInLayout = false
            img.alpha = 0f
            // Centres the image only while the menu is closed and nothing animates, and caches
            // that Y. Otherwise the cached Y is reused so the image does not jump mid-transition.
            if (!getMenuOpen() && animationGroup == null) {
                ComponentView.getLayout().centerVertically(this, img)
                minScrollY = img.y
            } else {
                img.y = minScrollY
            }
            imageOffsetY = 0f
            ComponentView.getLayout().centerHorizontally(this, img)
            // Both views stay at alpha 0 while the menu is open or animating. Only the closed,
            // idle state shows them at once.
            if (!getMenuOpen() && animationGroup == null) {
                img.alpha = 1f
                gradient.alpha = 1f
            }
            addChildAt(gradient, 1)
        } else {
            if (!getMenuOpen() && animationGroup == null) gradient.alpha = 1f
            addChildAt(gradient, 0)
        }
    }

    private fun setOutlineTop(value: Float) {
        roundedOutline.setTop(value)
        refreshOutline()
    }

    /** Shows a downloaded background image and stores it in the image cache. */
    private fun onImageLoaded(image: BitmapImageView, path: String, data: ByteArray) {
        image.setData(data)
        startImageAnimation()
        writeImageCache(context, path, data)
    }

    private fun createShareCard(context: Context): ShareCardView {
        return ShareCardView(context)
    }

    private fun setHeaderAlpha(value: Float) {
        getHeader().alpha = value
    }

    private fun showBreadcrumbForTopic(topic: String) {
        val stem = GlobalState.getStemStore().find(topic)
        // Checking children first makes children[0] safe. The breadcrumb list must still be
        // non-empty for [0].
        if (stem != null && stem.children.size > 0) {
            val text = getBreadcrumbTexts(stem.children[0])[0]
            getHeader().setBreadCrumbText(text)
            getHeader().setStem(stem.children[0])
        }
    }

    private fun setMenuHeaderAlpha(value: Float) {
        getMenuHeader()?.alpha = value
    }

    private fun onViewportResized(it: ViewportMetrics) {
        scrollView.setHeight(it.height - 57f)
    }

    private fun startImageAnimation() {
        UiState.schedule(callback = { requestLayout() })
    }

    private fun setBreadcrumbBarAlpha(value: Float) {
        breadcrumbBar.alpha = value
    }

    /** Scales the background image to the viewport width (at least 375) and positions it. */
    private fun layoutBackgroundImage(it: ViewportMetrics) {
        val image = backgroundImage ?: return
        // Width never goes below 375. For example, a 750x500 image on a 320 viewport gives width
        // 375, scale 2 and height 250.
        val width = maxOf(it.width, 375f)
        // Skips scaling for zero natural sizes, which would divide by zero.
        if (image.naturalWidth > 0f && image.naturalHeight > 0f) {
            val scale = image.naturalWidth / width
            image.setDimensions(image.naturalHeight / scale, width)
        }
        if (!getMenuOpen() && animationGroup == null) {
            ComponentView.getLayout().centerVertically(this, image)
            minScrollY = image.y
        } else {
            image.y = minScrollY
        }
        ComponentView.getLayout().centerHorizontally(this, image)
    }

    private fun getTargetContentOffsetY(): Float {
        val item = activeItem2
        // Only scrolls when the content, less headerPadding, is at least as tall as the viewport,
        // and never past the bottom. For example, content 1000, viewport 600 and item.y 800 with
        // offset 100 give min(700, 400) = 400. Otherwise the result is 0.
        if (item != null && scrollableContent.getLayoutHeight() - headerPadding >= scrollView.getLayoutHeight()) {
            return minOf(item.y - getScrollOffset(), scrollableContent.getLayoutHeight() - scrollView.getLayoutHeight())
        }
        return 0f
    }

    private fun getTargetScrollableContentY(): Float {
        // Moves the content up by the item's Y, so the active item lines up at the scroll offset
        // less the top padding. With no active item, the result is 0.
        return activeItem2?.let { -it.y + getScrollOffset() - getLayoutPaddingTop() } ?: 0f
    }

    private fun onBreadcrumbLoaded(topic: String, response: String) {
        getDelegate()?.hideLoading()
        val stem = GlobalState.getStemStore().find(topic)
        // Checking children first makes children[0] safe. An enhanced item binds the stem itself,
        // and any other item passes it to the header.
        if (stem != null && stem.children.size > 0) {
            val text = getBreadcrumbTexts(stem.children[0])[0]
            getHeader().setBreadCrumbText(text)
            val enhanced = activeItem2 as? MenuItemEnhanced
            if (enhanced != null) {
                enhanced.bindStem(stem.children[0])
            } else {
                getHeader().setStem(stem.children[0])
            }
        }
    }

    private fun setHeaderRowAlpha(value: Float) {
        headerRow?.alpha = value
    }

    private fun setBackgroundImageAlpha(value: Float) {
        backgroundImage?.alpha = value
    }

    private fun loadStemForSelection(parts: Array<String>, menuItem: UnderlinedText, backStem: String) {
        // The finally block hides loading on every exit: a missing stem, the early return or an
        // exception. parts must hold at least three entries.
        try {
            val stem = GlobalState.getStemStore().find(parts[2]) ?: return
            setStem(stem)
            getMenu().showStem(stem)
            setupBreadcrumbs(stem, menuItem, parts)
        } finally {
            getDelegate()?.hideLoading()
        }
    }

    private fun onHeightChangedAction(it: ViewportMetrics) {
        val enhanced = activeItem2 as? MenuItemEnhanced
        if (enhanced != null && enhanced.hasBothTeamNames) {
            ComponentView.getLayout().centerHorizontally(this, breadcrumbBar)
        } else if (it.width >= 950f) {
            breadcrumbBar.x = it.width - 23f - breadcrumbBar.getLayoutWidth()
        } else {
            ComponentView.getLayout().alignRight(this, breadcrumbBar)
        }
    }

    /** Blends the header colours towards the classification or prematch colours. */
    private fun blendColors(value: Float) {
        // The target colours follow classificationMode, switching between the classification and
        // prematch pairs.
        topColor = Color2.blend(topColor, if (classificationMode) classificationTopColor else prematchTopColor, value)
        bottomColor = Color2.blend(bottomColor, if (classificationMode) classificationBottomColor else prematchBottomColor, value)
        gradientBar.topColor = Color2.blend(topColor, if (classificationMode) classificationTopColor else prematchTopColor, value)
        gradientBar.bottomColor = Color2.blend(bottomColor, if (classificationMode) classificationBottomColor else prematchBottomColor, value)
    }

    private fun setGradientAlpha(value: Float) {
        gradientView?.alpha = value
    }

    companion object {
        /**
         * Held in the companion object, so it is one value shared by every instance.
         */
        private var headerPadding = 0f
    }
}
