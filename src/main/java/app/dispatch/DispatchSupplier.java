/*
 * Packs fifteen no-argument callbacks into one Kotlin Function0 type. The constructor stores a
 * target and an integer selector. invoke casts the target to the type the chosen branch expects.
 * It then either forwards the target to a static helper or, for selectors 0, 8 and 9, calls an
 * instance method on it directly. Results flow back as Object. Selector values above 13 or below 0
 * reach the default SearchTabItem branch.
 */
package app.dispatch;

import com.calbeza.cardstack.CardStack;
import com.calbeza.cardstack.CardStackPage;
import com.calbeza.gen6.ui.BridgedWebView;
import com.calbeza.gen6.ui.ExpandableContainer;
import com.calbeza.gen6.util.ModuleTranslations;
import com.calbeza.headermodule.HeaderButtonBase;
import com.calbeza.mainmodule.WebPageScreen;
import com.calbeza.openaccountmodule.ConfirmableField;
import com.calbeza.openaccountmodule.PasswordField;
import com.calbeza.quickdepositmodule.QuickDepositPanel;
import com.calbeza.racingnavbar.TopRacesNavBar;
import com.calbeza.tabbarmodule.SearchTabItem;

import app.cardstack.CardStackRefreshView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs one of several no-argument callbacks, chosen by {@link #selector}, against {@link #target}. */
public final class DispatchSupplier implements Function0 {

    public final int selector;

    public final Object target;

    public DispatchSupplier(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object originalHeight;
        Object objLayoutLater;
        Object objShowRefreshButtonAction;
        Object objResult;
        LoginView.Companion companion;
        int i;
        Object objAlignNibAction;
        Object objMarkerX;
        switch (this.selector) {
            case 0:
                companion = LoginView.Companion;
                // Case 0 reads a value from a LoginErrorView target and returns it as the
                // function's result, so this supplier reports state instead of triggering an
                // action.
                originalHeight = ((LoginErrorView) this.target).getOriginalHeight();
                return originalHeight;
            case 1:
                objLayoutLater = BiometricsView.layoutLater((BiometricsView) this.target);
                return objLayoutLater;
            case 2:
                objShowRefreshButtonAction = CardStackRefreshView.showRefreshButtonAction((CardStackRefreshView) this.target);
                return objShowRefreshButtonAction;
            case 3:
                // Case 3 casts the target to CardStackPage and passes it to a static CardStack
                // helper, so the stored target is the page, not the stack.
                objResult = CardStack.handlePage((CardStackPage) this.target);
                return objResult;
            case 4:
                objResult = com.calbeza.footermodule.FooterView.LanguageSelector.onOptionSelected((com.calbeza.footermodule.FooterView.LanguageSelector) this.target);
                return objResult;
            case 5:
                objResult = ExpandableContainer.onExpandToggled((ExpandableContainer) this.target);
                return objResult;
            case 6:
                objResult = BridgedWebView.onContentReady((BridgedWebView) this.target);
                return objResult;
            case 7:
                // Case 7 hands its ModuleTranslations target to the static resolve helper and
                // returns whatever that yields.
                objResult = ModuleTranslations.resolve((ModuleTranslations) this.target);
                return objResult;
            case 8:
                // Cases 8 and 9 call an instance method on the target, discard any result and
                // return Unit.
                i = HeaderButtonBase.stable;
                ((HeaderButtonBase) this.target).refreshState();
                return Unit.INSTANCE;
            case 9:
                i = WebPageScreen.START_INDEX;
                ((WebPageScreen) this.target).loadPage();
                return Unit.INSTANCE;
            case 10:
                objResult = ConfirmableField.validateFieldCallback((ConfirmableField) this.target);
                return objResult;
            case 11:
                objAlignNibAction = PasswordField.alignNibAction((PasswordField) this.target);
                return objAlignNibAction;
            case 12:
                objResult = QuickDepositPanel.checkEnabled((QuickDepositPanel) this.target);
                return objResult;
            case 13:
                objMarkerX = TopRacesNavBar.markerX((TopRacesNavBar) this.target);
                return objMarkerX;
            default:
                // The default branch catches every unmatched selector, so a wrong value fails with
                // ClassCastException at this cast rather than being rejected up front.
                objResult = SearchTabItem.onItemAction((SearchTabItem) this.target);
                return objResult;
        }
    }
}
