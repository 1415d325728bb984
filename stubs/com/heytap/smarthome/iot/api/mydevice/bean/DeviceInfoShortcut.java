// Stand-in for the smart-home IoT SDK's DeviceInfoShortcut: one shortcut control shown on a device card (style values as the app's Shortcut reads them).
package com.heytap.smarthome.iot.api.mydevice.bean;

public class DeviceInfoShortcut {
    private String shortcutId;
    private String shortcutName;
    private String icon;
    private int style;
    private int state;
    private String stateData;
    private int componentType;
    private ComponentExtra componentExtra;

    public static final int STYLE_COMMON_BUTTON = 0;

    public static final int STYLE_STEP = 2;

    public static final int STYLE_ENUM_BUTTON = 4;

    public static final int STYLE_SHOW_ON_HOME_CARDS = 8;

    public String getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    public String getShortcutName() {
        return shortcutName;
    }

    public void setShortcutName(String shortcutName) {
        this.shortcutName = shortcutName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateData() {
        return stateData;
    }

    public void setStateData(String stateData) {
        this.stateData = stateData;
    }

    public int getComponentType() {
        return componentType;
    }

    public void setComponentType(int componentType) {
        this.componentType = componentType;
    }

    public ComponentExtra getComponentExtra() {
        return componentExtra;
    }

    public void setComponentExtra(ComponentExtra componentExtra) {
        this.componentExtra = componentExtra;
    }
}
