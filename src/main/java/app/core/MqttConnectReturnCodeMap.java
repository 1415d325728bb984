/*
 * Holds a lookup table, filled once during class initialization, that turns an
 * MqttConnectReturnCode constant into a fixed small integer from 1 to 9. Indexing by ordinal keeps
 * those integers tied to the constants rather than to their declaration order.
 */
package app.core;

import com.heytap.push.codec.mqtt.MqttConnectReturnCode;

// Maps each MqttConnectReturnCode ordinal to the case index used by switch statements.
public abstract class MqttConnectReturnCodeMap {
    /**
     * Sized to the enum's constant count so every ordinal is a valid index. Constants not assigned
     * below keep the default 0, which matches none of the cases 1 to 9. Example: the slot for
     * CONNECTION_ACCEPTED holds 1, and the slot for CONNECTION_REFUSED_SERVER_BUSY holds 7.
     */
    public static final int[] $SwitchMap$com$heytap$push$codec$mqtt$MqttConnectReturnCode = new int[MqttConnectReturnCode.values().length];

    static {
        $SwitchMap$com$heytap$push$codec$mqtt$MqttConnectReturnCode[MqttConnectReturnCode.CONNECTION_ACCEPTED.ordinal()] = 1;
        $SwitchMap$com$heytap$push$codec$mqtt$MqttConnectReturnCode[MqttConnectReturnCode.CONNECTION_REFUSED_UNACCEPTABLE_PROTOCOL_VERSION.ordinal()] = 2;
        $SwitchMap$com$heytap$push$codec$mqtt$MqttConnectReturnCode[MqttConnectReturnCode.CONNECTION_REFUSED_IDENTIFIER_REJECTED.ordinal()] = 3;
        $SwitchMap$com$heytap$push$codec$mqtt$MqttConnectReturnCode[MqttConnectReturnCode.CONNECTION_REFUSED_SERVER_UNAVAILABLE.ordinal()] = 4;
        $SwitchMap$com$heytap$push$codec$mqtt$MqttConnectReturnCode[MqttConnectReturnCode.CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD.ordinal()] = 5;
        $SwitchMap$com$heytap$push$codec$mqtt$MqttConnectReturnCode[MqttConnectReturnCode.CONNECTION_REFUSED_NOT_AUTHORIZED.ordinal()] = 6;
        $SwitchMap$com$heytap$push$codec$mqtt$MqttConnectReturnCode[MqttConnectReturnCode.CONNECTION_REFUSED_SERVER_BUSY.ordinal()] = 7;
        $SwitchMap$com$heytap$push$codec$mqtt$MqttConnectReturnCode[MqttConnectReturnCode.CONNECTION_REFUSED_REPEAT_CONNECTION.ordinal()] = 8;
        $SwitchMap$com$heytap$push$codec$mqtt$MqttConnectReturnCode[MqttConnectReturnCode.CONNECTION_REFUSED_IDENTIFIER_LOSE.ordinal()] = 9;
    }
}
