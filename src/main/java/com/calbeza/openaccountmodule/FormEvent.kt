package com.calbeza.openaccountmodule

// region - FORM EVENTS
enum class FormEvent {
    FIELD_CHANGE,
    TAB_CHANGE,
    PAGE_COMPLETE,
}
// endregion
