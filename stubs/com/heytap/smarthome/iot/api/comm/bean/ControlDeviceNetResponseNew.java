// Stand-in for the smart-home IoT SDK's ControlDeviceNetResponseNew: the server's answer to a device control request.
package com.heytap.smarthome.iot.api.comm.bean;

import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;

public class ControlDeviceNetResponseNew extends BaseNetResponse {
}
