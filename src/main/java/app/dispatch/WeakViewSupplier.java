/*
 * Collects eleven actions behind one Function0 keyed by selector, each applied to an untyped
 * target that is cast per case. Most cases forward to a static helper or return the target itself.
 * Selector 2 instead aligns a QuickExitPanel within its parent view and then calls setDarkMode on
 * AppearanceManager, passing an AnimationCallback bound to the same panel. That case returns Unit
 * whether or not it finds a parent.
 */
package app.dispatch;

import app.popup.PopUpWebViewHandler;
import app.ui.animation.AnimationCallback;
import com.calbeza.atozmenumodule.AtoZExpandableMenu;
import com.calbeza.gen6.ui.AppearanceManager;
import com.calbeza.gen6.ui.BridgedWebView;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ExpandableContainer;
import com.calbeza.gen6.ui.LayoutNode;
import com.calbeza.headermodule.regulatoryheader.HoldSuspendBar;
import com.calbeza.mainmodule.tabs.mybets.MyBetsTab2;
import com.calbeza.quickdepositmodule.QuickDepositView;
import com.calbeza.quickdepositmodule.QuickDepositView3;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import unnamed.QuickExitPanel;

import java.lang.ref.WeakReference;

/** Callback that runs the body chosen by {@code selector} against {@code target}. */
public final class WeakViewSupplier implements Function0 {
    /**
     * Values 0 to 9 are explicit. Any other value reads the deposit panel height from a
     * QuickDepositView.
     */
    public final int selector;
    public final Object target;

    public WeakViewSupplier(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0:
                return LoginView.layoutIcons((LoginView) target);
            case 1:
                // Returns the target unchanged, so invoke acts as a plain holder for it.
                return target;
            case 2:
                {
                    QuickExitPanel host = (QuickExitPanel) target;
                    // The local host keeps a strong reference, so get() returns the host itself.
                    // It is null only when the target was null.
                    WeakReference<QuickExitPanel> samples = new WeakReference<>(host);
                    ComponentView container = samples.get();
                    if (container == null) {
                        return Unit.INSTANCE;
                    }
                    // If there is no parent, or the parent is not a ComponentView, the action ends
                    // before any alignment or appearance change.
                    LayoutNode layoutParent = container.getSuperview();
                    ComponentView parentView = layoutParent instanceof ComponentView ? (ComponentView) layoutParent : null;
                    if (parentView == null) {
                        return Unit.INSTANCE;
                    }
                    // Alignment runs before the appearance change, passing the parent first and
                    // the panel second.
                    ComponentView.getAlignment().applyTo(parentView, host);
                    // Mask 3 leaves the first two arguments at their defaults.
                    AppearanceManager.Companion.setDarkMode(AppearanceManager.INSTANCE, null, null,
                            new AnimationCallback(host, 2), 3, null);
                    return Unit.INSTANCE;
                }
            case 3:
                return PopUpWebViewHandler.dispatchResizeEventFromHost((PopUpWebViewHandler) target);
            case 4:
                return AtoZExpandableMenu.getContainerYValue((AtoZExpandableMenu) target);
            case 5:
                return ExpandableContainer.getContainerYOf((ExpandableContainer) target);
            case 6:
                return BridgedWebView.getPendingReload((BridgedWebView) target);
            case 7:
                return HoldSuspendBar.alignRight((HoldSuspendBar) target);
            case 8:
                return MyBetsTab2.callHideWebView((MyBetsTab2) target);
            case 9:
                return QuickDepositView3.getDepositNotice((QuickDepositView3) target);
            default:
                return QuickDepositView.getDepositPanelHeight((QuickDepositView) target);
        }
    }
}
