/*
 * Draws by calling the skin lambda. Setting skin invalidates graphics only once until the next
 * draw clears skinChanged.
 */
package com.calbeza.gen6.ui

import android.content.Context

internal open class SkinnedView(context: Context) : ComponentView(context) {
	var skinChanged = false
	var skin : ((ScaledRect, ShapeCanvas) -> Unit)? = null
		set(value) {
			field = value
			if (!skinChanged) {
				skinChanged = true
				markGraphicsInvalidated()
			}
		}

	final override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
		skinChanged = false
		skin?.invoke(rect, graphics)
	}
}
