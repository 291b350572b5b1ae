/*
 * Hook through which InjectableRouteView's generated component injects a SportsCard.
 */
package com.calbeza.mainmodule;

public interface RouteInjector {
    void injectRoute(SportsCard sportsCard);
}
