/*
 * Dagger members injector that fills the payment settings field of a QuickDepositView2. Both
 * factories wrap one provider, converting a javax provider to Dagger's form in the lazy variant.
 * injectMembers queries that provider on each call, while the static injectField stores a value
 * supplied by the caller.
 */
package com.calbeza.quickdepositmodule;

import dagger.internal.Provider;
import payment.PaymentSettings;
import dagger.MembersInjector;
import dagger.internal.Providers;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ProfileFieldInjector implements MembersInjector<QuickDepositView2>
{
    private final Provider<PaymentSettings> provider;

    public ProfileFieldInjector(Provider<PaymentSettings> provider) {
        this.provider = provider;
    }

    public static MembersInjector<QuickDepositView2> create(Provider<PaymentSettings> provider) {
        return new ProfileFieldInjector(provider);
    }

    public static MembersInjector<QuickDepositView2> createFromLazy(javax.inject.Provider<PaymentSettings> lazy) {
        return new ProfileFieldInjector(Providers.asDaggerProvider(lazy));
    }

    public static void injectField(QuickDepositView2 instance, PaymentSettings settings) {
        instance.repository = settings;
    }

    public final void injectMembers(QuickDepositView2 instance) {
        instance.repository = this.provider.get();
    }

    // untyped entry point of the injector interface
    public final void d(Object instance) {
        // The cast runs first, so an object other than a QuickDepositView2 throws
        // ClassCastException before any provider call.
        injectMembers((QuickDepositView2) instance);
    }
}
