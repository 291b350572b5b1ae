/*
 * Runnable adapter whose run calls invoke on the wrapped StartupViewFactory and discards its
 * result.
 */
package com.calbeza.startupmodule;

public final class StartupRunnable implements Runnable {
    public final StartupViewFactory action;

    public StartupRunnable(StartupViewFactory action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.invoke();
    }
}
