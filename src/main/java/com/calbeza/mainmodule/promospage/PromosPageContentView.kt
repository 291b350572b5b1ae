/*
 * Builds a fixed layout of solid blocks: a gradient band across the top, a bar below it, a row of
 * five equal tiles, a large rounded block and a full-width bottom block. Every block except the
 * gradient is a divider view, so they all share one theme colour. In onFirstAttach each row's
 * position is derived from the bottom edge of the row above, and the blocks are then added as
 * children.
 */
package com.calbeza.mainmodule.promospage

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.atozmenumodule.RectApplier
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState

internal class PromosPageContentView(context: Context) : ComponentView(context) {

    private val gradientView = PromosPageGradientView(context)
    private val headerDivider = PromosPageDividerView(context)
    private val tileOne = PromosPageDividerView(context)
    private val tileTwo = PromosPageDividerView(context)
    private val tileThree = PromosPageDividerView(context)
    private val tileFour = PromosPageDividerView(context)
    private val tileFive = PromosPageDividerView(context)
    private val contentBlock =  PromosPageDividerView(context)
    private val footerBlock =  PromosPageDividerView(context)

    override fun onFirstAttach() {

        // The observer updates only this view's own size. The child frames below read width once,
        // at attach, so a later viewport change does not resize them.
        UiState.registerObserver { viewportMetrics ->
            width = viewportMetrics.width
            height = viewportMetrics.height
        }


        gradientView.width = width
        gradientView.height = 143f
        gradientView.x = 0f
        gradientView.y = 0f

        // A 10 inset on each side gives width - 20, which spans the view with equal margins.
        headerDivider.width = width - 20f
        headerDivider.height = 28f
        headerDivider.x = 10f
        headerDivider.y = 75f

        tileOne.width =  60f
        tileOne.height =  20f
        tileOne.x = 10f
        // The tiles start 20 below the bar's bottom edge, so 75 + 28 + 20 = 123.
        tileOne.y =   headerDivider.y + headerDivider.height +  20f

        tileTwo.width =  tileOne.width
        tileTwo.height =  tileOne.height
        // Each tile sits 10 to the right of the previous one: x = 10, 80, 150, 220, 290. The row
        // ends at 350 whatever the width is.
        tileTwo.x = tileOne.x + tileOne.width + 10f
        tileTwo.y = tileOne.y

        tileThree.width =  tileOne.width
        tileThree.height =  tileOne.height
        // The step uses tileOne.width because all five tiles share that width.
        tileThree.x = tileTwo.x + tileOne.width + 10f
        tileThree.y = tileOne.y

        tileFour.width =  tileOne.width
        tileFour.height =  tileOne.height
        tileFour.x = tileThree.x + tileOne.width + 10f
        tileFour.y = tileOne.y

        tileFive.width =  tileOne.width
        tileFive.height =  tileOne.height
        tileFive.x = tileFour.x + tileOne.width + 10f
        tileFive.y = tileOne.y

        contentBlock.width =  width - 20f
        contentBlock.height =  396f
        contentBlock.x = 10f
        // Continuing the example, 123 + 20 + 35 = 178.
        contentBlock.y =   tileOne.y + tileOne.height + 35
        // This replaces the divider's default corner radius of 3.
        contentBlock.radius = 10f

        footerBlock.width =  width
        footerBlock.height =  300f
        footerBlock.x = 0f
        // Continuing the example, 178 + 396 + 46 = 620.
        footerBlock.y =   contentBlock.y + contentBlock.height + 46


        addChild(gradientView)
        addChild(headerDivider)
        addChild(tileOne)
        addChild(tileTwo)
        addChild(tileThree)
        addChild(tileFour)
        addChild(tileFive)
        addChild(contentBlock)
        addChild(footerBlock)

    }
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        RectApplier.applyRect(ThemePresets, graphics, rect)

    }

}
