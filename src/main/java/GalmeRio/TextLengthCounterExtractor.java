package GalmeRio;

import android.content.Context;
import android.text.Editable;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;

/**
 * Used for counting text length and extracting a library version string
 */
public final class TextLengthCounterExtractor
        implements TextInputLayout.LengthCounter,
        LibraryVersionComponent.VersionExtractor {
    /**
     * Evaluated as ((first + second) % third) + fourth, for example (5 + 4) % 7 + 1 = 3.
     */
    public static int addModAdd(int first, int second, int third, int fourth) {
        return (first + second) % third + fourth;
    }

    /**
     * This mutates the builder and returns all of its content, including text added before the
     * call.
     */
    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * returns the length of the given editable text
     * @param str the text to be measured
     * @return The length counted by TextInputLayout
     */
    @Override
    public final int countLength(Editable str) {
        return TextInputLayout.b(str);
    }

    /**
     * Extracts a version string from the given context
     * @param object the Context, getApplicationContext.
     * @return The extracted version string
     */
    @Override
    public final String extract(Object object) {
        return FirebaseCommonRegistrar.b((Context)object);
    }
}
