/*
 * Base layout that asks its generated component to inject fields as soon as it is constructed,
 * except in the layout editor. The component comes from a ViewComponentManager built lazily on
 * first use. The cast to LoginView means a subclass that is not a LoginView throws
 * ClassCastException when injecting.
 */
package app.dispatch;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/** Layout container that injects its dependencies through the generated component when created. */
public abstract class InjectableContainer extends LayoutView implements GeneratedComponentManager<Object> {

    private ViewComponentManager delegate;
    /**
     * Set before injecting, so any later call to injectComponent returns early.
     */
    private boolean initialized;

    public InjectableContainer(Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
        injectComponent();
    }

    public final ViewComponentManager getDelegate() {
        if (this.delegate == null) {
            this.delegate = new ViewComponentManager(this, false);
        }
        return this.delegate;
    }

    public final GeneratedComponentManager<Object> getLifecycleDelegate() {
        return getDelegate();
    }

    /**
     * Builds a new manager on every call without replacing the cached delegate, so
     * generatedComponent keeps using the first one.
     */
    public final ViewComponentManager createDelegate() {
        return new ViewComponentManager(this, false);
    }

    public final void injectComponent() {
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        ((ContainerInjector) generatedComponent()).injectInto((LoginView) this);
    }

    @Override
    public final Object generatedComponent() {
        return getDelegate().generatedComponent();
    }
}
