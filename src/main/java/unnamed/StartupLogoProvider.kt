package unnamed

import java.util.Locale

class StartupLogoProvider : HeaderView {
    override val isLogoEnabled: Boolean
        get() = true

    override val isLogoVisible: Boolean
        get() = true

    override val uefaLogoPath: String
        get() = "startupmodule/logo_uefa.png"

    // Chinese and Portuguese logos are split by script or region; English and Italian share the plain logo
    override val partnerLogoPath: String
        get() =
            Locale.getDefault().language.let {
                if (it == "zh") {
                    // Simplified Chinese is found by the script subtag, or by the CN region when no
                    // script is given, so zh-Hans-CN and zh-CN give zhcn and zh-TW gives zhtw.
                    if (Locale.getDefault().toLanguageTag().contains("Hans") ||
                        (Locale.getDefault().script.isEmpty() && Locale.getDefault().country == "CN"))
                        "zhcn"
                    else
                        "zhtw"
                } else if (it == "pt") {
                    // Only Brazil gets br; every other Portuguese region uses pt.
                    if (Locale.getDefault().country == "BR")
                        "br"
                    else
                        "pt"
                } else
                    it
            }.let {
                // For example, de gives logo_partnerDE.png and br gives logo_partnerBR.png.
                if (it != "en" && it != "it")
                    "startupmodule/logo_partner${it.uppercase()}.png"
                 else
                    "startupmodule/logo_partner.png"
            }
}
