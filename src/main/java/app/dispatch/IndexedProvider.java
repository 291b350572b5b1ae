/*
 * Supplies default values and newly built objects through a Kotlin Function0 that carries only a
 * case number and no receiver. invoke picks one static factory or constant per number. Ids 4 to 24
 * each call a different ComponentRegistry factory. The float constants are returned boxed as Float
 * because invoke returns Object.
 */
package app.dispatch;

import com.calbeza.cardstack.CardStackSection;
import com.calbeza.chromecastblockermodule.CastPresentationManager;
import com.calbeza.footermodule.FooterView;
import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.gen6.ui.UiState;
import com.calbeza.lateralswitcher.LateralSwitcher2;
import com.calbeza.loginmodule.LoginTextStyles;
import com.calbeza.loginmodule.PasscodeEntryView;

import kotlin.jvm.functions.Function0;

// Each id selects one deferred value. The unused read of a static member makes sure
// the owning class is initialized before the value is produced.
public final class IndexedProvider implements Function0 {
    /**
     * The only state. 0 to 28 are listed, and 29 or any other int returns the default constant.
     */
    public final int id;
    public IndexedProvider(int id) { this.id = id; }
    @Override public final Object invoke() {
        switch (this.id) {
            case 0: return LoginSessionView.defaultLinkFormat();
            case 1: return CardStackSection.defaultHeaderFormat();
            // Whether a new manager or a shared one comes back depends on
            // CastPresentationManager.create, which this provider calls on every invoke.
            case 2: return CastPresentationManager.create();
            case 3: return FooterView.createBoldFormat();
            case 4: return ComponentRegistry.createSubscription();
            case 5: return ComponentRegistry.createTopic();
            case 6: return ComponentRegistry.createStem();
            case 7: return ComponentRegistry.createNode();
            case 8: return ComponentRegistry.createAttribute();
            case 9: return ComponentRegistry.createColumn();
            case 10: return ComponentRegistry.createRow();
            case 11: return ComponentRegistry.createCell();
            case 12: return ComponentRegistry.createTab();
            case 13: return ComponentRegistry.createPage();
            case 14: return ComponentRegistry.createSection();
            case 15: return ComponentRegistry.createGroup();
            case 16: return ComponentRegistry.createLabel();
            case 17: return ComponentRegistry.createLink();
            case 18: return ComponentRegistry.createImage();
            case 19: return ComponentRegistry.createMedia();
            case 20: return ComponentRegistry.createStream();
            case 21: return ComponentRegistry.createStatistic();
            case 22: return ComponentRegistry.createCommentary();
            case 23: return ComponentRegistry.createIncident();
            case 24: return ComponentRegistry.createLineup();
            case 25: return UiState.UiStateApi.defaultLevels();
            // The primitive literal autoboxes to a Float.
            case 26: return 0.0F;
            case 27: return LateralSwitcher2.getHeaderOffset();
            case 28: return LoginTextStyles.getWrappedTextFormat();
            // Reached for 29 and any unlisted id. After the companion read it returns -6.0F boxed
            // as Float.
            default: {
                PasscodeEntryView.Companion companion = PasscodeEntryView.Companion;
                return -6.0F;
            }
        }
    }
}
