/*
 * Holds the application package identifier as a static field visible from Java.
 */
package app.launcher

object AppConstants {
    @JvmField
    val packageName: String = "com.elletia.bet365.application"
}
