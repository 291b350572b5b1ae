/*
 * Declares an empty final class with no fields or methods.
 */
package com.calbeza.startupmodule;

public final class StartupUtils {

}
