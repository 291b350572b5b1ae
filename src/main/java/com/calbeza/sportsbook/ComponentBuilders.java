/*
 * Declares the abstract component types and builder contracts for eight Hilt scopes: application,
 * activity-retained, activity, fragment, view, view-with-fragment, view-model and service. Each
 * scoped class hands out, through the entry-point interfaces it implements, the builders for the
 * scopes beneath it. The application component yields retained and service builders, and the
 * retained component yields the activity builder. The activity component yields view, fragment and
 * view-model builders, and the fragment component yields the view-with-fragment builder. Each
 * Builder takes the Android object or state its scope is tied to before build. The binding
 * interfaces at the end expose each concrete Builder as Hilt's generic builder type.
 */
package com.calbeza.sportsbook;

import app.dispatch.ComponentInjector;
import app.dispatch.ContainerInjector;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.calbeza.cardstack.CardCallback;
import com.calbeza.cardstack.HorseRacePopupCardInjector;
import com.calbeza.cardstack.CardListener;
import com.calbeza.cardstack.CardStackInjector;
import com.calbeza.cardstack.StateListener;
import com.calbeza.headermodule.HeaderInjector;
import com.calbeza.loginmodule.LoginStep;
import com.calbeza.mainmodule.CommandInjector;
import com.calbeza.mainmodule.ContentBinder;
import com.calbeza.mainmodule.CasinoWebsiteListener;
import com.calbeza.mainmodule.RacingPageListener;
import com.calbeza.mainmodule.RootInjector;
import com.calbeza.mainmodule.RouteInjector;
import com.calbeza.mainmodule.InPlayCardListener;
import com.calbeza.mainmodule.tabs.mybets.MyBetsInjector;
import com.calbeza.quickdepositmodule.DepositViewInjector;
import com.calbeza.quickdepositmodule.ProfileViewInjector;
import com.calbeza.quickdepositmodule.SummaryViewInjector;
import com.calbeza.quickdepositmodule.ViewInjector;
import com.calbeza.tabbarmodule.HomeTabBarItemInjector;
import com.calbeza.pushnotificationslib.ImageLoaderProvider;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import entrypoints.SettingsServiceEntryPoint;

import java.util.Map;
import java.util.Set;

public final class ComponentBuilders {
    /**
     * Only a namespace for nested types; the private constructor blocks instances from outside the
     * class.
     */
    private ComponentBuilders() {}

    /**
     * Component for views created inside a fragment; it declares no accessors and is reached
     * through the fragment component's viewWithFragmentComponentBuilder.
     */
    public abstract static class ViewHostScoped implements ViewWithFragmentComponent, GeneratedComponent {
        public interface Builder extends ViewWithFragmentComponentBuilder {
            /**
             * Binds the View this component serves and returns the builder, so build can follow in
             * a chain.
             */
            ViewWithFragmentComponentBuilder view(View view);

            ViewWithFragmentComponent build();
        }
    }

    /**
     * Fragment component: it serves Hilt's fragment view-model factory entry point and, through
     * the builder entry point, creates view-with-fragment components for views in this fragment.
     */
    public abstract static class FragmentScoped implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
            ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
        /**
         * Supplies the factory Hilt uses to choose view-model factories for the fragment.
         */
        public abstract InternalFactoryFactory getHiltInternalFactoryFactory();

        public abstract ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder();

        public interface Builder extends FragmentComponentBuilder {
            /**
             * Binds the Fragment instance the built component is tied to.
             */
            FragmentComponentBuilder fragment(Fragment fragment);

