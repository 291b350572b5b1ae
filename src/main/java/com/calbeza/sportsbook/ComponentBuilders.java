package com.calbeza.sportsbook;

import app.dispatch.ComponentInjector;
import app.dispatch.ContainerInjector;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.calbeza.cardstack.CardCallback;
import com.calbeza.cardstack.CardFieldListener;
import com.calbeza.cardstack.CardListener;
import com.calbeza.cardstack.CardStackInjector;
import com.calbeza.cardstack.StateListener;
import com.calbeza.headermodule.HeaderInjector;
import com.calbeza.loginmodule.LoginStep;
import com.calbeza.mainmodule.CommandInjector;
import com.calbeza.mainmodule.ContentBinder;
import com.calbeza.mainmodule.MainViewListener;
import com.calbeza.mainmodule.PanelListener;
import com.calbeza.mainmodule.RootInjector;
import com.calbeza.mainmodule.RouteInjector;
import com.calbeza.mainmodule.TabListener;
import com.calbeza.mainmodule.tabs.mybets.MyBetsInjector;
import com.calbeza.quickdepositmodule.DepositViewInjector;
import com.calbeza.quickdepositmodule.ProfileViewInjector;
import com.calbeza.quickdepositmodule.SummaryViewInjector;
import com.calbeza.quickdepositmodule.ViewInjector;
import com.calbeza.tabbarmodule.TabBarInjector;
import com.calbeza.pushnotificationslib.ImageLoaderProvider;

import components.ActivityComponent;
import components.FragmentComponent;
import components.HostComponent;
import components.MapComponent;
import components.RetainedComponent;
import components.ServiceComponent;
import components.ViewComponent;
import com.calbeza.sportsbook.ActivityComponentBuilder;
import builders.FragmentComponentBuilder;
import builders.HostComponentBuilder;
import builders.MapComponentBuilder;
import builders.RetainedComponentBuilder;
import builders.ServiceComponentBuilder;
import builders.ViewComponentBuilder;
import lifecycle.RetainedLifecycle;
import lifecycle.ViewModelLifecycle;
import factories.ActivityCreatorEntry;
import factories.ActivityEntry;
import factories.FactorySet;
import factories.ViewModelFactory;
import generated.ComponentBase;
import managers.ActivityComponentHolder;
import managers.RetainedComponentHolder;
import managers.StateHandleHolder;
import managers.ViewComponentHolder;
import entry.AppModule;

import java.util.Map;
import java.util.Set;

/**
 * Holder for the scoped component types and their builders; the private constructor keeps it from
 * being instantiated. The builder accessors form a tree: application gives retained and service,
 * retained gives activity, activity gives view, map and fragment, and fragment gives view host.
 */
public final class ComponentBuilders {
    private ComponentBuilders() {}

    /**
     * Built from a host View. This scope exposes no child builder.
     */
    public abstract static class ViewHostScoped implements HostComponent, ComponentBase {
        public interface Builder extends HostComponentBuilder {
            HostComponentBuilder hostView(View view);

            HostComponent build();
        }
    }

    /**
     * Hands out builders for view host components created inside this fragment scope.
     */
    public abstract static class FragmentScoped implements FragmentComponent, ComponentBase {
        public abstract FactorySet getFragmentFactorySet();

        public abstract HostComponentBuilder hostComponentBuilder();

        public interface Builder extends FragmentComponentBuilder {
            FragmentComponentBuilder fragment(Fragment fragment);

            FragmentComponent build();
        }
    }

    /**
     * A single view component implements every listed view injector interface, so views from all
     * of these modules inject through the same component type.
     */
    public abstract static class ViewScoped implements CardStackInjector, StateListener, CardFieldListener, CardListener,
            CardCallback, HeaderInjector, LoginStep, ComponentInjector, ContainerInjector, ContentBinder,
            MainViewListener, CommandInjector, RootInjector, PanelListener, RouteInjector, TabListener, MyBetsInjector,
            DepositViewInjector, SummaryViewInjector, ProfileViewInjector, ViewInjector, TabBarInjector, ViewComponent,
            ComponentBase {
        public interface Builder extends ViewComponentBuilder {
            @Override
            ViewComponentBuilder view(View view);

            @Override
            ViewComponent build();
        }
    }

