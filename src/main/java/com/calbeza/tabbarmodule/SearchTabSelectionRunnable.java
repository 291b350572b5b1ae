/*
 * Runnable that makes a TabBarModule select a given SearchTabItem.
 */
package com.calbeza.tabbarmodule;

public final class SearchTabSelectionRunnable implements Runnable {
    public final /* synthetic */ SearchTabItem searchTab;
    public final /* synthetic */ TabBarModule tabBar;

    public SearchTabSelectionRunnable(TabBarModule tabBarModule, SearchTabItem searchTabItem) {
        this.tabBar = tabBarModule;
        this.searchTab = searchTabItem;
    }

    @Override
    public final void run() {
        TabBarModule tabBarModule = this.tabBar;
        // The current selection is reset first, so selecting the search tab starts from a cleared
        // state.
        tabBarModule.onSelectionReset();
        tabBarModule.onItemSelected(this.searchTab);
    }
}
