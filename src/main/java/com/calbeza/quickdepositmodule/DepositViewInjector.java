/*
 * Injection contract that DepositViewBase expects its generated component to implement.
 */
package com.calbeza.quickdepositmodule;

public interface DepositViewInjector
{
    void inject(QuickDepositView view);
}
