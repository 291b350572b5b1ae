package com.calbeza.quickdepositmodule;

import Y4.c_2;
import payment.PaymentSettings;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ProfileFieldInjector implements N4.a_2<QuickDepositView2>
{
    private final c_2<PaymentSettings> provider;

    public ProfileFieldInjector(c_2<PaymentSettings> provider) {
        this.provider = provider;
    }

    public static N4.a_2<QuickDepositView2> create(c_2<PaymentSettings> provider) {
        return new ProfileFieldInjector(provider);
    }

    public static N4.a_2<QuickDepositView2> createFromLazy(Z4.a_2<PaymentSettings> lazy) {
        return new ProfileFieldInjector(Y4.d_2.a(lazy));
    }

    // Sets the field directly, without going through any provider.
    public static void injectField(QuickDepositView2 instance, PaymentSettings settings) {
        instance.repository = settings;
    }

    // Reads the provider anew on each call, so repeated injection can replace the repository with
    // a different value.
    public final void injectMembers(QuickDepositView2 instance) {
        instance.repository = this.provider.get();
    }

    // untyped entry point of the injector interface
    public final void d(Object instance) {
        // An argument that is not a QuickDepositView2 throws ClassCastException.
        injectMembers((QuickDepositView2) instance);
    }
}
