/*
 * Forwards a transition pause to one listener, and holds three integer helpers, one of which
 * hashes a float.
 */
package GalmeRio;

import androidx.transition.Transition;

/**
 * A Transition Dispatcher that calls onTransitionPause for the listeners
 */
public final class TransitionPauseDispatcher
        implements Transition.j_2 {
    /**
     * Float.hashCode works on the float's bit pattern, so 0.0f and -0.0f hash differently; 0.0f
     * hashes to 0, so (0 + 3) * 31 = 93.
     */
    public static int hashFloatAddMul(float value, int addend, int factor) {
        return (Float.hashCode(value) + addend) * factor;
    }

    public static int modAddMul(int first, int second, int third, int fourth) {
        return (first % second + third) * fourth;
    }

    public static int addMulAdd(int first, int second, int third, int fourth) {
        return (first + second) * third + fourth;
    }

    @Override
    public final void a(Transition.i_2 listener, Transition transition, boolean reverse) {
        // The reverse flag is dropped because the pause callback takes only the transition.
        listener.onTransitionPause(transition);
    }
}
