/*
 * Holds one float. For classId 0, invoke forces ManifestHolder to initialise and returns the float
 * boxed. For any other id, it passes the float to y3.b_2.e and returns that result.
 */
package com.calbeza.mainmodule;

import kotlin.jvm.functions.Function0;

public final class FloatProvider implements Function0 {
    public final int classId;
    public final float value;

    public FloatProvider(float value, int classId) {
        this.classId = classId;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        float value = this.value;
        switch (classId) {
            case 0:
                {
                    // Reads the static field so the class is initialised.
                    int stable = ManifestHolder.$stable;
                    // Returns the constructor's float unchanged, boxed as a Float.
                    return value;
                }
            default:
                return y3.b_2.e(value);
        }
    }
}
