/*
 * Declares the hook through which InjectableAnchorView's generated component injects a
 * SiteSearchCard.
 */
package com.calbeza.mainmodule;

public interface CommandInjector {
    void injectCommand(SiteSearchCard siteSearchCard);
}
