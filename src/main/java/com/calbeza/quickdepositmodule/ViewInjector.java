/*
 * Injection contract that InjectedViewBase expects its generated component to implement.
 */
package com.calbeza.quickdepositmodule;

public interface ViewInjector
{
    void inject(QuickDepositButton button);
}
