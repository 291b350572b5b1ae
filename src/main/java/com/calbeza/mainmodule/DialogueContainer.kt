package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.UiState

/**
 * Layer over the main screen that holds the breach dialogues (BreachDialogueManager sets its
 * height). It spans the viewport's width so a dialogue can be centred and dragged across it;
 * touches outside the dialogues fall through to the screen below.
 */
class DialogueContainer(context: Context) : ComponentView(context) {
    override fun onFirstAttach() {
        markTransparent()
        UiState.registerObserver(this) { width = it.width }
    }
}
