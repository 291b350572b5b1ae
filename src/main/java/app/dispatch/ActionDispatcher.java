/*
 * Packages twenty no-argument actions into one Function0 type. Each instance pairs a target object
 * with an integer selector. invoke switches on the selector, casts the target to the type that
 * case expects, and then either forwards it to a static helper or acts on it directly. Most cases
 * return whatever the helper returns, and cases that only cause side effects return Unit.INSTANCE.
 * The selector and target must be chosen together: a target of the wrong runtime type fails with
 * ClassCastException when invoke runs, not when the instance is built.
 */
package app.dispatch;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import androidx.work.impl.WorkDatabase;

import app.cardstack.CardStackRefreshView;
import app.jobs.JobCleanup;
import app.jobs.JobSchedulerAccess;
import app.work.SchedulerRunner;
import app.work.WorkController;
import com.calbeza.atozmenumodule.AtoZExpandableMenu;
import com.calbeza.cardstack.RacingCardStackPage;
import com.calbeza.cardstack.WebCardView;
import com.calbeza.footermodule.FooterView;
import com.calbeza.gen6.ui.BridgedWebView;
import com.calbeza.headermodule.HeaderButtonBase;
import com.calbeza.headermodule.HeaderModule;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.lateralswitcher.VersusLabelView;
import com.calbeza.mainmodule.InPlayCard;
import com.calbeza.mainmodule.promospage.PromosPageHelper;
import com.calbeza.membersmenumodule.OffersTabBarItem;
import com.calbeza.openaccountmodule.PasswordField;
import com.calbeza.quickdepositmodule.QuickDepositView;
import com.calbeza.quickdepositmodule.QuickDepositView3;
import com.calbeza.sportsbook.App;
import com.calbeza.sportsbook.MainActivity;
import com.calbeza.sportsbook.SportsbookView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Callback that runs the body chosen by {@code selector} against {@code target}. */
public final class ActionDispatcher implements Function0 {
    /**
     * Picks the case in invoke. Values 0 to 19 each have their own case, and any other value,
     * negatives included, falls to the default.
     */
    public final int selector;
    /**
     * Receiver handed to the chosen case. Its runtime type must match the cast in that case, and
     * it is never reassigned.
     */
    public final Object target;

    /**
     * Arguments come target first and selector second, the reverse of the field order.
     */
    public ActionDispatcher(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0:
                return HighlightTextView.onDialTap((HighlightTextView) target);
            case 1:
                return CardStackRefreshView.createBottomBarAnimationCallback((CardStackRefreshView) target);
            case 2:
                return AtoZExpandableMenu.readContainerYValue((AtoZExpandableMenu) target);
            case 3:
                return WebCardView.showWebViewWrapper((WebCardView) target);
            case 4:
                return RacingCardStackPage.showWebViewAfterLoad((RacingCardStackPage) target);
            case 5:
                return FooterView.LanguageSelector.dismissLanguagePrompt((FooterView.LanguageSelector) target);
            case 6:
                return BridgedWebView.showEditBets((BridgedWebView) target);
            case 7:
                return LoggedInHeaderView2.completeQuickDepositSuccessAction((LoggedInHeaderView2) target);
            case 8:
                return HeaderButtonBase.runOutlineReport((HeaderButtonBase) target);
            case 9:
                return VersusLabelView.scaleToAvailableWidth((VersusLabelView) target);
            case 10:
                return InPlayCard.hideWebViewNow((InPlayCard) target);
            case 11:
                return PromosPageHelper.lazyP9((PromosPageHelper) target);
            case 12:
                return OffersTabBarItem.newBadgeUpdateAction((OffersTabBarItem) target);
            // The target is itself a Function0. Its result is discarded and Unit is returned in
            // its place.
            case 13:
                ((Function0) target).invoke();
                return Unit.INSTANCE;
            case 14:
                return PasswordField.blurAction((PasswordField) target);
            case 15:
                return QuickDepositView3.restartAnimation((QuickDepositView3) target);
            case 16:
                return QuickDepositView.setDepositPanelY((QuickDepositView) target);
            case 17:
                return App.getVersionCode((App) target);
            case 18:
                // Builds a fresh SportsbookView from the MainActivity on every invoke, because
                // nothing is cached in this class.
                return new SportsbookView((MainActivity) target);
            case 19:
                {
                    // Cancels every scheduled job, resets the stored scheduling state and schedules the work again.
                    WorkController controller = (WorkController) target;
                    Context context = controller.context;
                    // The namespaced scheduler is only touched on API level 34 and above. Older
                    // devices go straight to the plain JobScheduler below.
                    if (Build.VERSION.SDK_INT >= 34) {
                        JobSchedulerAccess.getNamespacedScheduler(context).cancelAll();
                    }
                    // The string is the standard JobScheduler service name, the same value as
                    // Context.JOB_SCHEDULER_SERVICE.
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                    ArrayList<JobInfo> pendingJobs = JobCleanup.getPendingJobs(context, jobScheduler);
                    // A null or empty list skips cancellation entirely. Otherwise each listed job
                    // is cancelled by its id.
                    if (pendingJobs != null && !pendingJobs.isEmpty()) {
                        for (JobInfo info : pendingJobs) {
                            JobCleanup.cancelJob(jobScheduler, info.getId());
                        }
                    }
                    // The database work comes only after every cancellation. As a result, nothing
                    // the following schedule call enqueues is cancelled by this same invoke.
                    WorkDatabase workDatabase = controller.workDatabase;
                    workDatabase.u().z();
                    SchedulerRunner.schedule(controller.configuration, workDatabase, controller.schedulers);
                    return Unit.INSTANCE;
                }
            // Any selector not matched above lands here and returns getY() of the target cast to
            // HeaderModule.
            default:
                return ((HeaderModule) target).getY();
        }
    }
}