    /**
     * Supplies both the plain and the assisted view model maps. Its builder takes a view model
     * lifecycle and a saved state handle.
     */
    public abstract static class MapScoped implements MapComponent, ViewModelFactory.FactoriesEntry, ComponentBase {
        @Override
        public abstract Map getViewModelMap();

        @Override
        public abstract Map getAssistedViewModelMap();

        public interface Builder extends MapComponentBuilder {
            @Override
            MapComponentBuilder lifecycle(ViewModelLifecycle lifecycle);

            @Override
            MapComponentBuilder savedState(SavedStateHandle handle);

            @Override
            MapComponent build();
        }
    }

    /**
     * Besides injecting MainActivity, this exposes the builders for view, map and fragment
     * components created under an activity.
     */
    public abstract static class ActivityScoped implements ActivityInjector, ActivityComponent, ActivityEntry,
            ActivityCreatorEntry, ViewComponentHolder.BuilderEntry, ComponentBase {
        @Override
        public abstract FactorySet getFactorySet();

        @Override
        public abstract Map getViewModelKeys();

        @Override
        public abstract ViewComponentBuilder viewComponentBuilder();

        @Override
        public abstract MapComponentBuilder mapComponentBuilder();

        public abstract FragmentComponentBuilder fragmentComponentBuilder();

        public interface Builder extends ActivityComponentBuilder {
            @Override
            ActivityComponentBuilder activity(Activity activity);

            @Override
            ActivityComponent build();
        }
    }

    /**
     * Owns the retained lifecycle and is the only scope here that hands out activity component
     * builders.
     */
    public abstract static class RetainedScoped implements RetainedComponent, ActivityComponentHolder.BuilderEntry,
            RetainedComponentHolder.LifecycleEntry, ComponentBase {
        @Override
        public abstract RetainedLifecycle getRetainedLifecycle();

        @Override
        public abstract ActivityComponentBuilder activityComponentBuilder();

        public interface Builder extends RetainedComponentBuilder {
            @Override
            RetainedComponentBuilder stateHolder(StateHandleHolder holder);

            @Override
            RetainedComponent build();
        }
    }

    public abstract static class ServiceScoped implements ServiceComponent, ComponentBase {
        public interface Builder extends ServiceComponentBuilder {
            ServiceComponentBuilder service(Service service);

            ServiceComponent build();
        }
    }

    /**
     * Root of the tree: through AppInjector it injects App, and it hands out retained and service
     * builders.
     */
    public abstract static class ApplicationScoped implements AppModule, ImageLoaderProvider, AppInjector,
            RetainedComponentHolder.BuilderEntry, ComponentBase {
        @Override
        public abstract RetainedComponentBuilder retainedComponentBuilder();

        public abstract Set getBindingSet();

        public abstract ServiceComponentBuilder serviceComponentBuilder();
    }

    /**
     * Each binding interface exposes a scope's concrete Builder as its generic builder type.
     */
    public interface ViewHostBuilderBinding {
        HostComponentBuilder bindViewHostBuilder(ViewHostScoped.Builder builder);
    }

    public interface FragmentBuilderBinding {
        FragmentComponentBuilder bindFragmentBuilder(FragmentScoped.Builder builder);
    }

    public interface ViewBuilderBinding {
        ViewComponentBuilder bindViewBuilder(ViewScoped.Builder builder);
    }

    public interface MapBuilderBinding {
        MapComponentBuilder bindMapBuilder(MapScoped.Builder builder);
    }

    public interface ActivityBuilderBinding {
        ActivityComponentBuilder bindActivityBuilder(ActivityScoped.Builder builder);
    }

    public interface RetainedBuilderBinding {
        RetainedComponentBuilder bindRetainedBuilder(RetainedScoped.Builder builder);
    }

    public interface ServiceBuilderBinding {
        ServiceComponentBuilder bindServiceBuilder(ServiceScoped.Builder builder);
    }
}
