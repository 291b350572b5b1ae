/*
 * Acts as a success continuation that ignores the fetched response and finishes with a task
 * already completed with null. It also carries unrelated static arithmetic and string helpers;
 * replaceInUrl reads the base URL from the given GlobalState companion, and the others depend only
 * on their arguments.
 */
package GalmeRio;

import com.calbeza.gen6.data.GlobalState;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import kotlin.text.StringsKt;

/**
 * Continues a remote config fetch with the fetched response.
 */
public final class RemoteConfigFetchContinuation implements SuccessContinuation {
    /**
     * Example: (5 - 1) * 2 + 0.5 = 8.5.
     */
    public static float subtractMultiplyAdd(float value, float offset, float factor, float addend) {
        return (value - offset) * factor + addend;
    }

    /**
     * Evaluates left to right as ((first % second) * third) % fourth, e.g. 7 % 4 = 3, 3 * 5 = 15,
     * 15 % 4 = 3.
     */
    public static int modMulMod(int first, int second, int third, int fourth) {
        return first % second * third % fourth;
    }

    /**
     * Builds a new string from the companion's base URL with every oldValue replaced; the stored
     * base URL is left as it was.
     */
    public static String replaceInUrl(GlobalState.Companion companion, String oldValue, String newValue, boolean ignoreCase) {
        return StringsKt.replace(companion.getBaseUrl(), oldValue, newValue, ignoreCase);
    }

    public static String concatThree(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    public static StringBuilder builderOfThree(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * Appends into the caller's builder in place, the int as decimal text, and returns nothing.
     */
    public static void appendIntAndStrings(StringBuilder builder, int number, String first, String second, String third) {
        builder.append(number);
        builder.append(first);
        builder.append(second);
        builder.append(third);
    }

    /**
     * The product can overflow and wrap before the modulo is taken.
     */
    public static int mulAddMod(int first, int second, int third, int fourth) {
        return (first * second + third) % fourth;
    }

    /**
     * Handles returned configuration files from the backend
     * @param fetchResponse Fetch response presenting the configuration file
     * @return The continuation task
     */
    @Override
    public Task then(Object fetchResponse) {
        // Whatever the response holds, the returned task is already complete with a null result,
        // so work chained after it runs at once with nothing.
        return Tasks.forResult(null);
    }
}
