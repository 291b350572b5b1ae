/*
 * A zero-argument Kotlin function whose kind, fixed at construction, picks one of thirty
 * suppliers. They cover an empty list, text styles, a default footer, a run of ComponentRegistry
 * lazy values, a session query, a navigation manager, a new HttpLoader, a header style, a float
 * zero, and a login body format. Each invoke calls its supplier again, so whether results are
 * shared depends on that supplier. Kind 26 builds a new HttpLoader on every call.
 */
package com.calbeza.cardstack;

import com.calbeza.footermodule.FooterView;
import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.gen6.data.PullDataProcessor;
import com.calbeza.gen6.navigation.AppNavigationManager;
import com.calbeza.gen6.net.HttpLoader;
import com.calbeza.gen6.util.AnalyticsLogger;
import com.calbeza.headermodule.regulatoryheader.RegulatoryHeaderView;
import com.calbeza.lateralswitcher.LateralSwitcher2;
import com.calbeza.loginmodule.LoginTextStyles;

import kotlin.jvm.functions.Function0;

public final class ProviderFunction0 implements Function0 {
    /**
     * Kinds 0 to 28 each have their own case; every other value returns the login body text
     * format.
     */
    public final int kind;

    public ProviderFunction0(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // The companion is read without using it.
                WebCard.Companion companion = WebCard.Companion;
                // The result comes from CollectionsKt.emptyList() and does not depend on WebCard.
                return kotlin.collections.CollectionsKt.emptyList();
            }
            case 1:
                return TextStyles.resolveBoldStyle();
            case 2:
                return FooterView.createDefault();
            // Kinds 3 to 23 each map to a distinct no-argument ComponentRegistry accessor. The
            // mapping is purely positional, so renumbering a case changes which value a caller
            // receives.
            case 3:
                return ComponentRegistry.lazyDefaults();
            case 4:
                return ComponentRegistry.lazySettings();
            case 5:
                return ComponentRegistry.lazyFooterState();
            case 6:
                return ComponentRegistry.lazyStore();
            case 7:
                return ComponentRegistry.lazyCache();
            case 8:
                return ComponentRegistry.lazyModel();
            case 9:
                return ComponentRegistry.lazyConfig();
            case 10:
                return ComponentRegistry.lazyState();
            case 11:
                return ComponentRegistry.lazyContext();
            case 12:
                return ComponentRegistry.lazyFilters();
            case 13:
                return ComponentRegistry.lazyFormats();
            case 14:
                return ComponentRegistry.lazyLocale();
            case 15:
                return ComponentRegistry.lazyAtozState();
            case 16:
                return ComponentRegistry.lazyHandlers();
            case 17:
                return ComponentRegistry.lazyListeners();
            case 18:
                return ComponentRegistry.lazyPreferences();
            case 19:
                return ComponentRegistry.lazyOptions();
            case 20:
                return ComponentRegistry.lazyTimers();
            case 21:
                return ComponentRegistry.lazyRegions();
            case 22:
                return ComponentRegistry.lazyKeys();
            case 23:
                return ComponentRegistry.lazyValues();
            case 24:
                return PullDataProcessor.getSessionQuery();
            case 25:
                return AppNavigationManager.create();
            case 26: {
                AnalyticsLogger.Companion companion2 = AnalyticsLogger.Companion;
                // A separate loader is built on each invoke, so repeated calls never share an
                // instance.
                return new HttpLoader();
            }
            case 27:
                return RegulatoryHeaderView.getDefaultStyle();
            case 28: {
                LateralSwitcher2.Companion companion3 = LateralSwitcher2.Companion;
                // The literal is boxed, so callers receive a java.lang.Float equal to 0.0.
                return 0.0F;
            }
            // Catches every kind outside 0 to 28, including negatives.
            default:
                return LoginTextStyles.getBodyTextFormat();
        }
    }
}
