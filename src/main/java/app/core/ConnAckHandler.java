/*
 * Handles MQTT CONNACK replies for a TapConnection. isMessageAvailable filters for
 * MqttConnAckMessage, and onReceivedMessage maps the connect return code to an error code and a
 * Chinese description. The handler first reports a connecting event. It then either marks the
 * connection connected when the code stays 0, or reports a failure through the connection's event
 * handler. handleConnAck casts to MqttConnAckMessage, so callers must check isMessageAvailable
 * first.
 */
package app.core;

import com.heytap.connect.TapConnection;
import com.heytap.push.codec.mqtt.MqttConnAckMessage;
import com.heytap.push.codec.mqtt.MqttConnectReturnCode;
import com.heytap.push.codec.mqtt.MqttMessage;

import kotlin.jvm.internal.Intrinsics;

public final class ConnAckHandler implements MessageProcessor {
    public final TapConnection connection;

    public ConnAckHandler(TapConnection connection) {
        Intrinsics.checkNotNullParameter(connection, "connection");
        this.connection = connection;
    }

    @Override
    public boolean isMessageAvailable(Object message) {
        // Casts without checking, so any non-MqttMessage object throws ClassCastException.
        return isConnAckMessage((MqttMessage) message);
    }

    @Override
    public void onReceivedMessage(Object message) {
        // Casts without checking, like isMessageAvailable; a non-CONNACK message fails later, at
        // the cast in handleConnAck.
        handleConnAck((MqttMessage) message);
    }

    public boolean isConnAckMessage(MqttMessage mqttMessage) {
        Intrinsics.checkNotNullParameter(mqttMessage, "message");
        return mqttMessage instanceof MqttConnAckMessage;
    }

    public void handleConnAck(MqttMessage mqttMessage) {
        Intrinsics.checkNotNullParameter(mqttMessage, "message");
        ConnectionEventCallback eventHandler = this.connection.getEventHandler();
        // Emits a connecting event before the return code is inspected, so listeners see it on
        // both success and failure.
        ConnectionListener.ConnectionListenerDefaults.onConnecting(eventHandler, this.connection, 7, null, 4, null);
        String errorMessage = "";
        int errorCode = 0;
        MqttConnectReturnCode returnCode = ((MqttConnAckMessage) mqttMessage).variableHeader().connectReturnCode();
        // A null return code, or a value no case lists, leaves errorCode at 0, which is then
        // treated as success.
        if (returnCode != null) {
            switch (returnCode) {
                case CONNECTION_ACCEPTED:
                    errorMessage = "连接已被服务端接受";
                    break;
                case CONNECTION_REFUSED_SERVER_BUSY:
                    // The extra refusal reasons use codes 101 to 103. Codes 1 to 5 follow the
                    // standard MQTT 3.1.1 CONNACK return-code numbering.
                    errorCode = 101;
                    errorMessage = "服务器的负载过多，无法接受更多的请求";
                    break;
                case CONNECTION_REFUSED_REPEAT_CONNECTION:
                    errorCode = 102;
                    errorMessage = "一个connectionID只允许建立一个长连接";
                    break;
                case CONNECTION_REFUSED_IDENTIFIER_LOSE:
                    // Unlike the other refusals, this one reports an empty message.
                    errorCode = 103;
                    errorMessage = "";
                    break;
                case CONNECTION_REFUSED_UNACCEPTABLE_PROTOCOL_VERSION:
                    errorCode = 1;
                    errorMessage = "服务端不支持客户端请求的MQTT协议级别";
                    break;
                case CONNECTION_REFUSED_IDENTIFIER_REJECTED:
                    errorCode = 2;
                    errorMessage = "客户端标识符是正确的UTF-8编码，但服务端不允许使用";
                    break;
                case CONNECTION_REFUSED_SERVER_UNAVAILABLE:
                    errorCode = 3;
                    errorMessage = "网络连接已建立，但MQTT服务不可用";
                    break;
                case CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD:
                    errorCode = 4;
                    errorMessage = "用户名或密码的数据格式无效";
                    break;
                case CONNECTION_REFUSED_NOT_AUTHORIZED:
                    errorCode = 5;
                    errorMessage = "客户端未被授权连接到此服务器";
                    break;
            }
        }
        // errorCode alone decides the outcome; errorMessage is dropped on success.
        if (errorCode == 0) {
            this.connection.notifyConnected();
        } else {
            this.connection.getEventHandler().onConnectFailed(this.connection, errorCode, errorMessage);
        }
    }
}