            FragmentComponent build();
        }
    }

    /**
     * View component that also implements the injector and listener interfaces of many feature
     * modules, so one component type can inject card stack, header, login, main, deposit, tab bar
     * and other views; it is created from the activity component's viewComponentBuilder.
     */
    public abstract static class ViewScoped implements CardStackInjector, StateListener, HorseRacePopupCardInjector, CardListener,
            CardCallback, HeaderInjector, LoginStep, ComponentInjector, ContainerInjector, ContentBinder,
            CasinoWebsiteListener, CommandInjector, RootInjector, RacingPageListener, RouteInjector, InPlayCardListener, MyBetsInjector,
            DepositViewInjector, SummaryViewInjector, ProfileViewInjector, ViewInjector, HomeTabBarItemInjector, ViewComponent,
            GeneratedComponent {
        public interface Builder extends ViewComponentBuilder {
            @Override
            ViewComponentBuilder view(View view);

            @Override
            ViewComponent build();
        }
    }

    /**
     * View-model component whose two maps, keyed by view-model class, are what
     * HiltViewModelFactory reads: one holds providers for plain view models, and the other holds
     * assisted factories as untyped objects.
     */
    public abstract static class MapScoped implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
        @Override
        public abstract Map<Class<?>, javax.inject.Provider<androidx.lifecycle.ViewModel>> getHiltViewModelMap();

        @Override
        public abstract Map<Class<?>, Object> getHiltViewModelAssistedMap();

        /**
         * Both the ViewModelLifecycle and the SavedStateHandle of the view model being created are
         * bound before build.
         */
        public interface Builder extends ViewModelComponentBuilder {
            @Override
            ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle);

            @Override
            ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle);

            @Override
            ViewModelComponent build();
        }
    }

    /**
     * Activity component: it injects MainActivity through ActivityInjector, supplies the
     * view-model factory pieces and the map of view-model classes Hilt knows, and creates view,
     * fragment and view-model components.
     */
    public abstract static class ActivityScoped implements ActivityInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
            HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint,
            FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {
        @Override
        public abstract InternalFactoryFactory getHiltInternalFactoryFactory();

        @Override
        public abstract Map<Class<?>, Boolean> getViewModelKeys();

        @Override
        public abstract ViewComponentBuilder viewComponentBuilder();

        @Override
        public abstract ViewModelComponentBuilder getViewModelComponentBuilder();

        public abstract FragmentComponentBuilder fragmentComponentBuilder();

        /**
         * Built from the Activity instance it serves.
         */
        public interface Builder extends ActivityComponentBuilder {
            @Override
            ActivityComponentBuilder activity(Activity activity);

            @Override
            ActivityComponent build();
        }
    }

    /**
     * Retained component that outlives activity recreation; it exposes its own lifecycle and
     * creates activity components.
     */
    public abstract static class RetainedScoped implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
        @Override
        public abstract ActivityRetainedLifecycle getActivityRetainedLifecycle();

        @Override
        public abstract ActivityComponentBuilder activityComponentBuilder();

        /**
         * Bound with the SavedStateHandleHolder before build, giving retained-scope bindings
         * access to saved state.
         */
        public interface Builder extends ActivityRetainedComponentBuilder {
            @Override
            ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder);

            @Override
            ActivityRetainedComponent build();
        }
    }

    /**
     * Service component with no accessors; it is reached through the application component's
     * serviceComponentBuilder and built from the Service instance.
     */
    public abstract static class ServiceScoped implements ServiceComponent, GeneratedComponent {
        public interface Builder extends ServiceComponentBuilder {
            ServiceComponentBuilder service(Service service);

            ServiceComponent build();
        }
    }

    /**
     * Root component: it injects App through AppInjector, serves as the settings-service and
     * image-loader entry point, and creates retained and service components. Unlike the other
     * scoped classes, it declares no nested Builder.
     */
    public abstract static class ApplicationScoped implements SettingsServiceEntryPoint, ImageLoaderProvider, AppInjector,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
            ServiceComponentManager.ServiceComponentBuilderEntryPoint, GeneratedComponent {
        @Override
        public abstract ActivityRetainedComponentBuilder retainedComponentBuilder();

        /**
         * Because the elements are Boolean, the returned set holds at most two values, since
         * duplicates collapse.
         */
        public abstract Set<Boolean> getBindingSet();

        public abstract ServiceComponentBuilder serviceComponentBuilder();
    }

    /**
     * There is one binding per Builder, seven in all, and none for the application scope. Each
     * takes a concrete Builder and returns it as Hilt's generic builder type, which is the type
     * Hilt's component managers request.
     */
    public interface ViewHostBuilderBinding {
        ViewWithFragmentComponentBuilder bindViewHostBuilder(ViewHostScoped.Builder builder);
    }

    public interface FragmentBuilderBinding {
        FragmentComponentBuilder bindFragmentBuilder(FragmentScoped.Builder builder);
    }

    public interface ViewBuilderBinding {
        ViewComponentBuilder bindViewBuilder(ViewScoped.Builder builder);
    }

    public interface MapBuilderBinding {
        ViewModelComponentBuilder bindMapBuilder(MapScoped.Builder builder);
    }

    public interface ActivityBuilderBinding {
        ActivityComponentBuilder bindActivityBuilder(ActivityScoped.Builder builder);
    }

    public interface RetainedBuilderBinding {
        ActivityRetainedComponentBuilder bindRetainedBuilder(RetainedScoped.Builder builder);
    }

    public interface ServiceBuilderBinding {
        ServiceComponentBuilder bindServiceBuilder(ServiceScoped.Builder builder);
    }
}
