package com.calbeza.quickdepositmodule;

import Y4.c_2;
import config2.RemoteConfig;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class SummaryFieldInjector implements N4.a_2<WithdrawLinkView>
{
    private final c_2<RemoteConfig> provider;

    public SummaryFieldInjector(c_2<RemoteConfig> provider) {
        this.provider = provider;
    }

    public static N4.a_2<WithdrawLinkView> create(c_2<RemoteConfig> provider) {
        return new SummaryFieldInjector(provider);
    }

    public static N4.a_2<WithdrawLinkView> createFromLazy(Z4.a_2<RemoteConfig> lazy) {
        return new SummaryFieldInjector(Y4.d_2.a(lazy));
    }

    // Sets the field directly, without going through any provider.
    public static void injectField(WithdrawLinkView instance, RemoteConfig config) {
        instance.remoteConfig = config;
    }

    // Reads the provider anew on each call, so repeated injection can replace the remote config
    // with a different value.
    public final void injectMembers(WithdrawLinkView instance) {
        instance.remoteConfig = this.provider.get();
    }

    // untyped entry point of the injector interface
    public final void d(Object instance) {
        // An argument that is not a WithdrawLinkView throws ClassCastException.
        injectMembers((WithdrawLinkView) instance);
    }
}
