/*
 * Forwards a transition cancellation to one listener and, as a result callback, hands the result
 * list to MainActivity.handleResults; it also holds two modular arithmetic helpers.
 */
package GalmeRio;

import androidx.transition.Transition;

import callback.ResultCallback;

import com.calbeza.sportsbook.MainActivity;

import java.util.List;

/**
 * A Transition Dispatcher that calls onTransitionCancel for the listeners
 */
public final class TransitionCancelDispatcher
        implements Transition.j_2,
        ResultCallback {
    public static int addModMod(int first, int second, int third, int fourth) {
        // Example: (5 + 6) % 7 % 3 = 4 % 3 = 1.
        return (first + second) % third % fourth;
    }

    public static int modModAdd(int first, int second, int third, int fourth) {
        return first % second % third + fourth;
    }

    @Override
    public final void a(Transition.i_2 listener, Transition transition, boolean reverse) {
        // The reverse flag is dropped because the cancel callback takes only the transition.
        listener.onTransitionCancel(transition);
    }

    @Override
    public final void onResult(Object result) {
        // The result must be a List, otherwise the cast throws ClassCastException.
        MainActivity.handleResults((List)result);
    }
}
