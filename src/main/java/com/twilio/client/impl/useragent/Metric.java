package com.twilio.client.impl.useragent;

import android.os.Build;

import com.twilio.client.Device;
import com.twilio.client.Twilio;
import com.twilio.client.impl.logging.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes in a list of collected {@link StatsExtended} data along with
 * other header information and serializes it to a {@link JSONObject}
 */
public class Metric {

    private static final String PLATFORM = "ANDROID";
    private String callSid; //call Sid of the call which the data is sent from
    private List statsList;
    private Device device;

    private long startTime;

    private Direction direction;
    private Logger logger = Logger.getLogger(Metric.class);
    private String media_server_addr;

    /**
     *
     * @param statsList  list of StatsExtended
     * @param device used to get device capabilities
     * @param isInbound  whether the call is inbound
     * @param sampleStartTime  start time
     */
    public Metric(List statsList, Device device, String callsid, boolean isInbound,
                  long sampleStartTime, String media_server_addr) {
        // The list reference is stored as given, so toJson serializes whatever the list holds when
        // it is called.
        this.statsList = statsList;
        this.device = device;
        this.direction = isInbound ? Direction.INBOUND : Direction.OUTBOUND;
        this.startTime = sampleStartTime;
        this.callSid = callsid;
        this.media_server_addr = media_server_addr;

    }

    enum Direction {
        INBOUND,
        OUTBOUND
    }

    /**
     * Serializes the header fields and all collected samples
     */
    private JSONObject toJsonHelper() throws JSONException {
        JSONObject object = new JSONObject();
        // org.json drops a key that is put with a null value, so a null call sid or server address
        // leaves that field out rather than writing JSON null.
        object.put("callsid", callSid);
        object.put("accountsid", (String) device.getCapabilities().get(Device.Capability.ACCOUNT_SID));
        object.put("direction", direction);
        object.put("platform", PLATFORM);
        String platformVersion;
        platformVersion = AndroidDevices.getDeviceName() + " - Android Version: " + Build.VERSION.SDK_INT;

        object.put("platformversion", platformVersion);
        object.put("sdkversion", Twilio.getVersion());
        object.put("starttime", startTime);
        object.put("media_server_addr",media_server_addr);

        JSONArray samplesToJsonArray = new JSONArray();
        // The list is raw, so each element is cast. A non-StatsExtended element throws
        // ClassCastException, which toJson turns into a null result.
        for (Object extended : statsList) {
            samplesToJsonArray.put(((StatsExtended) extended).toJson());
        }
        object.put("quality", samplesToJsonArray);
        return object;
    }

    /**
     * @return json representation of this,
     * or null if there was an exception
     */
    public JSONObject toJson() {
        // Any exception, not only JSONException, is logged and becomes null, so callers must check
        // the result before using it.
        try {
            return toJsonHelper();
        } catch (Exception e) {
            logger.e(e.toString());
            return null;
        }
    }

}
