package com.calbeza.pushmessagemodule

// Constant names match the action codes received in push messages (parsed with valueOf).
enum class MessageAction {
    /**
     * The parser maps a code outside these three to IllegalArgumentException from valueOf.
     */
    A, D, U
}
