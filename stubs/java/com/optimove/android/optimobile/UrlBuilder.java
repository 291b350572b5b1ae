// Stand-in for the Optimove SDK's UrlBuilder (optimove-android is not on Maven Central).
package com.optimove.android.optimobile;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/** The base URL of each Optimobile service in a region. */
public final class UrlBuilder {
    /** The services of the SDK's backend. */
    public enum Service {
        CRM,
        DDL,
        EVENTS,
        IAM,
        MEDIA,
        PUSH
    }

    private UrlBuilder() {
    }

    /** Each service's URL in the region: https://{service}-{region}.kumulos.com. */
    public static Map<Service, String> defaultMapping(String region) {
        Map<Service, String> mapping = new EnumMap<>(Service.class);
        for (Service service : Service.values()) {
            mapping.put(service, "https://" + service.name().toLowerCase(Locale.ROOT) + "-" + region + ".kumulos.com");
        }
        return mapping;
    }
}
