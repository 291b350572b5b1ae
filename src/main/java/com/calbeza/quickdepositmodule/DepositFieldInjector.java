/*
 * Dagger members injector that sets the payment settings field of a QuickDepositView. Both
 * factories build an injector around one provider, and the lazy one first converts a javax
 * provider to Dagger's form. injectMembers asks that provider on every call, while the static
 * injectField assigns a value the caller already holds.
 */
package com.calbeza.quickdepositmodule;

import dagger.internal.Provider;
import payment.PaymentSettings;
import dagger.MembersInjector;
import dagger.internal.Providers;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class DepositFieldInjector implements MembersInjector<QuickDepositView>
{
    private final Provider<PaymentSettings> provider;

    public DepositFieldInjector(Provider<PaymentSettings> provider) {
        this.provider = provider;
    }

    public static MembersInjector<QuickDepositView> create(Provider<PaymentSettings> provider) {
        return new DepositFieldInjector(provider);
    }

    public static MembersInjector<QuickDepositView> createFromLazy(javax.inject.Provider<PaymentSettings> lazy) {
        return new DepositFieldInjector(Providers.asDaggerProvider(lazy));
    }

    public static void injectField(QuickDepositView instance, PaymentSettings settings) {
        instance.repository = settings;
    }

    public final void injectMembers(QuickDepositView instance) {
        instance.repository = this.provider.get();
    }

    // untyped entry point of the injector interface
    public final void d(Object instance) {
        // The cast comes first, so any object other than a QuickDepositView throws
        // ClassCastException before the provider is asked.
        injectMembers((QuickDepositView) instance);
    }
}
