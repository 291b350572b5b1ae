package app.dispatch

/**
 * The validation state of a [ValidatedTextField]:
 * what colour/width its bordered rounded-rect frame draws, and whether its leading icon /
 * required-field label are visible.
 */
enum class InputState {
    Empty,
    Valid,
    /**
     * This is the only state with a 2f border and the required label shown.
     */
    RequiredFieldWarning,
}
