/*
 * One object serves as both a Play services success listener and a Preference.b_2 callback. The
 * preference path always calls the StartupSettingsFragment helper, while the success path uses the
 * index to choose between two HeaderView handlers.
 */
package com.calbeza.ashes;

import animation.HeaderView;

import androidx.preference.Preference;

import com.calbeza.feature.startup.ui.StartupSettingsFragment;
import com.calbeza.geolocationmodule.GoogleLocationProvider;
import com.google.android.gms.tasks.OnSuccessListener;

/* Shared success and preference callback; the index picks the success handler. */
public final class SuccessPreferenceListener implements OnSuccessListener, Preference.b_2 {
    public final int index;
    public final Object target;

    public /* synthetic */ SuccessPreferenceListener(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    /**
     * Ignores the index, so the target must be a StartupSettingsFragment whenever this callback
     * fires.
     */
    @Override // androidx.preference.Preference.b_2
    public void a(Preference preference) {
        StartupSettingsFragment.onCreatePreferences$lambda$10$lambda$5((StartupSettingsFragment) this.target, preference);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        Object obj2 = this.target;
        switch (this.index) {
            case 0:
                Alp.requestFix$lambda$1((HeaderView) obj2, obj);
                return;
            // Any index other than 0 passes the task result straight to the HeaderView's invoke.
            default:
                {
                    GoogleLocationProvider.Companion companion = GoogleLocationProvider.Companion;
                    ((HeaderView) obj2).invoke(obj);
                    return;
                }
        }
    }
}
