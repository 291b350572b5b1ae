/*
 * Builds a competition list from TopicStems. Under a classification node it resets the delegate's
 * items and walks each competition beneath it; otherwise it shows the stem directly. For each
 * competition, addCompetitionItems adds either a renderer-built BaseSwitcherItem or a plain stem
 * view per enabled child, with the competition header placed just before its first child.
 * DividerRow draws a thin horizontal line row.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import kotlin.reflect.full.primaryConstructor

class CompetitionSwitcherList(context: Context) : CompetitionMenuView(context) {

    /**
     * This is reset per competition, so a header is added only once a child is added, and a
     * competition with no added children gets no header.
     */
    private var headerAdded = false

    companion object {
        private const val maxChildren = 12
    }

    // ── Overrides ──────────────────────────────────────────────────

    override fun isNotClassificationType(stem: TopicStem?): Boolean {
        // A null stem or one without a parent returns false; otherwise the result is true only
        // when the parent's hashKey differs from classificationKey.
        val parent = stem?.parent ?: return false
        return parent.hashKey != ComponentRegistry.classificationKey
    }

    override fun populateClassification(classStem: TopicStem) {
        if (isNotClassificationType(stem)) {
            stem?.let { addStemView(it) }
        } else {
            delegate?.onItemsReset()
            getClassificationCompetitions(classStem).forEach { classChild -> addCompetitionItems(classChild) }
        }
    }

    override fun addCompetitionItems(competition: TopicStem) {
        headerAdded = false
        getCompetitions(competition).forEach { comp ->
            if (count < maxChildren) {
                count++
                titles.add(comp.stemData.getString(ComponentRegistry.titleKey) ?: "")
                val ct = competition.stemData.getString(ComponentRegistry.competitionTypeKey) ?: ""
                val st = competition.stemData.getString(ComponentRegistry.subTypeKey) ?: ""
                // The renderer path needs a subtype starting with OV and a registered primary
                // renderer for the competition type, and both values are read from the parent
                // competition, not the child.
                if (st.startsWith("OV") && RendererRegistry.primaryRenderers[ct] != null) {
                    val componentType = RendererRegistry.primaryRenderers[ct]
                    val item = componentType?.let {
                        it.primaryConstructor?.call(context)
                    } as BaseSwitcherItem? ?: return
                    if (!headerAdded) {
                        addCompetition(competition)
                        headerAdded = true
                    }
                    item.stem = comp
                    item.delegate = this
                    addChild(item)
                    if (item.id != activeId) {
                        item.animateSelection(true)
                    }
                } else {
                    if (!headerAdded) {
                        addCompetition(competition)
                        headerAdded = true
                    }
                    addStemView(comp)
                }
            } else {
                // Once the cap is reached, return leaves both the forEach and the method.
                return
            }
        }
    }

    override fun getCompetitions(competition: TopicStem): ArrayList<TopicStem> {
        return ArrayList(
            competition.getChildren()
                .filter { it.stemData.getString(ComponentRegistry.enabledKey) == "1" }
                .take(maxChildren)
        )
    }

    override fun filterChildStems(stem: TopicStem): List<TopicStem> {
        return if (isNotClassificationType(stem)) {
            super.filterChildStems(stem)
        } else {
            collectCompetitions(stem)
        }
    }

    // ── dividerrow ─────────────────────────────────────────────────

    class DividerRow(context: Context) : LayoutView(context) {

        var bounds = ScaledRect()

        // ── Overrides ──────────────────────────────────────────────

        override fun onFirstAttach() {
            markTransparent()
            percentWidth = ScreenMetrics.fullPercentWidth
            // A 20-unit row with a 1-unit line at y 15 leaves 15 units above the line and 4 below.
            height = 20f
        }

        override fun updateFrame() {
            super.updateFrame()
            // The bounds are recomputed on every frame update, so the line follows width changes.
            bounds.setScaledBounds(0f, 15f, width, 1f)
        }

        override fun onDrawGraphics(dirtyRect: ScaledRect, shapeCanvas: ShapeCanvas) {
            shapeCanvas.fillRect(bounds, dividerStyle)
        }

        // ── Companion object ───────────────────────────────────────

        companion object {
            private val dividerStyle = Color2(0xFFFFFF, .3f)
        }
    }
}
