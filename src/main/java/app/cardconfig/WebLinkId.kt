/*
 * Names each web link that CardConfigLoader.getUrlById can look up; value is the id string matched
 * against each config's id.
 */
package app.cardconfig

enum class WebLinkId(private val id: String) {
    OFFERS("OFFERS"),
    DEPOSIT("DEPOSIT"),
    OPENACCOUNT("OPENACCOUNT"),
    LOSTLOGIN("LOSTLOGIN"),
    HOPPER("HOPPER"),
    AFFILIATES("AFFILIATES"),
    SITESEARCHAPICONFIG("SITESEARCHAPICONFIG"),
    CONTACTUS("CONTACTUS"),
    WITHDRAW("WITHDRAW");

    val value: String get() = id
}
