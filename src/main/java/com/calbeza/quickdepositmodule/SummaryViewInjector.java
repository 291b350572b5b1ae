/*
 * Injection contract for setting the dependencies of a WithdrawLinkView.
 */
package com.calbeza.quickdepositmodule;

public interface SummaryViewInjector
{
    void inject(WithdrawLinkView view);
}
