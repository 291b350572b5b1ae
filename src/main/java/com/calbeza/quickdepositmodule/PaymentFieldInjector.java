package com.calbeza.quickdepositmodule;

import Y4.c_2;
import payment.PaymentSettings;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class PaymentFieldInjector implements N4.a_2<QuickDepositButton>
{
    private final c_2<PaymentSettings> provider;

    public PaymentFieldInjector(c_2<PaymentSettings> provider) {
        this.provider = provider;
    }

    public static N4.a_2<QuickDepositButton> create(c_2<PaymentSettings> provider) {
        return new PaymentFieldInjector(provider);
    }

    public static N4.a_2<QuickDepositButton> createFromLazy(Z4.a_2<PaymentSettings> lazy) {
        return new PaymentFieldInjector(Y4.d_2.a(lazy));
    }

    // Sets the field directly, without going through any provider.
    public static void injectField(QuickDepositButton instance, PaymentSettings settings) {
        instance.repository = settings;
    }

    // Reads the provider anew on each call, so repeated injection can replace the repository with
    // a different value.
    public final void injectMembers(QuickDepositButton instance) {
        instance.repository = this.provider.get();
    }

    // untyped entry point of the injector interface
    public final void d(Object instance) {
        // An argument that is not a QuickDepositButton throws ClassCastException.
        injectMembers((QuickDepositButton) instance);
    }
}
