/*
 * Holds the package's C2D_MESSAGE permission name as a nested constant.
 */
package com.elleTia;

public final class Manifest {

public final class permission {

    public static final String C2D_MESSAGE = "com.elleTia.permission.C2D_MESSAGE";
}
}
