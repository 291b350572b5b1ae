package app.dispatch

/** Callback taking no arguments. */
fun interface ActionCallback {
  /**
   * Declared as an operator so that an instance can be called like a function.
   */
  operator fun invoke()
}
