/*
 * Wires the app's dependency graph as a root application component plus child components for the
 * retained activity scope, activities, view models, fragments, views, views inside fragments, and
 * services. Each child is made by a builder that takes its parent component references and
 * requires one Android object (or two for view models) before build(). Object creation goes
 * through SwitchingProvider classes that switch on an int id and pull their dependencies from the
 * owning component's provider fields. In the application component, DoubleCheck wrappers cache
 * each exposed binding on first get(), so every child reading those fields shares one instance.
 * Setup must follow the chain: Builder.applicationContextModule then build(), then
 * retainedComponentBuilder, then activityComponentBuilder, and from an activity component the
 * view, fragment and view-model builders.
 */
package com.calbeza.sportsbook;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;

import dagger.internal.Preconditions;

import config2.RemoteConfig;

import app.dispatch.LoginErrorView;

import com.calbeza.feature.startup.domain.CombinedStateFactory;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;

import logging.Logger;

import app.member.LoginController;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import payment.PaymentSettings;

import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Provider;

import services.ImageLoader;
import services.TimerFactory;

import session.AppSession;

import settings.SettingsService;


import startupflow.StartUpFlow;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.calbeza.cardstack.CardStack;
import com.calbeza.cardstack.InstantGamesCard;
import com.calbeza.cardstack.PopupCardView;
import com.calbeza.cardstack.WebGameView;
import com.calbeza.cardstack.WebViewCard;
import com.calbeza.core.data.config.FirebaseConfigFactory;
import com.calbeza.core.data.gamingconfiguration.GamingConfigurationRepositoryImpl;
import com.calbeza.core.data.startup.StartupProvider;
import com.calbeza.core.network.GsonFactory;
import com.calbeza.core.network.JsonSerializer;
import com.calbeza.core.network.NetworkModule;
import com.calbeza.core.network.RequestExecutor;
import com.calbeza.core.network.okhttp3.AppCookieJar;
import com.calbeza.core.network.okhttp3.SetCookieInterceptor;
import com.calbeza.di.GeolocationModule;
import com.calbeza.di.AshesInterceptorModule;
import com.calbeza.di.LoggerModule;
import com.calbeza.di.LoginModuleProvider;
import com.calbeza.feature.startup.StartupBindingKey;
import com.calbeza.feature.startup.StartupViewModel;
import com.calbeza.feature.startup.domain.GeoLocationStore;
import com.calbeza.feature.startup.domain.StartUpCoordinator;
import com.calbeza.feature.startup.ui.PresenterHolder;
import com.calbeza.feature.startup.ui.PresenterHolderAlt;
import com.calbeza.feature.startup.ui.StartUpViewModel;
import com.calbeza.feature.startup.ui.greenscreen.GreenScreenHolder;
import com.calbeza.feature.startup.ui.greenscreen.GreenScreenHolderAlt;
import com.calbeza.feature.startup.ui.greenscreen.GreenScreenViewModel;
import com.calbeza.gamecardvisibility.CardVisibilityTrackerImpl;
import com.calbeza.headermodule.LoggedInView;
import com.calbeza.loginmodule.LoginView;
import com.calbeza.mainmodule.CasinoWebsiteView;
import com.calbeza.mainmodule.HomeCard;
import com.calbeza.mainmodule.InPlayCard;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.mainmodule.RacingPage;
import com.calbeza.mainmodule.SiteSearchCard;
import com.calbeza.mainmodule.SportsCard;
import com.calbeza.mainmodule.WebViewHandlersInstaller;
import com.calbeza.mainmodule.tabs.mybets.MyBetsTab2;
import com.calbeza.quickdepositmodule.QuickDepositButton;
import com.calbeza.quickdepositmodule.QuickDepositView;
import com.calbeza.quickdepositmodule.QuickDepositView2;
import com.calbeza.quickdepositmodule.WithdrawLinkView;
import com.calbeza.sportsdatamodule.quickdeposit.data.api.QuickDepositApiGateway;
import com.calbeza.sportsdatamodule.quickdeposit.data.api.QuickDepositApiGatewayImpl;
import com.calbeza.sportsdatamodule.quickdeposit.repository.DepositInformationRepositoryImpl;
import com.calbeza.sportsdatamodule.sportssession.SportsSessionSyncRepository;
import com.calbeza.tabbarmodule.HomeTabBarItem;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Outer holder for the component and builder classes. Its constructor is private, and builder() is
 * the only way code outside this class can start a graph.
 */
public final class SportsbookComponent {

    private SportsbookComponent() {
    }

    /**
     * Returns a new Builder on each call, so two separate builds produce two independent graphs,
     * each with its own set of cached singletons.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Stays null until applicationContextModule is called; build() refuses to continue while
         * it is still null.
         */
        private ApplicationContextModule applicationModule;

        private Builder() {
        }

        public final Builder applicationContextModule(ApplicationContextModule applicationModule) {
            // requireNonNull throws NullPointerException at this call when given null. A second
            // call replaces the module stored by the first.
            this.applicationModule = Objects.requireNonNull(applicationModule);
            return this;
        }

