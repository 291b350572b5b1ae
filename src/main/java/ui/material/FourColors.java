/*
 * Holds four packed long colors that FabContent uses as enabled and disabled background and
 * content pairs, with value equality and a hash built from all four.
 */
package ui.material;

import hashing.HashConfig;

import layer.ColorValue;

public final class FourColors {
    public final long first;
    public final long fourth;
    public final long second;
    public final long third;

    public FourColors(long first, long second, long third, long fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Each field pair is compared with ColorValue.same rather than ==, and a subclass instance
     * never equals this one because the classes must match exactly.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || FourColors.class != other.getClass()) {
            return false;
        }
        FourColors otherColors = (FourColors) other;
        if (!ColorValue.same(this.first, otherColors.first)) {
            return false;
        }
        if (!ColorValue.same(this.second, otherColors.second)) {
            return false;
        }
        if (!ColorValue.same(this.third, otherColors.third)) {
            return false;
        }
        if (!ColorValue.same(this.fourth, otherColors.fourth)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int defaultHash = ColorValue.defaultHash;
        HashConfig.Companion companion = HashConfig.instance;
        // Expands to ((h(first) * 31 + h(second)) * 31 + h(third)) * 31 + h(fourth), wrapping on
        // overflow; with every long hash equal to 1 this gives 30784.
        int combined = StringBuilderUtils.combineHash(StringBuilderUtils.combineHash(Long.hashCode(this.first) * 31, 31, this.second), 31, this.third);
        return Long.hashCode(this.fourth) + combined;
    }
}
