/*
 * Snapshots one set of call statistics with its capture time and turns it into JSON. The copy
 * constructor copies the measured values from a Call.Stats and stamps the current time in whole
 * seconds. toJson then groups the values into packets, bytes and audio objects beside jitter, rtt
 * and the timestamp, and returns null instead of throwing if building the JSON fails.
 */
package com.twilio.client.impl.useragent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stats class extended to contain data at a moment in time.
 * Contains methods to serialize data to a JsonObjects
 *
 */
public class StatsExtended extends Call.Stats {

    /**
     * Set only by the copy constructor; an instance built with the no-argument constructor keeps 0
     * here.
     */
    private long timestamp; // UNIX timestamp in seconds

    public StatsExtended() {
        super();
    }

    public StatsExtended(Call.Stats rhs) {
        super();
        populateFields(rhs);
        // Integer division truncates, so 1500 ms becomes 1 s and samples taken within the same
        // second share a timestamp.
        timestamp = System.currentTimeMillis() / 1000; // (1970-01-01)
    }

    /**
     * Copies exactly nine fields; a field added to Call.Stats but not listed here is not carried
     * into the snapshot.
     */
    private void populateFields(Call.Stats rhs) {
        packetsReceived = rhs.packetsReceived;
        packetsLost = rhs.packetsLost;
        bytesSent = rhs.bytesSent;
        bytesReceived = rhs.bytesReceived;
        packetsSent = rhs.packetsSent;
        jitter = rhs.jitter;
        rtt = rhs.rtt;
        audioInputLevel = rhs.audioInputLevel;
        audioOutputLevel = rhs.audioOutputLevel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Packets and bytes reuse the keys recvtot and senttot, told apart only by their enclosing
     * "packets" or "bytes" object.
     */
    public JSONObject toJSonHelper() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("timestamp", this.getTimestamp());

        JSONObject packetsObject = new JSONObject();
        packetsObject.put("recvlost", this.getPacketsLost());
        packetsObject.put("recvtot", this.getPacketsReceived());
        packetsObject.put("senttot", this.getPacketsSent());
        object.put("packets", packetsObject);

        JSONObject bytesObject = new JSONObject();
        bytesObject.put("recvtot", this.getBytesReceived());
        bytesObject.put("senttot", this.getBytesSent());
        object.put("bytes", bytesObject);

        object.put("jitter", this.getJitter());
        object.put("rtt", this.getRtt());

        JSONObject audioObject = new JSONObject();
        audioObject.put("inlvl", this.getAudioInputLevel());
        audioObject.put("outlvl", this.getAudioOutputLevel());
        object.put("audio", audioObject);

        return object;
    }

    /**
     * @return timestamp bound json representation of this,
     * or null if there was an exception
     */
    public JSONObject toJson() {
        // Any exception here yields null, so callers must handle a null result.
        try {
            return toJSonHelper();
        } catch (java.lang.Exception e) {
            this.getClass().getSimpleName();
            e.toString();
            return null;
        }
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters used in toJSonHelper.
        return new StringBuilder().append("StatExtended [")
                .append("timestamp=").append(timestamp)
                .append(", packetsReceived=").append(packetsReceived)
                .append(", packetsLost=").append(packetsLost)
                .append(", packetsSent=").append(packetsSent)
                .append(", bytesReceived=").append(bytesReceived)
                .append(", bytesSent=").append(bytesSent)
                .append(", jitter=").append(jitter)
                .append(", rtt=").append(rtt)
                .append(", audioInputLevel=").append(audioInputLevel)
                .append(", audioOutputLevel=").append(audioOutputLevel)
                .append("]").toString();
    }
}