        public final ComponentBuilders.ApplicationScoped build() {
            // Throws IllegalStateException if applicationContextModule was never called, before
            // any provider is created. Calling build() twice yields two components that share
            // nothing.
            Preconditions.checkBuilderRequirement(this.applicationModule, ApplicationContextModule.class);
            return new ApplicationComponentImpl(applicationModule);
        }

    }

    /**
     * Root component that owns the app-wide providers. Every child component and builder keeps a
     * reference to it and reads these fields directly, so a binding cached here is the same object
     * in every activity, view model and view created under it.
     */
    public static final class ApplicationComponentImpl extends ComponentBuilders.ApplicationScoped {

        /**
         * Read by binding id 5 to obtain the application Context. It is only used when the
         * Interceptor is first requested, not during construction.
         */
        private final ApplicationContextModule applicationModule;

        /**
         * Self reference handed to each SwitchingProvider and child builder so they can reach the
         * provider fields below.
         */
        private final ApplicationComponentImpl applicationComponentImpl = this;

        private Provider<AppCookieJar> cookieJarProvider;

        private Provider<SetCookieInterceptor> cookieInterceptorProvider;

        private Provider<Interceptor> interceptorProvider;

        private Provider<OkHttpClient> okHttpClientProvider;

        private Provider<RequestExecutor> requestExecutorProvider;

        private Provider<Gson> gsonProvider;

        private Provider<JsonSerializer> jsonSerializerProvider;

        private Provider<GamingConfigurationRepositoryImpl> gamingConfigurationProvider;

        private Provider<Logger> loggerProvider;

        /**
         * Raw, uncached provider for binding id 8. Only imageLoaderProvider wraps it, so the
         * single shared ImageLoaderImpl comes from going through that wrapper, not through this
         * field.
         */
        private Provider<com.calbeza.core.data.util.ImageLoaderImpl> coreImageLoaderProvider;

        private Provider<ImageLoader> imageLoaderProvider;

        private Provider<RemoteConfig> remoteConfigProvider;

        /**
         * Raw provider for id 11; the cached TimerFactory instance lives in timerFactoryProvider.
         */
        private Provider<com.calbeza.core.data.util.TimerFactoryImpl> coreTimerFactoryProvider;

        private Provider<TimerFactory> timerFactoryProvider;

        /**
         * Raw provider for id 13. Binding id 12 reads the cached quickDepositApiGatewayProvider
         * rather than this field, so the deposit repository gets the shared gateway.
         */
        private Provider<QuickDepositApiGatewayImpl> quickDepositApiGatewayImplProvider;

        private Provider<QuickDepositApiGateway> quickDepositApiGatewayProvider;

        private Provider<DepositInformationRepositoryImpl> depositInformationRepositoryImplProvider;

        /**
         * Typed as PaymentSettings but backed by the DepositInformationRepositoryImpl binding (id
         * 12). App, HomeTabBarItem, LoggedInView, the quick-deposit views and
         * WebViewHandlersInstaller all receive this one cached object.
         */
        private Provider<PaymentSettings> paymentSettingsProvider;

        private Provider<CardVisibilityTrackerImpl> cardVisibilityTrackerProvider;

        private Provider<LoginController> loginControllerProvider;

        private Provider<SportsSessionSyncRepository> sportsSessionSyncRepositoryProvider;

        private Provider<WebViewHandlersInstaller> webViewHandlersInstallerProvider;

        /**
         * Supplies the StartUpFlow handed to every GreenScreenViewModel.
         */
        private Provider<StartUpFlow> startupProvider;

        private Provider<AppSession> appSessionProvider;

        /**
         * Supplies the StartUpCoordinator handed to every StartUpViewModel. Building it also
         * triggers the AppSession binding through startupDomain().
         */
        private Provider<StartUpCoordinator> startUpCoordinatorProvider;

        private ApplicationComponentImpl(ApplicationContextModule applicationModule) {
            this.applicationModule = applicationModule;
            // Every provider field is null until initialize returns, so no provider may be used
            // from inside the constructor before this call.
            initialize(applicationModule);
        }

        /**
         * Builds a new GeoLocationStore on each call around the cached AppSession. Its caller here
         * is binding id 19, whose result is cached, so in practice one store is built per
         * application component.
         */
        private GeoLocationStore startupDomain() {
            return new GeoLocationStore(appSessionProvider.get());
        }

        // Every binding below is cached, so each provider creates its instance only once.
        @SuppressWarnings({"rawtypes", "unchecked"})
        private void initialize(final ApplicationContextModule applicationModule) {
            // Assignment order here does not have to follow the id numbers. Each SwitchingProvider
            // looks up the other provider fields only when its get() runs, so the only requirement
            // is that all assignments finish before the first get().
            this.cookieJarProvider = DoubleCheck.provider(new SwitchingProvider<AppCookieJar>(applicationComponentImpl, 3));
            this.cookieInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<SetCookieInterceptor>(applicationComponentImpl, 4));
            this.interceptorProvider = DoubleCheck.provider(new SwitchingProvider<Interceptor>(applicationComponentImpl, 5));
            this.okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(applicationComponentImpl, 2));
            this.requestExecutorProvider = DoubleCheck.provider(new SwitchingProvider<RequestExecutor>(applicationComponentImpl, 1));
            this.gsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(applicationComponentImpl, 7));
            this.jsonSerializerProvider = DoubleCheck.provider(new SwitchingProvider<JsonSerializer>(applicationComponentImpl, 6));
            // Example trace of a first get(): id 0 asks for RequestExecutor (id 1), which asks for
            // OkHttpClient (id 2), which pulls ids 3, 4 and 5. Then id 0 asks for JsonSerializer
            // (id 6), which pulls Gson (id 7). Each of these is cached on the way, so later
            // bindings reuse them.
            this.gamingConfigurationProvider = DoubleCheck.provider(new SwitchingProvider<GamingConfigurationRepositoryImpl>(applicationComponentImpl, 0));
            this.loggerProvider = DoubleCheck.provider(new SwitchingProvider<Logger>(applicationComponentImpl, 9));
            // Must be assigned before the next line runs, because DoubleCheck.provider receives
            // this field's value at the moment of the call. Swapping the two lines would pass
            // null.
            this.coreImageLoaderProvider = new SwitchingProvider<com.calbeza.core.data.util.ImageLoaderImpl>(applicationComponentImpl, 8);
            // The raw cast lets the ImageLoaderImpl provider stand in for the ImageLoader binding.
            // It skips the compile-time check that the two types are compatible.
            this.imageLoaderProvider = DoubleCheck.provider((Provider) coreImageLoaderProvider);
            this.remoteConfigProvider = DoubleCheck.provider(new SwitchingProvider<RemoteConfig>(applicationComponentImpl, 10));
            this.coreTimerFactoryProvider = new SwitchingProvider<com.calbeza.core.data.util.TimerFactoryImpl>(applicationComponentImpl, 11);
            // Same two-step pattern as the image loader: the raw id 11 provider is set first, then
            // wrapped and cast to the TimerFactory binding.
            this.timerFactoryProvider = DoubleCheck.provider((Provider) coreTimerFactoryProvider);
            this.quickDepositApiGatewayImplProvider = new SwitchingProvider<QuickDepositApiGatewayImpl>(applicationComponentImpl, 13);
            this.quickDepositApiGatewayProvider = DoubleCheck.provider((Provider) quickDepositApiGatewayImplProvider);
            this.depositInformationRepositoryImplProvider = new SwitchingProvider<DepositInformationRepositoryImpl>(applicationComponentImpl, 12);
            // The cached wrapper around id 12. Its first get() also builds the
            // QuickDepositApiGateway through quickDepositApiGatewayProvider, which wraps id 13.
            this.paymentSettingsProvider = DoubleCheck.provider((Provider) depositInformationRepositoryImplProvider);
            this.cardVisibilityTrackerProvider = DoubleCheck.provider(new SwitchingProvider<CardVisibilityTrackerImpl>(applicationComponentImpl, 14));
            this.loginControllerProvider = DoubleCheck.provider(new SwitchingProvider<LoginController>(applicationComponentImpl, 15));
            this.sportsSessionSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SportsSessionSyncRepository>(applicationComponentImpl, 16));
            this.webViewHandlersInstallerProvider = DoubleCheck.provider(new SwitchingProvider<WebViewHandlersInstaller>(applicationComponentImpl, 17));
            this.startupProvider = DoubleCheck.provider(new SwitchingProvider<StartUpFlow>(applicationComponentImpl, 18));
            this.appSessionProvider = DoubleCheck.provider(new SwitchingProvider<AppSession>(applicationComponentImpl, 20));
            // Id 19 depends on id 20 through startupDomain(). Because providers are resolved
            // lazily, the coordinator can be wired after or before AppSession without effect.
            this.startUpCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<StartUpCoordinator>(applicationComponentImpl, 19));
        }

        @Override
        public final void inject(App app) {
            // Assigns three members on the given App. See injectApp for what each read constructs.
            injectApp(app);
        }

        @Override
        public final Set<Boolean> getBindingSet() {
            // Nothing contributes to this set, so callers always receive an empty immutable set.
            return ImmutableSet.of();
        }

        @Override
        public final SettingsService settingsService() {
            // Returns the cached GamingConfigurationRepositoryImpl under its SettingsService type.
            // The first call builds the network and JSON chain traced in initialize; later calls
            // hand back the same object.
            return gamingConfigurationProvider.get();
        }

        @Override
        public final ImageLoader getImageLoader() {
            // The first call builds ImageLoaderImpl (id 8), which also creates the shared
            // RequestExecutor chain and the Logger (id 9) if they do not exist yet.
            return imageLoaderProvider.get();
        }

        @Override
        public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
            // Returns a new builder on each call. Every retained component it produces reads this
            // same application component's providers.
            return new RetainedComponentBuilder(applicationComponentImpl);
        }

        @Override
        public final dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
            // Returns a new service builder bound to this application component. The caller must
            // supply a Service before build().
            return new ServiceComponentBuilder(applicationComponentImpl);
        }

        @CanIgnoreReturnValue
        private App injectApp(App instance) {
            // The first RemoteConfig request builds JsonSerializer and Gson (ids 6 and 7), because
            // FirebaseConfigFactory needs the serializer.
            instance.remoteConfig = remoteConfigProvider.get();
            // TimerFactoryImpl (id 11) takes RemoteConfig, so it receives the object cached by the
            // line above rather than a new one.
            instance.timerFactory = timerFactoryProvider.get();
            // Resolves id 12, then id 13, which reuses the RequestExecutor and JsonSerializer
            // already cached by earlier reads.
            instance.depositInformationRepository = paymentSettingsProvider.get();
            return instance;
        }

        /**
         * One provider class serves every application binding, picking what to build by id. get()
         * constructs a new object on each call; the single-instance behaviour comes from the
         * DoubleCheck wrappers in initialize.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            private final ApplicationComponentImpl component;

            /**
             * Must equal one of the case labels in get(); any other value makes get() throw
             * AssertionError carrying the id.
             */
            private final int id;

            public SwitchingProvider(ApplicationComponentImpl component, int id) {
                this.component = component;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public final T get() {
                // Dependencies are always fetched through the component's cached provider fields.
                // For example, ids 0, 8, 13 and 16 all receive the same RequestExecutor object.
                switch (id) {
                    case 0: // GamingConfigurationRepositoryImpl
                    return (T) new GamingConfigurationRepositoryImpl(component.requestExecutorProvider.get(), component.jsonSerializerProvider.get());

                    case 1: // RequestExecutor
                    // The client passed in is the cached id 2 result, so the executor and any
                    // other client users share one OkHttpClient.
                    return (T) NetworkModule.INSTANCE.provideRequestExecutor(component.okHttpClientProvider.get());

                    case 2: // OkHttpClient
                    // The cookie jar, cookie interceptor and extra interceptor come from ids 3, 4
                    // and 5, each cached. A client therefore never gets a second cookie jar.
                    return (T) NetworkModule.INSTANCE.provideOkHttpClient(component.cookieJarProvider.get(), component.cookieInterceptorProvider.get(), component.interceptorProvider.get());

                    case 3: // AppCookieJar
                    return (T) NetworkModule.INSTANCE.provideCookieJar();

                    case 4: // SetCookieInterceptor
                    return (T) NetworkModule.INSTANCE.provideRedirectInterceptor();

                    case 5: { // Interceptor
                        // The Context comes from the ApplicationContextModule passed to Builder.
                        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationModule);
                        // A null Context is turned into a NullPointerException with this message
                        // here, instead of passing null into the interceptor factory.
                        if (context == null) {
                            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                        }
                        return (T) AshesInterceptorModule.INSTANCE.provideAshesInterceptor(context);
                    }

                    case 6: // JsonSerializer
                    return (T) NetworkModule.INSTANCE.provideJsonSerializer(component.gsonProvider.get());

                    case 7: // Gson
                    return (T) GsonFactory.newGson();

                    case 8: // core ImageLoader
                    // Needs both the shared RequestExecutor and the Logger. Requesting the image
                    // loader first therefore also builds the whole network chain.
                    return (T) new com.calbeza.core.data.util.ImageLoaderImpl(component.requestExecutorProvider.get(), component.loggerProvider.get());

                    case 9: // Logger
                    return (T) LoggerModule.INSTANCE.provideLogger();

                    case 10: // RemoteConfig
                    // The remote config is created from the shared JsonSerializer. Ids 11 and 17
                    // and several view injectors depend on it.
                    return (T) FirebaseConfigFactory.INSTANCE.createFirebaseConfig(component.jsonSerializerProvider.get());

                    case 11: // core TimerFactory
                    // The timer factory depends on RemoteConfig, so the first timer request
                    // creates RemoteConfig if it is missing.
                    return (T) new com.calbeza.core.data.util.TimerFactoryImpl(component.remoteConfigProvider.get());

                    case 12: // DepositInformationRepositoryImpl
                    // Reads the cached gateway wrapper rather than the raw id 13 provider, so the
                    // repository and any other gateway user share one QuickDepositApiGatewayImpl.
                    return (T) new DepositInformationRepositoryImpl(component.quickDepositApiGatewayProvider.get());

                    case 13: // QuickDepositApiGatewayImpl
                    return (T) new QuickDepositApiGatewayImpl(component.requestExecutorProvider.get(), component.jsonSerializerProvider.get());

                    case 14: // CardVisibilityTrackerImpl
                    // Built with no dependencies. Once cached, PopupCardView, InstantGamesCard and
                    // HomeTabBarItem all receive this same tracker.
                    return (T) new CardVisibilityTrackerImpl();

                    case 15: // LoginController
                    return (T) LoginModuleProvider.INSTANCE.provideLoginModule();

                    case 16: // SportsSessionSyncRepository
                    return (T) new SportsSessionSyncRepository(component.requestExecutorProvider.get());

                    case 17: // WebViewHandlersInstaller
                    // Combines the shared RemoteConfig with the PaymentSettings binding. A first
                    // request can therefore build ids 12 and 13 and the network chain beneath
                    // them.
                    return (T) new WebViewHandlersInstaller(component.remoteConfigProvider.get(), component.paymentSettingsProvider.get());

                    case 18: // StartUpFlow
                    return (T) StartupProvider.INSTANCE.createStartup();

                    case 19: // StartUpCoordinator
                    // Passes an empty list and a new GeoLocationStore from startupDomain(). The
                    // store in turn requests AppSession (id 20), so the higher-numbered binding is
                    // built first.
                    return (T) CombinedStateFactory.newCombined(java.util.Collections.emptyList(), component.startupDomain());

                    case 20: // AppSession
                    // The AppSession binding is whatever this geolocation service returns. It is
                    // then cached by appSessionProvider.
                    return (T) GeolocationModule.INSTANCE.getGeolocationService();

                    default: throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Child component created by ServiceComponentBuilder.build(). It keeps the application
     * component reference; the Service passed in is not stored.
     */
    public static final class ServiceComponentImpl extends ComponentBuilders.ServiceScoped {

        private final ApplicationComponentImpl applicationComponent;

        private final ServiceComponentImpl serviceComponentImpl = this;

        private ServiceComponentImpl(ApplicationComponentImpl applicationComponent, Service service) {
            this.applicationComponent = applicationComponent;
        }

    }

    /**
     * Child component made once per RetainedComponentBuilder.build(). Activity components built
     * from it share its retained lifecycle and pass it on to the view models they create.
     */
    public static final class RetainedComponentImpl extends ComponentBuilders.RetainedScoped {

        private final ApplicationComponentImpl applicationComponent;

        private final RetainedComponentImpl retainedComponentImpl = this;

        private Provider<ActivityRetainedLifecycle> retainedLifecycleProvider;

        private RetainedComponentImpl(ApplicationComponentImpl applicationComponent,
                SavedStateHandleHolder savedStateHandleHolder) {
            this.applicationComponent = applicationComponent;
            // The holder is only checked for null by the builder. initialize does not read it in
            // the code here.
            initialize(savedStateHandleHolder);
        }

        private void initialize(final SavedStateHandleHolder savedStateHandleHolder) {
            // The DoubleCheck wrapper makes every getActivityRetainedLifecycle call on this
            // component return the same RetainedLifecycleImpl.
            this.retainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(applicationComponent, retainedComponentImpl, 0));
        }

        @Override
        public final ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return retainedLifecycleProvider.get();
        }

        @Override
        public final dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
            // Passes itself down, so each activity built from this builder shares this retained
            // scope and its lifecycle object.
            return new ActivityComponentBuilder(applicationComponent, retainedComponentImpl);
        }

        /**
         * Provider for retained-scope bindings. Id 0 is the one supported case; any other id
         * throws AssertionError.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            private final ApplicationComponentImpl applicationComponent;

            private final RetainedComponentImpl retainedComponentImpl;

            private final int id;

            public SwitchingProvider(ApplicationComponentImpl applicationComponent,
                    RetainedComponentImpl retainedComponentImpl, int id) {
                this.applicationComponent = applicationComponent;
                this.retainedComponentImpl = retainedComponentImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public final T get() {
                switch (id) {
                    case 0: // ActivityRetainedLifecycle
                    return (T) new RetainedLifecycleImpl();

                    default: throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Child component made per ViewModelComponentBuilder.build(). It exposes a map from view-model
     * class to provider, from which the activity's factory obtains view models.
     */
    public static final class ViewModelComponentImpl extends ComponentBuilders.MapScoped {

        private final ApplicationComponentImpl applicationComponent;

        private final RetainedComponentImpl retainedComponent;

        private final ViewModelComponentImpl viewModelComponentImpl = this;

        private Provider<StartupViewModel> startupViewModelProvider;

        private Provider<GreenScreenViewModel> greenScreenViewModelProvider;

        private Provider<StartUpViewModel> startUpViewModelProvider;

        private ViewModelComponentImpl(ApplicationComponentImpl applicationComponent,
                RetainedComponentImpl retainedComponent, SavedStateHandle savedStateHandle,
                ViewModelLifecycle viewModelLifecycle) {
            this.applicationComponent = applicationComponent;
            this.retainedComponent = retainedComponent;
            initialize(savedStateHandle, viewModelLifecycle);
        }

        private void initialize(final SavedStateHandle savedStateHandle, final ViewModelLifecycle viewModelLifecycle) {
            // None of these three providers is wrapped in DoubleCheck, so each get() constructs a
            // new view model. Their constructor arguments still come from cached application
            // bindings.
            this.startupViewModelProvider = new SwitchingProvider<StartupViewModel>(applicationComponent, retainedComponent, viewModelComponentImpl, 0);
            this.greenScreenViewModelProvider = new SwitchingProvider<GreenScreenViewModel>(applicationComponent, retainedComponent, viewModelComponentImpl, 1);
            this.startUpViewModelProvider = new SwitchingProvider<StartUpViewModel>(applicationComponent, retainedComponent, viewModelComponentImpl, 2);
        }

        // Keyed by class name strings rather than by Class objects.
        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public final Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
            // ImmutableMap.of throws IllegalArgumentException on duplicate keys, so the three name
            // constants must hold distinct strings.
            ImmutableMap map = ImmutableMap.of(
                    StartupBindingKey.lazyClassKeyName, startupViewModelProvider,
                    GreenScreenHolder.screenClassName, greenScreenViewModelProvider,
                    PresenterHolderAlt.presenterClassName, startUpViewModelProvider);
            // LazyClassKeyMap.of adapts the string-keyed map to the Map<Class<?>, ...> type this
            // method declares.
            return LazyClassKeyMap.of(map);
        }

        @Override
        public final Map<Class<?>, Object> getHiltViewModelAssistedMap() {
            // No assisted view-model factories are bound, so this map is always empty.
            return ImmutableMap.of();
        }

        /**
         * Provider for view-model bindings. It keeps all three component references so a case can
         * draw on any scope.
         */
        public static final class SwitchingProvider<T> implements Provider<T> {
            private final ApplicationComponentImpl applicationComponent;

            private final RetainedComponentImpl retainedComponent;

            private final ViewModelComponentImpl viewModelComponent;

            private final int id;

            public SwitchingProvider(ApplicationComponentImpl applicationComponent,
                    RetainedComponentImpl retainedComponent,
                    ViewModelComponentImpl viewModelComponent, int id) {
                this.applicationComponent = applicationComponent;
                this.retainedComponent = retainedComponent;
                this.viewModelComponent = viewModelComponent;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public final T get() {
                switch (id) {
                    case 0: // StartupViewModel
                    // Takes no constructor arguments, so each instance is independent of the rest
                    // of the graph.
                    return (T) new StartupViewModel();

                    case 1: // GreenScreenViewModel
                    // Receives the cached StartUpFlow (id 18), so every GreenScreenViewModel in
                    // this application component shares one flow object.
                    return (T) new GreenScreenViewModel(applicationComponent.startupProvider.get());

                    case 2: // StartUpViewModel
                    // Receives the cached StartUpCoordinator (id 19). Every StartUpViewModel
                    // therefore observes the same coordinator and GeoLocationStore.
                    return (T) new StartUpViewModel(applicationComponent.startUpCoordinatorProvider.get());

                    default: throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Child component made per ActivityComponentBuilder.build(). It is the parent of the view and
     * fragment builders and the source of the view-model factory for its activity.
     */
    public static final class ActivityComponentImpl extends ComponentBuilders.ActivityScoped {

        private final ApplicationComponentImpl applicationComponent;

        private final RetainedComponentImpl retainedComponent;

        private final ActivityComponentImpl activityComponentImpl = this;

        private ActivityComponentImpl(ApplicationComponentImpl applicationComponent,
                RetainedComponentImpl retainedComponent, Activity activity) {
            this.applicationComponent = applicationComponent;
            this.retainedComponent = retainedComponent;
        }

        @Override
        public final InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Builds a new factory and a new ViewModelComponentBuilder on each call. The builder
            // carries this activity's retained component, so view models created through it share
            // that retained scope.
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder(applicationComponent, retainedComponent));
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public final Map<Class<?>, Boolean> getViewModelKeys() {
            // Each of the three class-name keys maps to Boolean.TRUE. As with the view-model map,
            // ImmutableMap.of throws if two of the constants hold the same string.
            ImmutableMap map = ImmutableMap.of(
                    StartupBindingKey.lazyClassKeyName, Boolean.TRUE,
                    GreenScreenHolderAlt.screenClassName, Boolean.TRUE,
                    PresenterHolder.presenterClassName, Boolean.TRUE);
            return LazyClassKeyMap.of(map);
        }

        @Override
        public final dagger.hilt.android.internal.builders.ViewComponentBuilder viewComponentBuilder() {
            // Returns a new builder tied to this activity. Each view still needs its View set
            // before build().
            return new ViewComponentBuilder(applicationComponent, retainedComponent, activityComponentImpl);
        }

        /**
         * No members are assigned to MainActivity by this component.
         */
        @Override
        public final void inject(MainActivity mainActivity) {
        }

        @Override
        public final dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder() {
            // Returns a new builder on each call. Both SavedStateHandle and ViewModelLifecycle
            // must be set before build().
            return new ViewModelComponentBuilder(applicationComponent, retainedComponent);
        }

        @Override
        public final dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
            // Passes this activity component down, so fragments can delegate view-model creation
            // back to it.
            return new FragmentComponentBuilder(applicationComponent, retainedComponent, activityComponentImpl);
        }

    }

    /**
     * Child component made per ViewComponentBuilder.build(). Each inject-style method assigns
     * public fields on a view from the application component's cached providers, so views of any
     * type share one RemoteConfig, LoginController and PaymentSettings. The public method names
     * are overrides and must match ComponentBuilders.ViewScoped.
     */
    public static final class ViewComponentImpl extends ComponentBuilders.ViewScoped {

        private final ApplicationComponentImpl applicationComponent;

        private final RetainedComponentImpl retainedComponent;

        private final ActivityComponentImpl activityComponent;

        private final ViewComponentImpl viewComponentImpl = this;

        private ViewComponentImpl(ApplicationComponentImpl applicationComponent, RetainedComponentImpl retainedComponent,
                ActivityComponentImpl activityComponent, View view) {
            this.applicationComponent = applicationComponent;
            this.retainedComponent = retainedComponent;
            this.activityComponent = activityComponent;
        }

        @CanIgnoreReturnValue
        private LoginErrorView injectLoginErrorView(LoginErrorView instance) {
            // Returns the cached RemoteConfig. The first such call in the app also builds
            // JsonSerializer and Gson.
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            return instance;
        }

        @Override
        public final void inject(LoginErrorView loginErrorView) {
            injectLoginErrorView(loginErrorView);
        }

        @CanIgnoreReturnValue
        private PopupCardView injectPopupCardView(PopupCardView instance) {
            // PopupCardView, InstantGamesCard and HomeTabBarItem all receive this one
            // CardVisibilityTrackerImpl, so visibility state recorded by one is seen by the
            // others.
            instance.gameCardVisibilityService = applicationComponent.cardVisibilityTrackerProvider.get();
            return instance;
        }

        @Override
        public final void inject(PopupCardView popupCardView) {
            injectPopupCardView(popupCardView);
        }

        @CanIgnoreReturnValue
        private WebGameView injectWebGameView(WebGameView instance) {
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            return instance;
        }

        @Override
        public final void inject(WebGameView webGameView) {
            injectWebGameView(webGameView);
        }

        @CanIgnoreReturnValue
        private InstantGamesCard injectInstantGamesCard(InstantGamesCard instance) {
            instance.gameCardVisibilityService = applicationComponent.cardVisibilityTrackerProvider.get();
            return instance;
        }

        @Override
        public final void inject(InstantGamesCard instantGamesCard) {
            injectInstantGamesCard(instantGamesCard);
        }

        @CanIgnoreReturnValue
        private HomeTabBarItem injectHomeTabBarItem(HomeTabBarItem instance) {
            instance.gameCardVisibilityService = applicationComponent.cardVisibilityTrackerProvider.get();
            // The same PaymentSettings object that App received in injectApp.
            instance.repository = applicationComponent.paymentSettingsProvider.get();
            return instance;
        }

        @Override
        public final void inject(HomeTabBarItem homeTabBarItem) {
            injectHomeTabBarItem(homeTabBarItem);
        }

        @CanIgnoreReturnValue
        private HomeCard injectHomeCard(HomeCard instance) {
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            // The shared WebViewHandlersInstaller (id 17). Building it the first time also creates
            // the deposit repository and gateway.
            instance.defaultWebViewHandlersInstaller = applicationComponent.webViewHandlersInstallerProvider.get();
            return instance;
        }

        @Override
        public final void bind(HomeCard homeCard) {
            // Exposed under the name bind, but it performs the same member assignment as the
            // inject methods.
            injectHomeCard(homeCard);
        }

        @CanIgnoreReturnValue
        private InPlayCard injectInPlayCard(InPlayCard instance) {
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            instance.defaultWebViewHandlersInstaller = applicationComponent.webViewHandlersInstallerProvider.get();
            return instance;
        }

        @Override
        public final void handle(InPlayCard inPlayCard) {
            // Named handle to match the interface method; it only assigns the two fields set in
            // injectInPlayCard.
            injectInPlayCard(inPlayCard);
        }

        @CanIgnoreReturnValue
        private LoggedInView injectLoggedInView(LoggedInView instance) {
            instance.repository = applicationComponent.paymentSettingsProvider.get();
            return instance;
        }

        @Override
        public final void inject(LoggedInView loggedInHeaderView2) {
            injectLoggedInView(loggedInHeaderView2);
        }

        @CanIgnoreReturnValue
        private app.dispatch.LoginView injectLoginViewDispatch(app.dispatch.LoginView instance) {
            // app.dispatch.LoginView and the loginmodule LoginView below are distinct types, but
            // both receive the same cached LoginController.
            instance.loginAPI = applicationComponent.loginControllerProvider.get();
            return instance;
        }

        @Override
        public final void injectInto(app.dispatch.LoginView loginView) {
            injectLoginViewDispatch(loginView);
        }

        @CanIgnoreReturnValue
        private LoginView injectLoginModuleView(LoginView instance) {
            // Same LoginController object as the dispatch LoginView above, so a login started from
            // either view acts on one controller.
            instance.loginAPI = applicationComponent.loginControllerProvider.get();
            return instance;
        }

        @Override
        public final void apply(LoginView loginView) {
            injectLoginModuleView(loginView);
        }

        @CanIgnoreReturnValue
        private MainModule injectMainModule(MainModule instance) {
            instance.loginAPI = applicationComponent.loginControllerProvider.get();
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            // The cached GamingConfigurationRepositoryImpl, the same object settingsService()
            // returns on the application component.
            instance.gamingConfigurationRepository = applicationComponent.gamingConfigurationProvider.get();
            return instance;
        }

        @Override
        public final void injectGraph(MainModule mainModule) {
            injectMainModule(mainModule);
        }

        @CanIgnoreReturnValue
        private MyBetsTab2 injectMyBetsTab2(MyBetsTab2 instance) {
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            // MyBetsTab2 gets the same RemoteConfig and handler installer pair as HomeCard,
            // InPlayCard, RacingPage, SiteSearchCard and SportsCard.
            instance.defaultWebViewHandlersInstaller = applicationComponent.webViewHandlersInstallerProvider.get();
            return instance;
        }

        @Override
        public final void injectInto(MyBetsTab2 myBetsTab2) {
            injectMyBetsTab2(myBetsTab2);
        }

        @CanIgnoreReturnValue
        private QuickDepositView injectQuickDepositView(QuickDepositView instance) {
            // QuickDepositView, QuickDepositView2 and QuickDepositButton each receive the one
            // shared PaymentSettings object.
            instance.repository = applicationComponent.paymentSettingsProvider.get();
            return instance;
        }

        @Override
        public final void inject(QuickDepositView quickDepositView) {
            injectQuickDepositView(quickDepositView);
        }

        @CanIgnoreReturnValue
        private QuickDepositView2 injectQuickDepositView2(QuickDepositView2 instance) {
            instance.repository = applicationComponent.paymentSettingsProvider.get();
            return instance;
        }

        @Override
        public final void inject(QuickDepositView2 quickDepositView2) {
            injectQuickDepositView2(quickDepositView2);
        }

        @CanIgnoreReturnValue
        private QuickDepositButton injectQuickDepositButton(QuickDepositButton instance) {
            instance.repository = applicationComponent.paymentSettingsProvider.get();
            return instance;
        }

        @Override
        public final void inject(QuickDepositButton quickDepositButton) {
            injectQuickDepositButton(quickDepositButton);
        }

        @CanIgnoreReturnValue
        private RacingPage injectRacingPage(RacingPage instance) {
            // Assigned in the same order as the other cards; because the providers are cached,
            // this order does not change which instances arrive.
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            instance.defaultWebViewHandlersInstaller = applicationComponent.webViewHandlersInstallerProvider.get();
            return instance;
        }

        @Override
        public final void handle(RacingPage racingPage) {
            injectRacingPage(racingPage);
        }

        @CanIgnoreReturnValue
        private SiteSearchCard injectSiteSearchCard(SiteSearchCard instance) {
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            // Same pair of shared objects as the other web-view cards.
            instance.defaultWebViewHandlersInstaller = applicationComponent.webViewHandlersInstallerProvider.get();
            return instance;
        }

        @Override
        public final void injectCommand(SiteSearchCard siteSearchCard) {
            // Named injectCommand to match the interface; it only delegates to
            // injectSiteSearchCard.
            injectSiteSearchCard(siteSearchCard);
        }

        @CanIgnoreReturnValue
        private SportsCard injectSportsCard(SportsCard instance) {
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            instance.defaultWebViewHandlersInstaller = applicationComponent.webViewHandlersInstallerProvider.get();
            return instance;
        }

        @Override
        public final void injectRoute(SportsCard sportsCard) {
            // Named injectRoute to match the interface; it only delegates to injectSportsCard.
            injectSportsCard(sportsCard);
        }

        @CanIgnoreReturnValue
        private WebViewCard injectWebViewCard(WebViewCard instance) {
            // WebViewCard receives RemoteConfig but no WebViewHandlersInstaller, unlike the cards
            // above.
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            return instance;
        }

        @Override
        public final void inject(WebViewCard webViewCard) {
            injectWebViewCard(webViewCard);
        }

        @CanIgnoreReturnValue
        private WithdrawLinkView injectWithdrawLinkView(WithdrawLinkView instance) {
            // Only RemoteConfig is assigned to this view.
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            return instance;
        }

        @Override
        public final void inject(WithdrawLinkView withdrawLinkView) {
            injectWithdrawLinkView(withdrawLinkView);
        }

        @CanIgnoreReturnValue
        private CardStack injectCardStack(CardStack instance) {
            // Gets the same RemoteConfig object as the cards it may host.
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            return instance;
        }

        @Override
        public final void inject(CardStack cardStack) {
            injectCardStack(cardStack);
        }

        @CanIgnoreReturnValue
        private CasinoWebsiteView injectCasinoWebsiteView(CasinoWebsiteView instance) {
            // Receives three cached objects: RemoteConfig, the gaming configuration repository,
            // and the SportsSessionSyncRepository (id 16), which in turn reuses the shared
            // RequestExecutor.
            instance.remoteConfig = applicationComponent.remoteConfigProvider.get();
            instance.gamingConfigurationRepository = applicationComponent.gamingConfigurationProvider.get();
            instance.sportsSessionSyncRepository = applicationComponent.sportsSessionSyncRepositoryProvider.get();
            return instance;
        }

        @Override
        public final void handle(CasinoWebsiteView casinoWebsiteView) {
            injectCasinoWebsiteView(casinoWebsiteView);
        }

    }

    /**
     * Child component made per FragmentComponentBuilder.build(). It has no bindings of its own and
     * defers view-model creation to its activity.
     */
    public static final class FragmentComponentImpl extends ComponentBuilders.FragmentScoped {

        private final ApplicationComponentImpl applicationComponent;

        private final RetainedComponentImpl retainedComponent;

        private final ActivityComponentImpl activityComponent;

        private final FragmentComponentImpl fragmentComponentImpl = this;

        private FragmentComponentImpl(ApplicationComponentImpl applicationComponent, RetainedComponentImpl retainedComponent,
                ActivityComponentImpl activityComponent, Fragment fragment) {
            this.applicationComponent = applicationComponent;
            this.retainedComponent = retainedComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public final InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Delegates to the activity, so a fragment's view models use the activity's key map
            // and retained scope. A new factory is still created on each call, because the
            // activity method builds one each time.
            return activityComponent.getHiltInternalFactoryFactory();
        }

        @Override
        public final dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
            // Passes all four parent references so views inside this fragment can reach every
            // enclosing scope.
            return new ViewWithFragmentComponentBuilder(applicationComponent, retainedComponent, activityComponent, fragmentComponentImpl);
        }

    }

    /**
     * Child component for a view hosted in a fragment. It stores the parent references; the View
     * passed in is not kept.
     */
    public static final class ViewWithFragmentComponentImpl extends ComponentBuilders.ViewHostScoped {

        private final ApplicationComponentImpl applicationComponent;

        private final RetainedComponentImpl retainedComponent;

        private final ActivityComponentImpl activityComponent;

        private final FragmentComponentImpl fragmentComponent;

        private final ViewWithFragmentComponentImpl viewWithFragmentComponentImpl = this;

        private ViewWithFragmentComponentImpl(ApplicationComponentImpl applicationComponent, RetainedComponentImpl retainedComponent,
                ActivityComponentImpl activityComponent, FragmentComponentImpl fragmentComponent, View view) {
            this.applicationComponent = applicationComponent;
            this.retainedComponent = retainedComponent;
            this.activityComponent = activityComponent;
            this.fragmentComponent = fragmentComponent;
        }

    }

    /**
     * Builder for ServiceComponentImpl. service(...) and withService(...) set the same field; the
     * latter returns the concrete builder type for chaining.
     */
    public static final class ServiceComponentBuilder implements ComponentBuilders.ServiceScoped.Builder {

        private final ApplicationComponentImpl applicationComponent;

        private Service service;

        private ServiceComponentBuilder(ApplicationComponentImpl applicationComponent) {
            this.applicationComponent = applicationComponent;
        }

        @Override
        public final dagger.hilt.android.internal.builders.ServiceComponentBuilder service(Service service) {
            // Null is rejected here with NullPointerException. A later call replaces the stored
            // service.
            this.service = Objects.requireNonNull(service);
            return this;
        }

        @Override
        public final ComponentBuilders.ServiceScoped build() {
            // Throws IllegalStateException if neither setter was called.
            Preconditions.checkBuilderRequirement(service, Service.class);
            // Each build() makes a new ServiceComponentImpl, even when called twice on one
            // builder.
            return new ServiceComponentImpl(applicationComponent, service);
        }

        public final ServiceComponentBuilder withService(Service service) {
            this.service = Objects.requireNonNull(service);
            return this;
        }

    }

    /**
     * Builder for ViewModelComponentImpl. It needs both a SavedStateHandle and a
     * ViewModelLifecycle; the order in which they are set does not matter.
     */
    public static final class ViewModelComponentBuilder implements ComponentBuilders.MapScoped.Builder {

        private final ApplicationComponentImpl applicationComponent;

        private final RetainedComponentImpl retainedComponent;

        private SavedStateHandle savedStateHandle;

        private ViewModelLifecycle viewModelLifecycle;

        private ViewModelComponentBuilder(ApplicationComponentImpl applicationComponent,
                RetainedComponentImpl retainedComponent) {
            this.applicationComponent = applicationComponent;
            this.retainedComponent = retainedComponent;
        }

        @Override
        public final dagger.hilt.android.internal.builders.ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            // Rejects null immediately. Calling this again overwrites the lifecycle stored
            // earlier.
            this.viewModelLifecycle = Objects.requireNonNull(viewModelLifecycle);
            return this;
        }

        @Override
        public final dagger.hilt.android.internal.builders.ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
            this.savedStateHandle = Objects.requireNonNull(savedStateHandle);
            return this;
        }

        @Override
        public final ComponentBuilders.MapScoped build() {
            // SavedStateHandle is checked first, so when both values are missing, the
            // IllegalStateException names SavedStateHandle.
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
            // A new ViewModelComponentImpl per build(), with its own uncached view-model
            // providers.
            return new ViewModelComponentImpl(applicationComponent, retainedComponent, savedStateHandle, viewModelLifecycle);
        }

        /**
         * Same effect as savedStateHandle(...), but returns this concrete builder type.
         */
        public final ViewModelComponentBuilder withSavedStateHandle(SavedStateHandle savedStateHandle) {
            this.savedStateHandle = Objects.requireNonNull(savedStateHandle);
            return this;
        }

        /**
         * Same effect as viewModelLifecycle(...), but returns this concrete builder type.
         */
        public final ViewModelComponentBuilder withViewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            this.viewModelLifecycle = Objects.requireNonNull(viewModelLifecycle);
            return this;
        }

    }

    /**
     * Builder for ViewComponentImpl. It carries the activity component so the built view component
     * sits under that activity.
     */
    public static final class ViewComponentBuilder implements ComponentBuilders.ViewScoped.Builder {

        private final ApplicationComponentImpl applicationComponent;

        private final RetainedComponentImpl retainedComponent;

        private final ActivityComponentImpl activityComponent;

        private View view;

        private ViewComponentBuilder(ApplicationComponentImpl applicationComponent, RetainedComponentImpl retainedComponent,
                ActivityComponentImpl activityComponent) {
            this.applicationComponent = applicationComponent;
            this.retainedComponent = retainedComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public final dagger.hilt.android.internal.builders.ViewComponentBuilder view(View view) {
            // Rejects null with NullPointerException. A second call replaces the stored view.
            this.view = Objects.requireNonNull(view);
            return this;
        }

        @Override
        public final ComponentBuilders.ViewScoped build() {
            // Throws IllegalStateException if no View was set before build().
            Preconditions.checkBuilderRequirement(view, View.class);
            // Each build() creates a separate ViewComponentImpl, but the objects it injects come
            // from the shared application providers.
            return new ViewComponentImpl(applicationComponent, retainedComponent, activityComponent, view);
        }

        /**
         * Alias of view(...) that returns the concrete builder type.
         */
        public final ViewComponentBuilder withView(View view) {
            this.view = Objects.requireNonNull(view);
            return this;
        }

    }

    /**
     * Builder for views hosted inside a fragment. It carries the fragment component in addition to
     * the activity and retained scopes.
     */
    public static final class ViewWithFragmentComponentBuilder implements ComponentBuilders.ViewHostScoped.Builder {

        private final ApplicationComponentImpl applicationComponent;

        private final RetainedComponentImpl retainedComponent;

        private final ActivityComponentImpl activityComponent;

        private final FragmentComponentImpl fragmentComponent;

        private View view;

        private ViewWithFragmentComponentBuilder(ApplicationComponentImpl applicationComponent, RetainedComponentImpl retainedComponent,
                ActivityComponentImpl activityComponent, FragmentComponentImpl fragmentComponent) {
            this.applicationComponent = applicationComponent;
            this.retainedComponent = retainedComponent;
            this.activityComponent = activityComponent;
            this.fragmentComponent = fragmentComponent;
        }

        @Override
        public final dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder view(View view) {
            // Null is rejected here; the last non-null View set is the one checked by build().
            this.view = Objects.requireNonNull(view);
            return this;
        }

        @Override
        public final ComponentBuilders.ViewHostScoped build() {
            // Throws IllegalStateException when no View has been set.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentComponentImpl(applicationComponent, retainedComponent, activityComponent, fragmentComponent, view);
        }

        /**
         * Alias of view(...) returning the concrete builder type.
         */
        public final ViewWithFragmentComponentBuilder withView(View view) {
            this.view = Objects.requireNonNull(view);
            return this;
        }

    }

    /**
     * Builder for FragmentComponentImpl. The fragment is required but is not stored by the
     * component it builds.
     */
    public static final class FragmentComponentBuilder implements ComponentBuilders.FragmentScoped.Builder {

        private final ApplicationComponentImpl applicationComponent;

        private final RetainedComponentImpl retainedComponent;

        private final ActivityComponentImpl activityComponent;

        private Fragment fragment;

        private FragmentComponentBuilder(ApplicationComponentImpl applicationComponent, RetainedComponentImpl retainedComponent,
                ActivityComponentImpl activityComponent) {
            this.applicationComponent = applicationComponent;
            this.retainedComponent = retainedComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public final dagger.hilt.android.internal.builders.FragmentComponentBuilder fragment(Fragment fragment) {
            // Rejects null at once; repeated calls keep only the last fragment.
            this.fragment = Objects.requireNonNull(fragment);
            return this;
        }

        @Override
        public final ComponentBuilders.FragmentScoped build() {
            // Throws IllegalStateException if no fragment was set.
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentComponentImpl(applicationComponent, retainedComponent, activityComponent, fragment);
        }

        /**
         * Alias of fragment(...) returning the concrete builder type.
         */
        public final FragmentComponentBuilder withFragment(Fragment fragment) {
            this.fragment = Objects.requireNonNull(fragment);
            return this;
        }

    }

    /**
     * Builder for ActivityComponentImpl, created from a retained component so every activity it
     * builds shares that retained scope.
     */
    public static final class ActivityComponentBuilder implements ComponentBuilders.ActivityScoped.Builder {

        private final ApplicationComponentImpl applicationComponent;

        private final RetainedComponentImpl retainedComponent;

        private Activity activity;

        private ActivityComponentBuilder(ApplicationComponentImpl applicationComponent,
                RetainedComponentImpl retainedComponent) {
            this.applicationComponent = applicationComponent;
            this.retainedComponent = retainedComponent;
        }

        @Override
        public final dagger.hilt.android.internal.builders.ActivityComponentBuilder activity(Activity activity) {
            // Null is rejected here with NullPointerException; a second call replaces the
            // activity.
            this.activity = Objects.requireNonNull(activity);
            return this;
        }

        /**
         * Alias of activity(...) returning the concrete builder type.
         */
        public final ActivityComponentBuilder withActivity(Activity activity) {
            this.activity = Objects.requireNonNull(activity);
            return this;
        }

        @Override
        public final ComponentBuilders.ActivityScoped build() {
            // Throws IllegalStateException if no activity was set.
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityComponentImpl(applicationComponent, retainedComponent, activity);
        }

    }

    /**
     * Builder for RetainedComponentImpl, reached through retainedComponentBuilder() on the
     * application component.
     */
    public static final class RetainedComponentBuilder implements ComponentBuilders.RetainedScoped.Builder {

        private final ApplicationComponentImpl applicationComponent;

        private SavedStateHandleHolder savedStateHandleHolder;

        private RetainedComponentBuilder(ApplicationComponentImpl applicationComponent) {
            this.applicationComponent = applicationComponent;
        }

        @Override
        public final ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
            // Rejects a null holder at once; the last holder set is the one passed to the
            // component.
            this.savedStateHandleHolder = Objects.requireNonNull(holder);
            return this;
        }

        @Override
        public final ComponentBuilders.RetainedScoped build() {
            // Throws IllegalStateException if no SavedStateHandleHolder was set.
            Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
            // Each build() creates a new retained component with its own cached
            // RetainedLifecycleImpl, even when the same holder is used twice.
            return new RetainedComponentImpl(applicationComponent, savedStateHandleHolder);
        }

        /**
         * Alias of savedStateHandleHolder(...) returning the concrete builder type.
         */
        public final RetainedComponentBuilder withSavedStateHandleHolder(SavedStateHandleHolder holder) {
            this.savedStateHandleHolder = Objects.requireNonNull(holder);
            return this;
        }

    }
}
