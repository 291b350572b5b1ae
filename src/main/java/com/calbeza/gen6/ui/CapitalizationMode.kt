/*
 * Maps each capitalization choice to its Android InputType text flag, kept in value.
 */
package com.calbeza.gen6.ui

import android.text.InputType

enum class CapitalizationMode(val value: Int) {


        CapCharacters(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS),
        CapSentences(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES),
        CapWords(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
}
