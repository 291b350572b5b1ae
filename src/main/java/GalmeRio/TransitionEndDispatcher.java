/*
 * Forwards a transition end, including its reverse flag, to one listener, and holds a few
 * arithmetic and string-building helpers.
 */
package GalmeRio;

import androidx.transition.Transition;

/**
 * A Transition Dispatcher that calls onTransitionEnd for the listeners
 */
public final class TransitionEndDispatcher
        implements Transition.j_2 {
    /**
     * Accepts only 1 to 4: returns false for 1 and 2 and true for 3 and 4; any other value reaches
     * throw null and raises NullPointerException.
     */
    public static boolean isThirdOrFourth(int value) {
        if (value != 1 && value != 2) {
            if (value != 3) {
                if (value != 4) {
                    throw null;
                }
                return true;
            }
            return true;
        }
        return false;
    }

    public static int sumMod(int first, int second, int third, int fourth) {
        return (first + second + third) % fourth;
    }

    /**
     * The long goes in as decimal text before the string, e.g. 42 and "ms" give "42ms", and the
     * builder keeps the appended text.
     */
    public static String appendLongAndString(long number, String text, StringBuilder builder) {
        builder.append(number);
        builder.append(text);
        return builder.toString();
    }

    public static StringBuilder builderOfTwo(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    @Override
    public final void a(Transition.i_2 listener, Transition transition, boolean reverse) {
        // The reverse flag is passed on so the listener can tell a reversed run from a forward
        // one.
        listener.onTransitionEnd(transition, reverse);
    }
}
