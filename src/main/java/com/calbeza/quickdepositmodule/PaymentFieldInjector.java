/*
 * Dagger members injector that fills the payment settings field of a QuickDepositButton. One
 * factory takes a Dagger provider directly and the other adapts a javax provider first.
 * injectMembers pulls a value from the provider on every call, while the static injectField
 * assigns a value the caller already has.
 */
package com.calbeza.quickdepositmodule;

import dagger.internal.Provider;
import payment.PaymentSettings;
import dagger.MembersInjector;
import dagger.internal.Providers;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class PaymentFieldInjector implements MembersInjector<QuickDepositButton>
{
    private final Provider<PaymentSettings> provider;

    public PaymentFieldInjector(Provider<PaymentSettings> provider) {
        this.provider = provider;
    }

    public static MembersInjector<QuickDepositButton> create(Provider<PaymentSettings> provider) {
        return new PaymentFieldInjector(provider);
    }

    public static MembersInjector<QuickDepositButton> createFromLazy(javax.inject.Provider<PaymentSettings> lazy) {
        return new PaymentFieldInjector(Providers.asDaggerProvider(lazy));
    }

    public static void injectField(QuickDepositButton instance, PaymentSettings settings) {
        instance.repository = settings;
    }

    public final void injectMembers(QuickDepositButton instance) {
        instance.repository = this.provider.get();
    }

    // untyped entry point of the injector interface
    public final void d(Object instance) {
        // Casting before delegating means a non-QuickDepositButton argument throws
        // ClassCastException and the provider is never asked.
        injectMembers((QuickDepositButton) instance);
    }
}
