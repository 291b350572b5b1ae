/*
 * Immutable vector group holding a name, rotation about a pivot, scale, translation, children and
 * clip paths, with defaults picked by a bit mask.
 */
package app.vector;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class VectorGroup {

    @NotNull
    public final String name;
    public final float rotation;
    public final float pivotX;
    public final float pivotY;
    public final float scaleX;
    public final float scaleY;
    public final float translateX;
    public final float translateY;

    @NotNull
    public final List<? extends Dispatcher> children;
    @NotNull
    public final List<CardStackDelegate> clipPaths;

    public VectorGroup() {
        // 1023 sets every mask bit the constructor checks, so all fields take defaults and the
        // null arguments are never stored.
        this(null, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, null, 1023);
    }

    /**
     * Each set bit in i discards one argument for its default: 1 name (""), 2 rotation, 4 and 8
     * pivot, 64 and 128 translation (all 0), 16 and 32 scale (1), 256 children (EaseFunction.a).
     * With i = 48 only both scales become 1.
     */
    public VectorGroup(String str, float f, float f2, float f3, float f4, float f5, float f6, float f7, List list, int i) {
        List list2;
        if ((i & 256) != 0) {
            list2 = EaseFunction.a;
        } else {
            list2 = list;
        }
        // clipPaths always starts as a fresh empty list, whatever arguments are passed.
        ArrayList<CardStackDelegate> arrayList = new ArrayList<>();
        String str2 = (i & 1) != 0 ? "" : str;
        float f8 = (i & 2) != 0 ? 0.0f : f;
        float f9 = (i & 4) != 0 ? 0.0f : f2;
        float f10 = (i & 8) != 0 ? 0.0f : f3;
        float f11 = (i & 16) != 0 ? 1.0f : f4;
        float f12 = (i & 32) != 0 ? 1.0f : f5;
        float f13 = (i & 64) != 0 ? 0.0f : f6;
        float f14 = (i & 128) != 0 ? 0.0f : f7;
        this.name = str2;
        this.rotation = f8;
        this.pivotX = f9;
        this.pivotY = f10;
        this.scaleX = f11;
        this.scaleY = f12;
        this.translateX = f13;
        this.translateY = f14;
        this.children = list2;
        this.clipPaths = arrayList;
    }

}
