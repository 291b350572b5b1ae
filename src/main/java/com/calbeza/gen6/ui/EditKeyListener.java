/*
 * Key listener that passes every key event, with its EditText and owning TextFieldView, to
 * TextFieldView.handleKeyEvent.
 */
package com.calbeza.gen6.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class EditKeyListener implements View.OnKeyListener {
    public final TextFieldView owner;
    public final EditText editText;

    public EditKeyListener(TextFieldView textFieldView, EditText editText) {
        this.owner = textFieldView;
        this.editText = editText;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        EditText editText = this.editText;
        TextFieldView.handleKeyEvent(this.owner, editText, view, keyCode, keyEvent);
        // Returning false leaves the event unconsumed, so Android still delivers it to the view's
        // normal key handling.
        return false;
    }
}
