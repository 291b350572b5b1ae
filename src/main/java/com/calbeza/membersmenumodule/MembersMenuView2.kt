/*
 * Fills a stem container with a header and a footer, stacked vertically, both fed from the root
 * stem's first child. The header takes that child's first child and the footer takes its last. On
 * first attach the view starts transparent and adds both children. It then fades in over 0.2
 * seconds, and only after the fade ends does it invalidate both children. The companion builds
 * three shared text styles lazily, on first access.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.QuartEasing
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.createTween

class MembersMenuView2(context: Context) : StemContainerView(context) {

    private val headerView: AccountGridItemFactory = AccountGridItemFactory(context).apply {
        layout = verticalStack()
        percentWidth = ScreenMetrics.fullWidth
    }

    private val footerView: MembersMenuItemFactory = MembersMenuItemFactory(context).apply {
        layout = verticalStack(topMargin = 10f)
        percentWidth = ScreenMetrics.fullWidth
    }

    override fun onFirstAttach() {
        alpha = 0f

        layout = verticalStack(topMargin = 20f, bottomMargin = 10f)

        // If stem is still null at first attach, neither child is added and the view stays at
        // alpha 0.
        this.stem?.let { rootStem ->
            headerView.stem = rootStem.getChildren().firstOrNull()?.getChildren()?.firstOrNull()
            addChild(headerView)

            footerView.stem = rootStem.getChildren().firstOrNull()?.getChildren()?.lastOrNull()
            addChild(footerView)

            // Fade in from transparent, then refresh the child views
            createTween(
                { alpha = it },
                { 0f },
                { 1f },
                0.2f,
                QuartEasing.easeInOutFunction
            ).onComplete(::resetChildViews)

        }
    }

    private fun resetChildViews() {
        this.headerView.onInvalidated()
        this.footerView.onInvalidated()
    }

    companion object {
        private val labelStyle: Lazy<TextStyle> = lazy {
            TextStyle(FontCache.DefaultBold(10f), ThemePresets.PresetDusk0, Gravity.center)
        }
        private val headerStyle: Lazy<TextStyle> = lazy {
            TextStyle(FontCache.DefaultBold(14f), ThemePresets.PresetPewter0, Gravity.left)
        }
        private val titleStyle: Lazy<TextStyle> = lazy {
            TextStyle(FontCache.DefaultBold(11f), ThemePresets.PresetZinc0, Gravity.center)
        }

        fun getLabel(): TextStyle = labelStyle.value
        fun getHeader(): TextStyle = headerStyle.value
        fun getTitle(): TextStyle = titleStyle.value
    }

    /**
     * It must be assigned before first attach, because onFirstAttach reads it only once.
     */
    override var stem: TopicStem? = null
}
