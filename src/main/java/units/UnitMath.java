/*
 * Static helpers for packed 64-bit values and for closing resources. packFloats puts the raw bits
 * of the first float in the high 32 bits and those of the second in the low 32. multiplySize reads
 * its scale factor in that same layout. scaleBy only ever lowers a level, and closeQuietly keeps
 * an incoming exception primary.
 */
package units;

import checks.Failures;
import errors.ThrowableUtils;
import geometry.SizeBuilder;
import geometry.Sizes;
import packed.PackedValues;
import scale.ScaleFactors;

import java.io.Closeable;

public class UnitMath {

    public static UnitMath instance;

    // Packs two float 32-bit values into one long 64-bit value.
    public static final long packFloats(float val1, float val2) {
        // The mask stops sign extension: a negative val2 has bit 31 set and would otherwise fill
        // the high word. Example: packFloats(1.0f, 2.0f) gives 0x3F800000_40000000.
        long result = (((long) Float.floatToRawIntBits(val1)) << 32) | (((long) Float.floatToRawIntBits(val2)) & 0xffffffffL);
        int token = ScaleFactors.token;
        return result;
    }

    public static final void closeQuietly(Closeable closeable, Throwable th) {
        try {
            if (closeable != null) {
                // With no pending throwable a close failure propagates; with one, the failure is
                // attached to th as suppressed, so th stays primary.
                if (th == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable th2) {
                    ThrowableUtils.addSuppressed(th, th2);
                }
            }
        } catch (Throwable undeclared) {
            // Whatever escaped is rethrown unwrapped; the generic cast in sneakyThrow gets a
            // checked exception past the compiler without a throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    public static final long scaleBy(long j, float f) {
        // A NaN factor, or one of 1.0 or more, returns j unchanged. For example, a level of 0.8
        // with f = 0.5 becomes 0.4, while f = 1.5 leaves it at 0.8.
        if (Float.isNaN(f) || f >= 1.0f) {
            return j;
        }
        return PackedValues.withLevel(j, PackedValues.level(j) * f);
    }

    public static final long multiplySize(long j, long j2) {
        float width = Sizes.width(j);
        long unspecified = ScaleFactors.UNSPECIFIED;
        if (j2 == unspecified) {
            Failures.raise("ScaleFactor is unspecified");
            throw null;
        }
        // The high 32 bits of j2 scale the width and the low 32 bits scale the height, matching
        // packFloats(x, y).
        float scaledWidth = Float.intBitsToFloat((int) (j2 >> 32)) * width;
        float height = Sizes.height(j);
        if (j2 == unspecified) {
            Failures.raise("ScaleFactor is unspecified");
            throw null;
        }
        return SizeBuilder.create(scaledWidth, Float.intBitsToFloat((int) (j2 & 0xffffffffL)) * height);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
