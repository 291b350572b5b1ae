/*
 * Keeps region data as a JSON document that is encoded into a byte array once, when the companion
 * object is initialized, and hands out that array unchanged. The document has a top-level default
 * URL and a countries map keyed by two-letter codes; each entry has a restricted flag and, when
 * not restricted, a url. No parsing happens here, so readers receive raw bytes and must decode and
 * interpret them themselves.
 */
package config

/**
 * Embedded region data: country codes, restriction status and local site URLs.
 */
class RegionUrlConfig {
    companion object {
        /**
         * Kotlin's toByteArray encodes with UTF-8 by default, so readers must decode with UTF-8.
         * Entries with restricted true have no url key, so a lookup has to check the flag before
         * reading url and must not assume url exists. A country missing from the map has no entry
         * at all; default is the only URL given outside the map. Several codes point to the same
         * URL, so a URL does not identify one country.
         */
        private val bytes: ByteArray = """{"default":"https://www.sportsbook.example","countries":{"GB":{"restricted":false,"url":"https://www.sportsbook.example/"},"ES":{"restricted":false,"url":"https://www.es.sportsbook.example/"},"GL":{"restricted":false,"url":"https://www.dk.sportsbook.example/"},"DK":{"restricted":false,"url":"https://www.dk.sportsbook.example/"},"DE":{"restricted":false,"url":"https://www.de.sportsbook.example/"},"DL":{"restricted":true},"AU":{"restricted":false,"url":"https://www.au.sportsbook.example/"},"CN":{"restricted":false,"url":"https://www.mirror-a.example/"},"IT":{"restricted":false,"url":"https://www.it.sportsbook.example/"},"HU":{"restricted":false,"url":"https://www.mirror-b.example/"},"GR":{"restricted":false,"url":"https://www.gr.sportsbook.example/"},"RU":{"restricted":false,"url":"https://www.mirror-c.example/"},"EE":{"restricted":false,"url":"https://www.ee.sportsbook.example/"},"MX":{"restricted":false,"url":"https://www.mx.sportsbook.example/"},"CY":{"restricted":false,"url":"https://www.cy.sportsbook.example/"},"US":{"restricted":true},"AL":{"restricted":false,"url":"https://www.mirror-d.example/"},"AZ":{"restricted":false,"url":"https://www.mirror-e.example/"},"BH":{"restricted":false,"url":"https://www.mirror-f.example/"},"BD":{"restricted":false,"url":"https://www.mirror-g.example/"},"HR":{"restricted":false,"url":"https://www.mirror-h.example/"},"IN":{"restricted":false,"url":"https://www.mirror-i.example/"},"ID":{"restricted":false,"url":"https://www.mirror-j.example/"},"CI":{"restricted":false,"url":"https://www.mirror-i.example/"},"KZ":{"restricted":false,"url":"https://www.mirror-i.example/"},"KW":{"restricted":false,"url":"https://www.mirror-k.example/"},"LV":{"restricted":false,"url":"https://www.mirror-f.example/"},"LB":{"restricted":false,"url":"https://www.mirror-j.example/"},"LT":{"restricted":false,"url":"https://www.mirror-l.example/"},"MD":{"restricted":false,"url":"https://www.mirror-i.example/"},"ME":{"restricted":false,"url":"https://www.mirror-d.example/"},"PK":{"restricted":false,"url":"https://www.mirror-i.example/"},"PY":{"restricted":false,"url":"https://www.mirror-j.example/"},"SA":{"restricted":false,"url":"https://www.mirror-m.example/"},"SK":{"restricted":false,"url":"https://www.mirror-n.example/"},"SI":{"restricted":false,"url":"https://www.mirror-i.example/"},"KR":{"restricted":false,"url":"https://www.mirror-j.example/"},"CH":{"restricted":false,"url":"https://www.mirror-o.example/"},"TZ":{"restricted":false,"url":"https://www.mirror-i.example/"},"TH":{"restricted":false,"url":"https://www.mirror-i.example/"},"AE":{"restricted":false,"url":"https://www.mirror-p.example/"},"UG":{"restricted":false,"url":"https://www.mirror-i.example/"},"UY":{"restricted":false,"url":"https://www.mirror-i.example/"},"ZM":{"restricted":false,"url":"https://www.mirror-i.example/"},"NZ":{"restricted":false,"url":"https://www.z1.sportsbook.example/"},"PG":{"restricted":false,"url":"https://www.z1.sportsbook.example/"},"FJ":{"restricted":false,"url":"https://www.z1.sportsbook.example/"},"NC":{"restricted":false,"url":"https://www.z1.sportsbook.example/"},"VU":{"restricted":false,"url":"https://www.z1.sportsbook.example/"},"CK":{"restricted":false,"url":"https://www.z1.sportsbook.example/"},"WS":{"restricted":false,"url":"https://www.z1.sportsbook.example/"},"SB":{"restricted":false,"url":"https://www.z1.sportsbook.example/"},"JP":{"restricted":false,"url":"https://www.z1.sportsbook.example/"}}}""".toByteArray()

        /**
         * Hands out the shared array itself, so every caller, including ApiConfig.getRegionConfig,
         * sees the same instance; changing its contents changes the data for all later reads.
         */
        fun getConfigBytes(): ByteArray {
            return bytes
        }
    }
}
