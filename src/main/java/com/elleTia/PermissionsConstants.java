/*
 * Distinct request codes that let a permission result be matched to the request that produced it.
 */
package com.elleTia;

public class PermissionsConstants {

    //Permission request codes
    public static final int LocationRequestCode = 101;
    public static final int AudioRequestCode = 102;
    public static final int CallPhoneRequestCode = 103;

}
