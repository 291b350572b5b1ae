/*
 * Supplies a version string to the platform-info version component by casting the context and
 * passing it to FirebaseCommonRegistrar.d. Beside that sit static arithmetic and string-building
 * helpers that share no state with it or with each other.
 */
package GalmeRio;

import android.content.Context;

import com.calbeza.gen6.ui.ComponentView;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;

/**
 * Extracts a library version string from the application context
 */
public final class PlatformInfoExtractor
        implements LibraryVersionComponent.VersionExtractor {
    /**
     * The companion argument is ignored and the result depends on ComponentView.getScale() at call
     * time, e.g. value 12 with scale 3 gives 4.
     */
    public static float divideByScale(ComponentView.Companion companion, float value) {
        return value / ComponentView.getScale();
    }

    /**
     * Java % keeps the dividend's sign, e.g. (-7 % 3 + 1) % 5 = (-1 + 1) % 5 = 0; a zero second or
     * fourth throws ArithmeticException.
     */
    public static int modAddMod(int first, int second, int third, int fourth) {
        return (first % second + third) % fourth;
    }

    public static StringBuilder builderOfFive(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth);
    }

    public static int mulModAdd(int first, int second, int third, int fourth) {
        return first * second % third + fourth;
    }

    /**
     * Extracts a version string
     * @param context The application context
     * @return The extracted version string
     */
    @Override
    public final String extract(Object context) {
        // Anything other than a Context fails the cast with ClassCastException.
        return FirebaseCommonRegistrar.d((Context)context);
    }
}
