// Stand-in for the Twilio Voice SDK's ConnectOptions (com.twilio:voice-android places its calls through a
// native library built for Android devices only, which does not load here).
package com.twilio.voice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** What a call is placed with: the access token and the parameters for the call's handler. */
public class ConnectOptions {
    private final String accessToken;
    private final Map<String, String> params;

    private ConnectOptions(Builder builder) {
        this.accessToken = builder.accessToken;
        this.params = Collections.unmodifiableMap(new HashMap<>(builder.params));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder {
        private final String accessToken;
        private final Map<String, String> params = new HashMap<>();

        public Builder(String accessToken) {
            if (accessToken == null) throw new NullPointerException("accessToken must not be null");
            this.accessToken = accessToken;
        }

        public Builder params(Map<String, String> params) {
            this.params.clear();
            if (params != null) this.params.putAll(params);
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
