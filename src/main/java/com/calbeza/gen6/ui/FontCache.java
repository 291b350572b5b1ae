/*
 * Hands out shared records of typeface, size and style for the default font family in several
 * weights. Each getter builds a key from a variant prefix and the size. On first use it stores a
 * new record in one static HashMap, and on later calls it returns that same record. Distinct
 * prefixes keep equal sizes of different variants apart.
 */
package com.calbeza.gen6.ui;

import android.graphics.Typeface;
import android.os.Build;

import java.util.HashMap;

public class FontCache {
    /**
     * Keys join the prefix and Float's string form, so getSized(14f) uses "d-14.0" while
     * getBold(14f) uses "db-14.0".
     */
    private static final HashMap<String, FontCache> cache = new HashMap<>();
    private static Typeface headerTypeface = null;
    /**
     * Every caller asking for the same key gets the same record, so writing these public fields
     * changes the font for all of them.
     */
    public float size;
    public int style;
    public Typeface typeface;

    private FontCache(Typeface typeface, float size, int style) {
        this.typeface = typeface;
        this.size = size;
        this.style = style;
    }

    public static FontCache getSized(float size) {
        String str = "d-" + size;
        HashMap<String, FontCache> map = cache;
        if (!map.containsKey(str)) {
            map.put(str, new FontCache(Typeface.DEFAULT, size, 0));
        }
        return map.get(str);
    }

    public static FontCache getBold(float size) {
        String str = "db-" + size;
        HashMap<String, FontCache> map = cache;
        if (!map.containsKey(str)) {
            map.put(str, new FontCache(Typeface.DEFAULT_BOLD, size, 0));
        }
        return map.get(str);
    }

    public static FontCache getBoldItalic(float size) {
        String str = "dbi-" + size;
        HashMap<String, FontCache> map = cache;
        if (!map.containsKey(str)) {
            // Style 3 is Typeface.BOLD_ITALIC, applied on top of the bold default typeface.
            map.put(str, new FontCache(Typeface.DEFAULT_BOLD, size, 3));
        }
        return map.get(str);
    }

    // The names the views use: regular, bold and heavy (the header weight).
    public static FontCache Default(float size) {
        return getSized(size);
    }

    public static FontCache DefaultBold(float size) {
        return getBold(size);
    }

    public static FontCache DefaultHeavy(float size) {
        return getHeader(size);
    }

    public static FontCache getHeader(float size) {
        // The header typeface is built on the first call and reused for every size: weight 900
        // from API 28, and the plain bold default before that.
        if (headerTypeface == null) {
            if (Build.VERSION.SDK_INT >= 28) {
                headerTypeface = TypefaceHelper.createBoldTypeface(Typeface.DEFAULT);
            } else {
                headerTypeface = Typeface.DEFAULT_BOLD;
            }
        }
        String str = "dh-" + size;
        HashMap<String, FontCache> map = cache;
        if (!map.containsKey(str)) {
            map.put(str, new FontCache(headerTypeface, size, 0));
        }
        return map.get(str);
    }

    public static FontCache getItalic(float size) {
        String str = "di-" + size;
        HashMap<String, FontCache> map = cache;
        if (!map.containsKey(str)) {
            map.put(str, new FontCache(Typeface.DEFAULT, size, 2));
        }
        return map.get(str);
    }

    public static FontCache getSemiBold(float size) {
        String str = "dsb-" + size;
        HashMap<String, FontCache> map = cache;
        if (!map.containsKey(str)) {
            // Weight 600 needs the API 28 Typeface.create overload; older devices get the regular
            // bold default instead.
            if (Build.VERSION.SDK_INT >= 28) {
                Typeface typeface = Typeface.create(Typeface.DEFAULT, 600, false);
                map.put(str, new FontCache(typeface, size, 0));
            } else {
                map.put(str, new FontCache(Typeface.DEFAULT_BOLD, size, 0));
            }
        }
        return map.get(str);
    }
}
