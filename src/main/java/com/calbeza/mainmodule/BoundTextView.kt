package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.util.ModuleId
import com.calbeza.gen6.util.ModuleTranslations

/**
 * [AttributedTextField] whose text is driven by [ModuleTranslations] and which notifies an
 * optional [listener] after each text update.
 */
internal class BoundTextView : AttributedTextField {
    constructor(context: Context) : super(context)
    constructor(context: Context, mode: Int) : super(context)

    /**
     * Optional callback notified after every text update made by [onValueChanged].
     */
    var listener: LifecycleListener? = null

    /**
     * The text is set before the listener fires, so the listener always sees the updated text.
     */
    override fun onValueChanged(newValue: String) {
        text = newValue
        listener?.onLifecycleEvent()
    }

    override fun subscribe(key: String, moduleName: ModuleId, transformBy: (String) -> String) {
        // Registers this view as the observer for the key, so translation updates arrive through
        // onValueChanged after transformBy is applied.
        ModuleTranslations.getOrCreate(moduleName).addObserver(key, this, transformBy)
    }

    // Binds the key without a transform.
    override fun unsubscribe(key: String, moduleName: ModuleId) {
        ModuleTranslations.getOrCreate(moduleName).addObserver(key, this)
    }
}
