// Stand-in for the smart-home IoT SDK's SubscribeTopicsRequest: body of a topic subscription.
package com.heytap.smarthome.iot.api.comm.bean;

import java.util.List;

public class SubscribeTopicsRequest {
    private String clientId;
    private List<String> topics;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }
}
