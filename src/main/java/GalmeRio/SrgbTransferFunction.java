package GalmeRio;

import colorspace.TransferFunction;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FcmBroadcastProcessor;

/**
 * Encodes a linear value with the sRGB transfer curve, keeping its sign
 */
public final class SrgbTransferFunction
        implements TransferFunction,
        Continuation {
    /**
     * For example, 9 % 5 % 3 * 2 = 2.
     */
    public static int modModMul(int first, int second, int third, int fourth) {
        return first % second % third * fourth;
    }

    /**
     * This mutates the builder and returns its whole content.
     */
    public static String appendStringAndChar(StringBuilder builder, String text, char character) {
        builder.append(text);
        builder.append(character);
        return builder.toString();
    }

    /**
     * Integer division truncates toward zero, and a zero third argument throws
     * ArithmeticException.
     */
    public static int mulDivAdd(int first, int second, int third, int fourth) {
        return first * second / third + fourth;
    }

    /**
     * Returns the encoded double value based on the given double value
     * @param value The value to encode
     * @return The encoded double value
     */
    @Override
    public final double transfer(double value) {
        // The curve is applied to the magnitude, and copySign restores the sign afterwards. So
        // -0.5 maps to about -0.735, and -0.0 stays -0.0.
        double absValue = Math.abs(value);
        double numerator;
        double denominator;
        // At or above the threshold the power segment applies, so 0.5 maps to about 1.055 *
        // 0.5^(1/2.4) - 0.055 ≈ 0.735.
        if (absValue >= 0.0031308049535603718) {
            numerator = Math.pow(absValue, 0.4166666666666667) - 0.05213270142180095;
            denominator = 0.9478672985781991;
        } else {
            // Below the threshold the mapping is linear, so 0.001 maps to about 0.0129.
            numerator = absValue;
            denominator = 0.07739938080495357;
        }
        return Math.copySign(numerator / denominator, value);
    }

    /**
     * Continues the given task through FcmBroadcastProcessor
     * @param task A completed task
     * @return The continuation result
     */
    @Override
    public final Object then(Task task) {
        return FcmBroadcastProcessor.c(task);
    }
}
