/*
 * Scanner kinds, each carrying a distinct request code from 1 to 3.
 */
package com.calbeza.sportsbook

enum class ScannerType(val requestCode: Int) {
    CARD_IO(1),
    CUSTOM_TABS(2),
    GOOGLE_CARD_SCANNER(3)
}
