/*
 * Turns a stored target and an integer kind into a one-argument function. invoke picks one of 24
 * static handlers by kind, casts the target and the incoming value to that handler's parameter
 * types, and returns whatever the handler returns. A single class therefore serves many different
 * listeners: taps, float progress, layout metrics, topic strings and byte arrays. Nothing checks
 * before the casts that the kind matches the target's real type.
 */
package app.dispatch

import android.location.Location
import app.jalvedor.JalvedorView
import app.slider.SlidingBarView2
import app.timer.TimerState
import com.calbeza.cardstack.ArrowNavigationView
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.formlib.FormEvent
import com.calbeza.formlib.FormView
import com.calbeza.gen6.ui.CollapsibleContainer
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.geolocationmodule.GoogleLocationProvider
import com.calbeza.headermodule.HeaderView2
import com.calbeza.headermodule.regulatoryheader.RegulatoryImageView2
import com.calbeza.lateralswitcher.CountdownView
import com.calbeza.lateralswitcher.FutsalTimerHeader
import com.calbeza.lateralswitcher.LateralScoreItem
import com.calbeza.lateralswitcher.LateralSwitcherItem3
import com.calbeza.lateralswitcher.ScoreSummaryView
import com.calbeza.lateralswitcher.soccerspecialevent.SpecialEventBadgeView
import com.calbeza.loginmodule.LoginManager2
import com.calbeza.loginmodule.PinRulesManager
import com.calbeza.mainmodule.geolocation.GeolocationDialog
import com.calbeza.mainmodule.tabs.mybets.MyBetsLoginView
import com.calbeza.openaccountmodule.InfoRowView
import com.calbeza.openaccountmodule.OpenAccountView2
import com.calbeza.openaccountmodule.PickerFormField
import com.calbeza.racingswitcher.ChangeMeetingView

// Shared unary callback bound to [target]; [kind] selects the static body that receives it and the argument.
class BoundFunction1(val target: Any, val kind: Int) : (Any?) -> Any? {

    /**
     * The kind is read on every call, not at construction. A mismatched kind therefore surfaces
     * only when the callback fires, as a ClassCastException from the target or value cast. Every
     * kind outside 0..22, negative ones included, falls through to the ChangeMeetingView tap
     * handler. A null value also fails here, because each branch casts to a non-null type.
     */
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> LoginView.clearUsername(target as LoginView, value as Tap)
        1 -> SpinnerView.RoundedClipView.applyClipProgress(target as SpinnerView.RoundedClipView, value as Float)
        2 -> SlidingBarView2.setProgressX(target as SlidingBarView2, value as Float)
        3 -> JalvedorView.applyHideProgressStatic(target as JalvedorView, value as Float)
        4 -> ArrowNavigationView.handleNextTap(target as ArrowNavigationView, value as Tap)
        5 -> FormView.onFormEvent(target as FormView, value as FormEvent)
        6 -> CollapsibleContainer.toggleOpenListener(target as CollapsibleContainer, value as Tap)
        7 -> GoogleLocationProvider.onLastLocationSuccess(target as GoogleLocationProvider, value as Location)
        8 -> HeaderView2.onLoginTapped(target as HeaderView2, value as Tap)
        // Kinds 9 and 17 hand the value over as the same ByteArray object, since a cast does not
        // copy it.
        9 -> RegulatoryImageView2.onImageData(target as RegulatoryImageView2, value as ByteArray)
        10 -> CountdownView.onFinishedCallback(target as CountdownView, value as TimerState)
        11 -> LateralScoreItem.forwardApplyTopic(target as LateralScoreItem, value as String)
        12 -> FutsalTimerHeader.updateTimerTopic(target as FutsalTimerHeader, value as String)
        13 -> ScoreSummaryView.bindTopic(target as ScoreSummaryView, value as String)
        14 -> LateralSwitcherItem3.setLabelXShown(target as LateralSwitcherItem3, value as Float)
        15 -> SpecialEventBadgeView.onParentLayout(target as SpecialEventBadgeView, value as ViewportMetrics)
        // The target is cast to kotlin.jvm.internal.Ref.ObjectRef<Any?>, not to LoginManager2.
        16 -> LoginManager2.forwardScreenSizeSecond(target as kotlin.jvm.internal.Ref.ObjectRef<Any?>, value as ViewportMetrics)
        17 -> PinRulesManager.onRulesData(target as PinRulesManager, value as ByteArray)
        18 -> GeolocationDialog.onLayoutChanged(target as GeolocationDialog, value as ViewportMetrics)
        19 -> MyBetsLoginView.resizeScrollerBinding(target as MyBetsLoginView, value as ViewportMetrics)
        20 -> InfoRowView.handleInfoTap(target as InfoRowView, value as Tap)
        21 -> PickerFormField.onPickerClosed(target as PickerFormField, value as Tap)
        // Kind 22 casts the target to FieldDataReadOnly rather than to the handler's own class.
        // The target bound with this kind must therefore be a field object, not an
        // OpenAccountView2, or the cast throws when the callback fires.
        22 -> OpenAccountView2.isSameFieldRef(target as FieldDataReadOnly, value as FieldDataReadOnly)
        else -> ChangeMeetingView.handleTap(target as ChangeMeetingView, value as Tap)
    }
}
