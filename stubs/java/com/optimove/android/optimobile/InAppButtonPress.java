// Stand-in for the Optimove SDK's InAppButtonPress (optimove-android is not on Maven Central).
package com.optimove.android.optimobile;

import org.json.JSONObject;

/** A press of an in-app message button: its deep link data and the message it belongs to. */
public final class InAppButtonPress {
    private final JSONObject deepLinkData;
    private final int messageId;
    private final JSONObject messageData;

    InAppButtonPress(JSONObject deepLinkData, int messageId, JSONObject messageData) {
        this.deepLinkData = deepLinkData;
        this.messageId = messageId;
        this.messageData = messageData;
    }

    public JSONObject getDeepLinkData() {
        return deepLinkData;
    }

    public int getMessageId() {
        return messageId;
    }

    public JSONObject getMessageData() {
        return messageData;
    }
}
