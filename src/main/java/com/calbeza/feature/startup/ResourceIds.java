/*
 * Groups integer resource identifiers for the startup feature into two nested holders, Strings and
 * Drawables. All three classes have private constructors, so they serve only as namespaces. The
 * fields are public static but not final, so they are not compile-time constants: callers read the
 * current value at run time, and any code can reassign it.
 */
package com.calbeza.feature.startup;

/**
 * Resource identifiers used by this module.
 */
public final class ResourceIds {
  private ResourceIds() {
  }

  /** String resource identifiers. */
  public static final class Strings {
    /**
     * Values rise with the numeric suffix from string01 to string30, even though string27 to
     * string30 are declared first, so declaration order says nothing about the value.
     */
    public static int string27 = 2131820876;

    public static int string28 = 2131820882;

    public static int string29 = 2131820883;

    public static int string30 = 2131820886;

    public static int string01 = 2131820571;

    public static int string02 = 2131820594;

    public static int string03 = 2131820595;

    public static int string04 = 2131820629;

    public static int string05 = 2131820630;

    public static int string06 = 2131820631;

    public static int string07 = 2131820632;

    public static int string08 = 2131820635;

    public static int string09 = 2131820641;

    public static int string10 = 2131820642;

    public static int string11 = 2131820643;

    public static int string12 = 2131820662;

    public static int string13 = 2131820678;

    public static int string14 = 2131820679;

    public static int string15 = 2131820680;

    public static int string16 = 2131820840;

    public static int string17 = 2131820841;

    public static int string18 = 2131820844;

    public static int string19 = 2131820845;

    public static int string20 = 2131820846;

    public static int string21 = 2131820847;

    public static int string22 = 2131820848;

    public static int string23 = 2131820849;

    public static int string24 = 2131820855;

    public static int string25 = 2131820860;

    public static int string26 = 2131820869;

    /**
     * Prevents instantiation of the holder.
     */
    private Strings() {
    }
  }

  /** Drawable resource identifiers. */
  public static final class Drawables {
    /**
     * Values here also rise with the suffix, from drawable01 to drawable16, but not in steps of
     * one, so neighbouring names need not have adjacent values.
     */
    public static int drawable01 = 2131230842;

    public static int drawable02 = 2131230843;

    public static int drawable03 = 2131230844;

    public static int drawable04 = 2131230845;

    public static int drawable05 = 2131230855;

    public static int drawable06 = 2131230897;

    public static int drawable07 = 2131230905;

    public static int drawable08 = 2131230906;

    public static int drawable09 = 2131230937;

    public static int drawable10 = 2131230938;

    public static int drawable11 = 2131230939;

    public static int drawable12 = 2131230940;

    public static int drawable13 = 2131230941;

    public static int drawable14 = 2131231001;

    public static int drawable15 = 2131231002;

    public static int drawable16 = 2131231003;

    private Drawables() {
    }
  }
}
