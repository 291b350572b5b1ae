/*
 * Another id-only Kotlin Function0 that produces deferred defaults. These include formats and a
 * colour from static getters, a run of ComponentRegistry factories for ids 5 to 24, a fresh
 * LinkedHashMap, and boxed float constants. Nothing but the id is bound at construction, so equal
 * ids always take the same branch. Whether results are shared depends on the factory called,
 * except the map branch, which builds a new map on every invoke.
 */
package app.dispatch;

import com.calbeza.atozmenumodule.AtoZMenu;
import com.calbeza.cardstack.CardStack;
import com.calbeza.cardstack.WebCardPage;
import com.calbeza.cardstack.WebCardView;
import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.gen6.ui.BridgedWebView;
import com.calbeza.lateralswitcher.LateralSwitcherController;
import com.calbeza.membersmenumodule.MembersMenuOfferView3;
import com.calbeza.membersmenumodule.OfferTermsPopup;
import com.calbeza.racingswitcher.SwitcherPage2;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Each id selects one deferred value. The unused reads of static members make sure
// the owning class is initialized before the value is produced.
public final class IndexedThunk implements Function0 {
    /**
     * 0 to 28 are listed. Any other value returns 1.0F through the default.
     */
    public final int id;
    public IndexedThunk(int id) { this.id = id; }
    @Override public final Object invoke() {
        switch (this.id) {
            case 0: return LoginSessionView.defaultTitleFormat();
            // Returns the literal 35.0F boxed as Float. The AtoZMenu companion is read but not
            // used.
            case 1: {
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                return 35.0F;
            }
            // Returns 0.0F boxed; the companion value is unused.
            case 2: {
                CardStack.Companion companion = CardStack.Companion;
                return 0.0F;
            }
            case 3: return WebCardView.defaultBackgroundColor();
            // Produces no value. The only work is the static read, after which Unit.INSTANCE is
            // returned.
            case 4: {
                int flags = WebCardPage.stableFlags;
                return Unit.INSTANCE;
            }
            case 5: return ComponentRegistry.spain();
            case 6: return ComponentRegistry.createClassification();
            case 7: return ComponentRegistry.createCompetition();
            case 8: return ComponentRegistry.createFixture();
            case 9: return ComponentRegistry.createMarket();
            case 10: return ComponentRegistry.createMarketGroup();
            case 11: return ComponentRegistry.createParticipant();
            case 12: return ComponentRegistry.createSelection();
            case 13: return ComponentRegistry.createCoupon();
            case 14: return ComponentRegistry.createEvent();
            case 15: return ComponentRegistry.createTeam();
            case 16: return ComponentRegistry.createScore();
            case 17: return ComponentRegistry.createScoreboard();
            case 18: return ComponentRegistry.createPeriod();
            case 19: return ComponentRegistry.createTimer();
            case 20: return ComponentRegistry.createOdds();
            case 21: return ComponentRegistry.createHandicap();
            case 22: return ComponentRegistry.createOutcome();
            case 23: return ComponentRegistry.createResult();
            case 24: return ComponentRegistry.createRace();
            // Builds a new empty LinkedHashMap per invoke, which keeps insertion order for
            // whatever the caller adds.
            case 25: {
                int flags = BridgedWebView.stableFlags;
                return new LinkedHashMap<>();
            }
            // Returns 1.0F boxed, the same value the default branch gives.
            case 26: {
                int flags = LateralSwitcherController.stableFlags;
                return 1.0F;
            }
            case 27: return MembersMenuOfferView3.getDefaultBoldFormat();
            case 28: return OfferTermsPopup.createCenterStyle();
            // Handles 29 and every unlisted id with the same 1.0F as id 26.
            default: {
                SwitcherPage2.Companion companion = SwitcherPage2.Companion;
                return 1.0F;
            }
        }
    }
}
