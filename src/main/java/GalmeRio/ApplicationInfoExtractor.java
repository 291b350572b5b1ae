package GalmeRio;

import android.content.Context;

import animation.GsonHelper;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;

/**
 * Extracts a library version string and passes float values through unchanged
 */
public final class ApplicationInfoExtractor
        implements LibraryVersionComponent.VersionExtractor,
        GsonHelper {
    /**
     * The sum wraps silently on int overflow.
     */
    public static int sumOfFour(int first, int second, int third, int fourth) {
        return first + second + third + fourth;
    }

    /**
     * Evaluated as ((first * second) % third) % fourth.
     */
    public static int mulModMod(int first, int second, int third, int fourth) {
        return first * second % third % fourth;
    }

    /**
     * Returns the value unchanged
     * @param value The input value
     * @return The same value
     */
    @Override
    public float transform(float value) {
        return value;
    }

    /**
     * Extracts a version string from the given context
     * @param object the Context, getApplicationContext.
     * @return The extracted version string
     */
    @Override
    public final String extract(Object object) {
        return FirebaseCommonRegistrar.c((Context)object);
    }
}
