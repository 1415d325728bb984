/*
 * Builds the Netty MQTT message subclass that matches a fixed header's message type. The variable
 * header and payload are cast to the types that subclass's constructor takes. failedMessage
 * produces a message that carries only a decode failure.
 */
package app.core;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.mqtt.*;

/**
 * 创建Mqtt消息实例
 */
public abstract class MqttMessageFactory {

    /**
     * A null fixedHeader throws NullPointerException at messageType(). The casts are not checked
     * against the type, so a mismatched argument throws ClassCastException, for example a PUBLISH
     * header with a payload that is not a ByteBuf.
     */
    public static MqttMessage newMessage(MqttFixedHeader fixedHeader, Object variableHeader, Object payload) {
        switch (fixedHeader.messageType()) {
            case CONNECT:
                return new MqttConnectMessage(fixedHeader, (MqttConnectVariableHeader) variableHeader, (MqttConnectPayload) payload);

            case CONNACK:
                return new MqttConnAckMessage(fixedHeader, (MqttConnAckVariableHeader) variableHeader);

            case SUBSCRIBE:
                return new MqttSubscribeMessage(fixedHeader, (MqttMessageIdVariableHeader) variableHeader, (MqttSubscribePayload) payload);

            case SUBACK:
                return new MqttSubAckMessage(fixedHeader, (MqttMessageIdVariableHeader) variableHeader, (MqttSubAckPayload) payload);

            case UNSUBACK:
                return new MqttUnsubAckMessage(fixedHeader, (MqttMessageIdVariableHeader) variableHeader);

            case UNSUBSCRIBE:
                return new MqttUnsubscribeMessage(fixedHeader, (MqttMessageIdVariableHeader) variableHeader, (MqttUnsubscribePayload) payload);

            case PUBLISH:
                return new MqttPublishMessage(fixedHeader, (MqttPublishVariableHeader) variableHeader, (ByteBuf) payload);

            case PUBACK:
                return new MqttPubAckMessage(fixedHeader, (MqttMessageIdVariableHeader) variableHeader);

            // These three types keep the variable header but drop the payload argument.
            case PUBREC:
            case PUBREL:
            case PUBCOMP:
                return new MqttMessage(fixedHeader, variableHeader);

            // These types carry only the fixed header; any variable header or payload passed in is
            // ignored.
            case PINGREQ:
            case PINGRESP:
            case DISCONNECT:
                return new MqttMessage(fixedHeader);

            // Any message type without a case above ends here, with the type named in the
            // exception text.
            default:
                throw new IllegalArgumentException("unknown message type: " + fixedHeader.messageType());
        }
    }

    /**
     * Header, variable header and payload are all null and the DecoderResult holds the cause, so
     * decoderResult() has to be checked before the header is read.
     */
    public static MqttMessage failedMessage(Throwable cause) {
        return new MqttMessage(null, null, null, DecoderResult.failure(cause));
    }
}
