package config

/**
 * The steps of app start that ConfigStore records as they happen: the responses the start waits
 * for, and the answers that block it.
 */
enum class ResponseType {
    NETWORK_CONNECTION,
    HOMEPAGE_HTML_RESPONSE,
    SPORTS_CONFIGURATION_RESPONSE,
    SPORTS_CONFIGURATION_BLOCKED,
    SPORTS_CONFIGURATION_HYDRATION,
    PULLPOD_RESPONSE,
    PUBLISHER_CONNECTION,
    BLOB_RESPONSE_GEN5,
    BLOB_RESPONSE_PODS,
    BLOB_RESPONSE,
    PAGE_RENDER_END_HOME,
    SERVER_BLOCKED,
}
