package app.dispatch;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

/** Layout container that injects its dependencies through the generated component when created. */
public abstract class InjectableContainer extends LayoutView implements X4.b_2 {

    private U4.g_2 delegate;
    private boolean initialized;

    /**
     * In edit mode the constructor returns before injecting, so layout previews never need the
     * component.
     */
    public InjectableContainer(Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
        injectComponent();
    }

    /**
     * Created on first use and cached, so later calls share one delegate.
     */
    public final U4.g_2 getDelegate() {
        if (this.delegate == null) {
            this.delegate = new U4.g_2(this);
        }
        return this.delegate;
    }

    public final X4.b_2 getLifecycleDelegate() {
        return getDelegate();
    }

    /**
     * Builds a new delegate on each call, separate from the cached one.
     */
    public final U4.g_2 createDelegate() {
        return new U4.g_2(this);
    }

    /**
     * The flag is set before injectInto runs. A re-entrant call, or a retry after it throws, does
     * nothing. The cast needs this object to be a LoginView.
     */
    public final void injectComponent() {
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        ((ContainerInjector) x0()).injectInto((LoginView) this);
    }

    @Override
    public final Object x0() {
        return getDelegate().x0();
    }
}
