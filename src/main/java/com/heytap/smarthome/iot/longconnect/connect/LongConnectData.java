/*
 * Gson target for message bodies; MyProtoMessageProcessor reads only dataPayload.
 */
package com.heytap.smarthome.iot.longconnect.connect;

class LongConnectData {

    public String messageId;
    public String clientId;
    public String dataPayload;

    public LongConnectData() {
    }

}
