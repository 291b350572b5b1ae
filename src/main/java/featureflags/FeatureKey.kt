package featureflags

/**
 * Features that the app-config response switches on by rule (FeatureRegistry).
 */
enum class FeatureKey {
    WebServerAuthentication,
    WebServerAuthenticationLogging,
}
