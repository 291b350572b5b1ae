/*
 * Injection contract that ProfileViewBase expects its generated component to implement.
 */
package com.calbeza.quickdepositmodule;

public interface ProfileViewInjector
{
    void inject(QuickDepositView2 view);
}
