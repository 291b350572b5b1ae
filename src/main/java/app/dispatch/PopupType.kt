/*
 * Lists the popup kinds, each with a lowercase string key.
 */
package app.dispatch

enum class PopupType(val rawValue: String) {
    LOGIN_DIALOG("login_dialog"),
    HYPERLINK("hyperlink"),
    INFO_POPUP("info_popup");
}
