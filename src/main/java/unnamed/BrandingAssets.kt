package unnamed

/**
 * A logo and slogan image (asset paths) that a build may bundle for its startup branding.
 */
class BrandingAsset(val logoName: String? = null, val sloganName: String? = null) {
    val hasLogo: Boolean get() = logoName != null
    val hasSlogan: Boolean get() = sloganName != null
}

/**
 * The branding this build bundles: none, so the startup footer shows its default logo.
 */
val brandingAssets: List<BrandingAsset> = emptyList()
