/*
 * Callback a DialogueView invokes once its countdown reaches zero.
 */
package com.calbeza.mainmodule

interface DialogueDelegate {
    fun onDialogueClosed(dialogue: DialogueView)
}
