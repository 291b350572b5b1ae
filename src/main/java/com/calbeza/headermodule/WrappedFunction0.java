/*
 * Wraps another Function0, calling it and returning Unit in place of its result. Case 0 and the
 * fallback run the same steps, so i does not change the outcome.
 */
package com.calbeza.headermodule;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WrappedFunction0 implements Function0 {

    public final int i;
    public final Function0 x;

    public WrappedFunction0(Function0 function0, int i) {
        this.i = i;
        this.x = function0;
    }

    @Override
    public final Object invoke() {
        switch (i) {
            case 0:
                Function0 function0 = this.x;

                function0.invoke();

                return Unit.INSTANCE;
        }

        Function0 function02 = this.x;

        function02.invoke();

        return Unit.INSTANCE;
    }


}
