package GalmeRio;

import android.util.Pair;

import com.optimove.android.main.sdk_configs.ConfigsFetcher;

import logging.SdkLogger;

/**
 * Attaches future completers through androidx.work and logs configuration fetch failures.
 */
public final class ConfigFetchErrorHandler implements androidx.concurrent.futures.b_2.c_2, ConfigsFetcher.ConfigsErrorListener {
    /**
     * A null prefix throws NullPointerException from the StringBuilder constructor. The number is
     * appended in decimal, so concatInt(7, "v") gives "v7".
     */
    public static String concatInt(int number, String prefix) {
        return new StringBuilder(prefix).append(number).toString();
    }

    /**
     * A null text is appended as "null" rather than throwing.
     */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder().append(text);
    }

    @Override
    public Object a(androidx.concurrent.futures.b_2.a_2 completer) {
        return androidx.work.c_2.a(completer);
    }

    /**
     * Handles the case when the configuration file fails to download
     * @param error The error message
     */
    public void b(final String error) {
        // The error fills the single %s in the message, and level 5 is passed through unchanged.
        Object[] args = {error};
        // The two parts of the caller info pair go to the logger as its second and third
        // arguments.
        Pair pair = SdkLogger.callerInfo();
        SdkLogger.log(5, (String) pair.first, (String) pair.second, "Failed to get configuration file due to - %s", args);
    }
}
