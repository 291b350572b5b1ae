package app.cardconfig

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.TopicStem

/**
 * Hears a pushed setting (ConfigStore.addListener): its stem and the attributes that changed, once
 * when the listener is attached and then on every change. ConfigStore calls onConfigUpdated; by
 * default that calls the other names implementers give the same callback, so an override of any
 * of them is told.
 */
interface LifecycleListener {

    fun onConfigUpdated(stem: TopicStem, updateData: AttributeBlock) {
        onStemUpdated(stem, updateData); onDataUpdated(stem, updateData); onDataUpdate(stem, updateData)
        onStemDataUpdated(stem, updateData); onStemDataChanged(stem, updateData); onColorUpdate(stem, updateData)
    }

    fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {}

    fun onDataUpdated(stem: TopicStem, updateData: AttributeBlock) {}

    fun onDataUpdate(stem: TopicStem, updateData: AttributeBlock) {}

    fun onStemDataUpdated(stem: TopicStem, updateData: AttributeBlock) {}

    fun onStemDataChanged(stem: TopicStem, updateData: AttributeBlock) {}

    fun onColorUpdate(stem: TopicStem, updateData: AttributeBlock) {}
}
