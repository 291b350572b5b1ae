/*
 * Dagger members injector that sets the remote config field of a WithdrawLinkView. The two
 * factories wrap one provider, adapting a javax provider in the lazy case. injectMembers fetches
 * from that provider on every call, while the static injectField stores a config the caller
 * already holds.
 */
package com.calbeza.quickdepositmodule;

import dagger.internal.Provider;
import config2.RemoteConfig;
import dagger.MembersInjector;
import dagger.internal.Providers;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class SummaryFieldInjector implements MembersInjector<WithdrawLinkView>
{
    private final Provider<RemoteConfig> provider;

    public SummaryFieldInjector(Provider<RemoteConfig> provider) {
        this.provider = provider;
    }

    public static MembersInjector<WithdrawLinkView> create(Provider<RemoteConfig> provider) {
        return new SummaryFieldInjector(provider);
    }

    public static MembersInjector<WithdrawLinkView> createFromLazy(javax.inject.Provider<RemoteConfig> lazy) {
        return new SummaryFieldInjector(Providers.asDaggerProvider(lazy));
    }

    public static void injectField(WithdrawLinkView instance, RemoteConfig config) {
        instance.remoteConfig = config;
    }

    public final void injectMembers(WithdrawLinkView instance) {
        instance.remoteConfig = this.provider.get();
    }

    // untyped entry point of the injector interface
    public final void d(Object instance) {
        // Casting first means any object other than a WithdrawLinkView throws ClassCastException
        // before the provider is used.
        injectMembers((WithdrawLinkView) instance);
    }
}
