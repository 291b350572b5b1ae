package app.gaming

/**
 * The casino's gaming configuration (gamingconfigurationv2): where the casino site lives and how
 * to log in to it.
 */
data class GamingConfiguration(
    val subDomain: String,
    val path: String,
    val name: String,
    val membersPlatform: String,
    val loginType: String,
    val productId: String,
    val rootPath: String,
    val queryParam: String?,
    val preloaderPath: String?
)
