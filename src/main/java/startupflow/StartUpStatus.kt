package startupflow

/**
 * Why startup is blocked, if it is.
 */
enum class StartUpStatus {
    NONE,
    SERVER_BLOCK,
    FORENSICS_BLOCK
}
