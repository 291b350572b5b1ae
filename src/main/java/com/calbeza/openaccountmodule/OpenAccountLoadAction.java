/*
 * Defers a form result to the account-opening view. It stores the view along with a data stem, a
 * list and a form, and invoke hands the last three to the view's handleFormResult.
 */
package com.calbeza.openaccountmodule;

import com.calbeza.gen6.data.TopicStem;
import com.calbeza.formlib.Form;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenAccountLoadAction implements Function0 {
    public final Form form;
    public final List items;
    public final OpenAccountView2 owner;
    public final TopicStem data;

    public OpenAccountLoadAction(OpenAccountView2 openAccountView2, TopicStem topicStem, List list, Form form) {
        this.owner = openAccountView2;
        this.data = topicStem;
        this.form = form;
        this.items = list;
    }

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        OpenAccountView2.Companion companion = OpenAccountView2.companion;
        // The list is held by reference, so any change made to it after construction is visible
        // here on every invoke.
        owner.handleFormResult(this.data, this.items, this.form);
        return Unit.INSTANCE;
    }
}
