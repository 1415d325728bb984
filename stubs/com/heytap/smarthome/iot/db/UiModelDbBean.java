// Stand-in for the smart-home IoT SDK's UiModelDbBean: a cached UI model row.
package com.heytap.smarthome.iot.db;

public class UiModelDbBean {
    private String modelKey;
    private int modelVersion;
    private String modelContent;

    public String getModelKey() {
        return modelKey;
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public int getModelVersion() {
        return modelVersion;
    }

    public void setModelVersion(int modelVersion) {
        this.modelVersion = modelVersion;
    }

    public String getModelContent() {
        return modelContent;
    }

    public void setModelContent(String modelContent) {
        this.modelContent = modelContent;
    }
}
