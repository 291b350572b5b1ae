/*
 * Forwards a transition start with its reverse flag to one listener, and holds integer helpers
 * plus a message-building helper that does not return normally.
 */
package GalmeRio;

import androidx.transition.Transition;

import runtime.RuntimeChecks;

/**
 * A Transition Dispatcher that calls onTransitionStart for the listeners
 */
public final class TransitionStartDispatcher
        implements Transition.j_2 {
    public static int mulModMul(int first, int second, int third, int fourth) {
        return first * second % third * fourth;
    }

    /**
     * Builds a message from the number and three strings and passes it to RuntimeChecks.fail; if
     * fail returns, throw null raises NullPointerException.
     */
    public static void appendAndFail(StringBuilder builder, int number, String first, String second, String third) {
        builder.append(number);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        RuntimeChecks.fail(builder.toString());
        throw null;
    }

    public static int modModMod(int first, int second, int third, int fourth) {
        // A zero in second, third or fourth throws ArithmeticException.
        return first % second % third % fourth;
    }

    @Override
    public final void a(Transition.i_2 listener, Transition transition, boolean reverse) {
        // The reverse flag is passed on unchanged.
        listener.onTransitionStart(transition, reverse);
    }
}
