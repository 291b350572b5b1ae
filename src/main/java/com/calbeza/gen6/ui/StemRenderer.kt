/*
 * Builds one child view per child of a TopicStem, creating each from childType's primary
 * constructor with the context. On first attach it creates views for the stem's existing children,
 * and onStemInserted adds a view when the stem reports an insertion. Each new view gets its stem
 * and goes through decorate before it is added. Indexed insertions are shifted by baseIndex.
 */
package com.calbeza.gen6.ui

import android.content.Context
import android.view.ViewGroup
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.validation.NestLeveler
import logging.LogLevel
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

open class StemRenderer<childT>(context: Context): LayoutView(context), StemObserver where childT: ComponentView, childT: StemObserver {
    override var stem: TopicStem? = null
        set(value) {
            // Equal values are skipped so that the same stem is not registered twice. The old stem
            // drops this delegate before the new stem adds it.
            if (field == value) return
            field?.removeDelegate(this)
            value?.addDelegate(this)
            field = value
        }

    public var decorate: ((childT: childT) -> Unit)? = null

    fun decorate(item: childT){
        if(decorate != null) {
            decorate!!.invoke(item);
        }
    }

    public open var childType: KClass<childT>? = null
    public var baseIndex: Int = 0



    public final override fun onStemInserted(stem: TopicStem, insertStem: TopicStem) {
        this.childType?.let { childType ->
            childType.primaryConstructor?.call(this.context)?.apply {
                this.stem = insertStem
                decorate(this);
                // The stem may carry the position at which its view is inserted
                insertStem.stemData[ComponentRegistry.topicStemKey]?.toIntOrNull()?.let { index ->
                    this@StemRenderer.insertChild(this, index)
                } ?: this@StemRenderer.addChild(this)
            } ?: GlobalState.logger.log("StemRenderer failed to call primaryConstructor", LogLevel.ERROR)
        }
    }

    public final fun onBootstrapComplete(){
    }

    public final override fun onFirstAttach(){
        stem?.let {
            childType?.let { childType ->
                for(child in it.getChildren()){
                    childType.primaryConstructor?.call(this.context)?.apply {
                        this.stem = child
                        decorate(this);
                        this@StemRenderer.addChild(this)
                    } ?: run {
                        GlobalState.logger.log("StemRenderer failed to call primaryConstructor", LogLevel.ERROR)
                        return
                    }
                }
            }
        }
    }


    public final override fun <T> insertChild(child: T, index: Int) where T: ViewGroup, T: NestLeveler, T: LayoutNode, T : SubviewHost {
        // Indexes are relative to this renderer's stem views: with baseIndex 2, index 0 lands at
        // layout position 2.
        super.insertChild(child, index + baseIndex)
    }

}
