/*
 * Builds grid children for account topics: each child topic's corner-mark string picks a view
 * class from a fixed map. That class is created through its primary constructor with the context
 * and given the topic, and unmapped styles are logged and yield no child.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.data.TopicStem
import logging.LogLevel
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

internal class AccountGridItemFactory(context: Context) : StemContainerView(context) {
    private val itemFactories: Map<String, KClass<out MembersMenuImageItem>> = mapOf(
        "1" to MembersMenuImageItem::class,
        "2" to MembersMenuBadgeView::class,
    )

    override fun createChildInstance(stem: TopicStem): ComponentView? {
        val itemStyle = stem.stemData.getString(ComponentRegistry.instances.cornerMark)
        val factory = itemFactories[itemStyle]
        // A null or unmapped style leaves the factory null, so the safe calls end in null. A
        // mapped class needs a primary constructor taking just a Context.
        val item = factory?.primaryConstructor?.call(context)

        return item?.apply {
            this.stem = stem
        } ?: run {
            GlobalState.logger.log(message = "Account grid item not found", level = LogLevel.ERROR, metaData = mapOf("Style" to (stem.stemData.getString(ComponentRegistry.instances.cornerMark) ?: "")))
            null
        }
    }
}
