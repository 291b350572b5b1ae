/*
 * Carries only a case number and, as a Kotlin Function0, creates or looks up a value when invoked.
 * Ids 1 to 20 each call a ComponentRegistry factory. Later ids build new StemNode,
 * InvalidationQueue or LinkedHashMap objects, return text formats, or return boxed float
 * constants. No state is kept between calls, so each invoke of a node, queue or map branch yields
 * a new object.
 */
package app.dispatch;

import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.gen6.data.StemNode;
import com.calbeza.gen6.data.TopicStemRegistry;
import com.calbeza.gen6.data.TopicSubscriptionManager;
import com.calbeza.gen6.ui.BridgedWebView;
import com.calbeza.gen6.validation.InvalidationQueue;
import com.calbeza.lateralswitcher.LateralSwitcherCell;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.racingnavbar.TopRacesNavBar;
import com.calbeza.sitesearchmodule.SiteSearchTextField;
import com.calbeza.sportsbook.SportsbookView;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

// Each id selects one deferred value. The unused reads of static members make sure
// the owning class is initialized before the value is produced.
public final class ProviderThunk implements Function0 {
    /**
     * 0 to 28 are listed. Any other value, negatives included, gets the default map.
     */
    public final int id;
    public ProviderThunk(int id) { this.id = id; }
    @Override public final Object invoke() {
        switch (this.id) {
            case 0: return LoginSessionView.defaultBodyFormat();
            case 1: return ComponentRegistry.createRunner();
            case 2: return ComponentRegistry.createMeeting();
            case 3: return ComponentRegistry.createVenue();
            case 4: return ComponentRegistry.createLeague();
            case 5: return ComponentRegistry.createSeason();
            case 6: return ComponentRegistry.createRound();
            case 7: return ComponentRegistry.createMatch();
            case 8: return ComponentRegistry.createPlayer();
            case 9: return ComponentRegistry.createBanner();
            case 10: return ComponentRegistry.createPromotion();
            case 11: return ComponentRegistry.createOffer();
            case 12: return ComponentRegistry.createBet();
            case 13: return ComponentRegistry.createJalveDor();
            case 14: return ComponentRegistry.createStake();
            case 15: return ComponentRegistry.createReceipt();
            case 16: return ComponentRegistry.createAccount();
            case 17: return ComponentRegistry.createBalance();
            case 18: return ComponentRegistry.createMessage();
            case 19: return ComponentRegistry.createAlert();
            case 20: return ComponentRegistry.createNotification();
            // Builds a new StemNode each time; the TopicStemRegistry companion is only referenced.
            case 21: {
                TopicStemRegistry.Companion companion = TopicStemRegistry.Companion;
                return new StemNode();
            }
            // Each invoke returns a distinct empty LinkedHashMap, so two callers never share a map
            // through this provider.
            case 22: {
                TopicSubscriptionManager.Companion companion = TopicSubscriptionManager.Companion;
                return new LinkedHashMap<>();
            }
            // A fresh InvalidationQueue on every call.
            case 23: {
                int flags = BridgedWebView.stableFlags;
                return new InvalidationQueue();
            }
            case 24: {
                LateralSwitcherCell.Companion companion = LateralSwitcherCell.Companion;
                return 0.0F;
            }
            // The constant 0.95F is returned boxed, with no computation.
            case 25: {
                int flags = MainModule.stableFlags;
                return 0.95F;
            }
            // The format comes from a TopRacesNavBar static, evaluated on each invoke.
            case 26: return TopRacesNavBar.regularFormatOf();
            case 27: return SiteSearchTextField.createTextFormat();
            case 28: {
                int flags = SportsbookView.stableFlags;
                return 0.0F;
            }
            // Ids 29 and above, or any unlisted value, also get a new empty LinkedHashMap,
            // matching id 22.
            default: return new LinkedHashMap<>();
        }
    }
}
