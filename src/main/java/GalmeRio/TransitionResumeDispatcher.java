/*
 * Forwards a transition resume to one listener and, as a transport Transformer, turns a messaging
 * client event extension into bytes for sending.
 */
package GalmeRio;

import androidx.transition.Transition;

import com.google.android.datatransport.Transformer;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

/**
 * A Transition Dispatcher that calls onTransitionResume for the listeners
 */
public final class TransitionResumeDispatcher
        implements Transition.j_2,
        Transformer {
    /**
     * Evaluates as ((first % second) * third) + fourth, e.g. 7 % 3 = 1, 1 * 4 + 1 = 5.
     */
    public static int modMulAdd(int first, int second, int third, int fourth) {
        return first % second * third + fourth;
    }

    public static int mulAddMul(int first, int second, int third, int fourth) {
        return (first * second + third) * fourth;
    }

    @Override
    public final void a(Transition.i_2 listener, Transition transition, boolean reverse) {
        // The reverse flag is dropped because the resume callback takes only the transition.
        listener.onTransitionResume(transition);
    }

    @Override
    public final Object apply(Object extension) {
        // The input must be a MessagingClientEventExtension; the transformer's output is its
        // serialized byte array.
        return ((MessagingClientEventExtension)extension).toByteArray();
    }
}
