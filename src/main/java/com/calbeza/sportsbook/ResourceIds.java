/*
 * Holds integer resource identifiers grouped by kind: dimensions, drawables, colors, styles,
 * texts, strings, icons and layouts. Each group is a final nested class with a private constructor
 * and is used only for its static fields.
 */
package com.calbeza.sportsbook;

public final class ResourceIds {
    /**
     * Private constructor: only the nested groups are used, and no instance is made.
     */
    private ResourceIds() {
    }

    public static final class DimenResources {
        private DimenResources() {
        }

        /**
         * Only one dimension identifier is defined. The fields in every group are public static
         * but not final, so any code may reassign them, and readers see the current value rather
         * than a constant inlined at compile time.
         */
        public static int dimen_7f120363 = 2131886947;
    }

    public static final class DrawableResources {
        private DrawableResources() {
        }

        /**
         * Three drawable identifiers whose values are consecutive integers, one apart.
         */
        public static int drawable_7f0e0000 = 2131623936;
        public static int drawable_7f0e0001 = 2131623937;
        public static int drawable_7f0e0002 = 2131623938;
    }

    public static final class ColorResources {
        private ColorResources() {
        }

        /**
         * Seven color identifiers, listed in ascending order of value with irregular gaps between
         * them.
         */
        public static int color_7f060022 = 2131099682;
        public static int color_7f060335 = 2131100469;
        public static int color_7f060336 = 2131100470;
        public static int color_7f060337 = 2131100471;
        public static int color_7f060345 = 2131100485;
        public static int color_7f060346 = 2131100486;
        public static int color_7f060358 = 2131100504;
    }

    public static final class StyleResources {
        private StyleResources() {
        }

        /**
         * A single style identifier.
         */
        public static int style_7f140002 = 2132017154;
    }

    public static final class TextResources {
        private TextResources() {
        }

        /**
         * Seventeen text identifiers, listed in ascending order of value.
         */
        public static int text_7f11001d = 2131820573;
        public static int text_7f11001e = 2131820574;
        public static int text_7f110020 = 2131820576;
        public static int text_7f110021 = 2131820577;
        public static int text_7f110037 = 2131820599;
        public static int text_7f11005f = 2131820639;
        public static int text_7f110075 = 2131820661;
        public static int text_7f110077 = 2131820663;
        public static int text_7f11007b = 2131820667;
        public static int text_7f11007c = 2131820668;
        public static int text_7f11007d = 2131820669;
        public static int text_7f11007e = 2131820670;
        public static int text_7f110084 = 2131820676;
        public static int text_7f110126 = 2131820838;
        public static int text_7f110139 = 2131820857;
        public static int text_7f11013e = 2131820862;
        public static int text_7f110146 = 2131820870;
    }

    public static final class StringResources {
        private StringResources() {
        }

        /**
         * Five string identifiers: a gap follows the first value, and the remaining four are
         * consecutive.
         */
        public static int string_7f100000 = 2131755008;
        public static int string_7f100004 = 2131755012;
        public static int string_7f100005 = 2131755013;
        public static int string_7f100006 = 2131755014;
        public static int string_7f100007 = 2131755015;
    }

    public static final class IconResources {
        private IconResources() {
        }

        /**
         * Five icon identifiers, listed in ascending order of value.
         */
        public static int icon_7f08007e = 2131230846;
        public static int icon_7f0800cb = 2131230923;
        public static int icon_7f0800cc = 2131230924;
        public static int icon_7f0800d5 = 2131230933;
        public static int icon_7f0800d7 = 2131230935;
    }

    public static final class LayoutResources {
        private LayoutResources() {
        }

        /**
         * Only one layout identifier is defined.
         */
        public static int layout_7f0c001c = 2131492892;
    }
}
