/*
 * A switchable text item that adds underline colour, visibility flags, a forced scale factor and
 * attach, detach and redraw hooks. The nested defaults object supplies bodies that implementers
 * can delegate to. Each size, offset and margin default returns zero, several hooks do nothing,
 * and the rest forward to members inherited from SwitchableItem.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.StemObserver

interface UnderlinedText : SwitchableItem {
    var text: String?
    var lineColor: Color2
    var hideUnderLine: Boolean
    var setUnderLine: Boolean
    var enforcedScaleFactor: Float

    fun attachView()
    fun detachView()
    fun redraw()

    // Default bodies for the inherited members.
    object UnderlinedTextDefaults {
        // Drops the delegate reference by setting it to null.
        fun clearDelegate(item: UnderlinedText) { item.delegate = null }
        fun defaultBaseline(item: UnderlinedText): Float = 0.0f
        fun defaultPadding(item: UnderlinedText): Float = 0f
        fun defaultOffset(item: UnderlinedText): Float = 0f
        fun defaultHeight(item: UnderlinedText): Float = 0f
        fun defaultWidth(item: UnderlinedText): Float = 0f
        fun defaultMargin(item: UnderlinedText): Float = 0f
        fun onAttach(item: UnderlinedText) { item.dispose() }
        fun onDetach(item: UnderlinedText) {}
        fun onSizeChanged(item: UnderlinedText, width: Float, height: Float) {}
        fun redrawDefault(item: UnderlinedText) { item.recursiveDetachStem() }
        fun setDefaultScale(item: UnderlinedText, scale: Float) {}
        // Forwards the update unchanged to onStemUpdated.
        fun updateData(item: UnderlinedText, stem: TopicStem, updateData: AttributeBlock) { item.onStemUpdated(stem, updateData) }
        // Forwards the insertion unchanged to onStemInserted.
        fun updateInsertStem(item: UnderlinedText, stem: TopicStem, insertStem: TopicStem) { item.onStemInserted(stem, insertStem) }
        // Only assigns the stem property.
        fun updateStem(item: UnderlinedText, stem: TopicStem) { item.stem = stem }
    }
}
